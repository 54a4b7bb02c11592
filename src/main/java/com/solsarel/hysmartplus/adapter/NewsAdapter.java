/*
 * Flattens two kinds of news items into rows of title, date and image address, then binds them to
 * recycled row views through a view holder. appendList and appendListMore each add items at the
 * end and refresh, so repeated calls page the list forward. clear empties all rows. Both item
 * types are copied into the same three-string shape, so getView does not need to know which type a
 * row came from.
 */
package com.solsarel.hysmartplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.util.UILUtils;
import com.solsarel.hysmartplus.model.HomeListDetail;
import com.solsarel.hysmartplus.model.NewsListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯 / 活动列表：每行图片、标题、日期。首页用 appendList（HomeListDetail），
 * 活动列表页用 appendListMore（NewsListModel），两者都追加在末尾。
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;
	/** 每行 {标题, 日期, 图片地址} */
	private List<String[]> rows = new ArrayList<String[]>();

	public NewsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * An empty list adds nothing but still triggers a refresh.
	 */
	public void appendList(List<HomeListDetail> list) {
		for (HomeListDetail detail : list) {
			// Values are copied when appended, so later changes to the item do not reach the row.
			rows.add(new String[] { detail.getTitle(), detail.getCreateDate(), detail.getFileRealPath() });
		}
		notifyDataSetChanged();
	}

	public void appendListMore(List<NewsListModel> list) {
		for (NewsListModel model : list) {
			rows.add(new String[] { model.getTitle(), model.getCreateDate(), model.getFileRealPath() });
		}
		notifyDataSetChanged();
	}

	public void clear() {
		rows.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the String[] row rather than the original item; callers index it as title, date,
		// image.
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.old_item_news, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.old_news_img);
			holder.title = (TextView) convertView.findViewById(R.id.old_news_title);
			holder.time = (TextView) convertView.findViewById(R.id.old_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index 0 is the title, 1 the date and 2 the image address, in the order the append
		// methods store them.
		String[] row = rows.get(position);
		holder.title.setText(row[0]);
		holder.time.setText(row[1]);
		// The image is requested on every bind, including recycled rows, so a reused view is given
		// the current row's address.
		UILUtils.displayImage(context, row[2], holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title, time;
	}
}
