/*
 * Feeds an expandable list in which each group row shows a question's text and each child row
 * renders that question's reason and solution as HTML in two WebViews. Groups come from groupLists
 * and children from childLists, and the two are matched by group position, so childLists must hold
 * one inner list for every group. appendList refreshes the list view but appendchildList does not,
 * so the child lists should be set before or together with the groups. Rows are recycled through
 * holder objects stored in each view's tag.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.model.ProblemModel;
import com.solsarel.aj.util.TextSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题
 */
public class ProblemAdapter extends BaseExpandableListAdapter {

	private String currentItem;
	private List<ProblemModel> groupLists = new ArrayList<ProblemModel>();
	/**
	 * Indexed in parallel with groupLists: a group at position i reads its children from
	 * childLists.get(i), and a missing entry makes getChildrenCount throw
	 * IndexOutOfBoundsException.
	 */
	private List<List<ProblemModel>> childLists = new ArrayList<List<ProblemModel>>();
	private Context context;

	public ProblemAdapter(Context context) {
		super();
		this.context = context;
	}

	public void appendList(List<ProblemModel> lists) {
		// The caller's list is kept by reference, not copied, so clear() later empties that same
		// list object.
		this.groupLists = lists;
		notifyDataSetChanged();
	}

	public void appendchildList(List<List<ProblemModel>> childs) {
		// Triggers no refresh, so new children show only at the next notifyDataSetChanged, such as
		// the one appendList or clear sends.
		this.childLists = childs;
	}

	public void clear() {
		// Both fields point at the lists the caller passed in, so this empties the caller's lists
		// as well.
		groupLists.clear();
		childLists.clear();
		notifyDataSetChanged();
	}

	public void currentItem(String currentItem) {
		this.currentItem = currentItem;
	}

	@Override
	public int getGroupCount() {
		return groupLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childLists.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childLists.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions; because hasStableIds returns false, the list view does not rely
		// on them surviving a data change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up the text view only for a new row; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group_problem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.listgroup_text = (TextView) TextSizeUtil.findLayoutViewById(R.id.listgroup_text, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ProblemModel model = (ProblemModel) groupLists.get(groupPosition);
		viewHolder.listgroup_text.setText(model.getFaq_question());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false means taps on a reason or solution row are not reported as child clicks.
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder2 = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_child_problem, parent, false);
			viewHolder2 = new ViewHolder2();
			viewHolder2.listchild_reason = (WebView) TextSizeUtil.findLayoutViewById(R.id.listchild_reason, convertView);
			viewHolder2.listchild_solution = (WebView) TextSizeUtil.findLayoutViewById(R.id.listchild_solution, convertView);
			convertView.setTag(viewHolder2);
		} else {
			viewHolder2 = (ViewHolder2) convertView.getTag();
		}
		ProblemModel model = (ProblemModel) childLists.get(groupPosition).get(childPosition);
		viewHolder2.listchild_reason.getSettings().setDefaultTextEncodingName("UTF -8");
		// The base URL lets relative links and image paths inside the HTML resolve against that
		// server; the history URL is left null.
		viewHolder2.listchild_reason.loadDataWithBaseURL("http://203.0.113.10:9101/", model.getFaq_reason(), "text/html", "utf-8", null);

		viewHolder2.listchild_solution.getSettings().setDefaultTextEncodingName("UTF -8");
		viewHolder2.listchild_solution.loadDataWithBaseURL("http://203.0.113.10:9101/", model.getFaq_solution(), "text/html", "utf-8", null);
		return convertView;
	}

	/**
	 * Holders cache the looked-up views so recycled rows skip the lookup.
	 */
	final class ViewHolder {
		public TextView listgroup_text;
	}

	final class ViewHolder2 {
		public WebView listchild_reason;
		public WebView listchild_solution;
	}
}
