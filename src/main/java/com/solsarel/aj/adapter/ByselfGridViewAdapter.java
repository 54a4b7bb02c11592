/*
 * Shows a fixed grid of three entries. Each entry's icon and label come from two parallel resource
 * arrays indexed by position, so the arrays must keep the same length and order.
 */
package com.solsarel.aj.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsarel.aj.R;

/**
 * “我的”页面的功能格子（三列）：0 扫一扫，1 我的工地，2 商城（顺序同 MineFragment.bySelfgridViewItemClicked）
 */
public class ByselfGridViewAdapter extends BaseAdapter {
	/**
	 * ICONS[i] and NAMES[i] describe the same entry. getCount uses NAMES.length, so a shorter
	 * ICONS would throw in getView.
	 */
	private static final int[] ICONS = {R.drawable.start_func_scan, R.drawable.start_func_worksite, R.drawable.start_func_market};
	private static final int[] NAMES = {R.string.start_func_scan, R.string.worksite_title, R.string.mine_market};
	private final Activity activity;

	public ByselfGridViewAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the resolved label text, not the resource id.
		return activity.getString(NAMES[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_byself_grid, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.item_name)).setText(NAMES[position]);
		return convertView;
	}
}
