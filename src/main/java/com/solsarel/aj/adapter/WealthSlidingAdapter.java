/*
 * Backs a list of UserIntegral entries, showing each entry's getKhmc text and a marker image only
 * on the row whose position equals imageFlash. appendList adds to the existing entries instead of
 * replacing them, and setImageVisible moves the marker and redraws.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.model.UserIntegral;

import java.util.ArrayList;
import java.util.List;

/**
 * 财富分布页面左侧
 */
public class WealthSlidingAdapter extends BaseAdapter {
	private List<UserIntegral> lists = new ArrayList<UserIntegral>();
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first row is marked until setImageVisible is called; a value outside
	 * 0..count-1 hides the marker on every row.
	 */
	private int imageFlash = 0;
	Context context;

	public WealthSlidingAdapter(Context context) {
		super();
		this.context = context;
	}

	public void appendList(List<UserIntegral> setLists) {
		// Skips the add only when every incoming item is already present by equals; partial
		// overlap appends everything, e.g. [A,B] plus [B,C] gives [A,B,B,C].
		if ((setLists != null) && (setLists.size() > 0) && !lists.containsAll(setLists)) {
			lists.addAll(setLists);
		}
		// Refreshes even when nothing was added.
		notifyDataSetChanged();
	}

	public void setImageVisible(int setImageFlash) {
		imageFlash = setImageFlash;
		notifyDataSetChanged();
	}

	public void clear() {
		// Refreshes only when there was something to remove.
		if (lists != null && lists.size() > 0) {
			lists.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout_ attributes on the item layout's root are
			// not applied.
			convertView = mInflater.inflate(R.layout.list_item_imag_text, null);
			holder = new ViewHolder();

			holder.workplan_sliding_name = (TextView) convertView.findViewById(R.id.workplan_sliding_name);
			holder.sliding_left_imag = (ImageView) convertView.findViewById(R.id.sliding_left_imag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == imageFlash) {
			holder.sliding_left_imag.setVisibility(View.VISIBLE);
		} else {
			holder.sliding_left_imag.setVisibility(View.GONE);
		}
		holder.workplan_sliding_name.setText(lists.get(position).getKhmc());
		return convertView;
	}

	class ViewHolder {
		TextView workplan_sliding_name;
		ImageView sliding_left_imag;
	}
}
