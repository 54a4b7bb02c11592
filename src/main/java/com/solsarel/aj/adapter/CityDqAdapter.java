/*
 * Shows each region's full name as a plain TextView row. InitCityDqAdapter replaces the rows with
 * a copy of the given list and sets the context used for inflating; clear empties the rows.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.model.CityDqModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择列表：显示每个地区的全称；InitCityDqAdapter 换上一级的列表（位置与 city_lists 一致）
 */
public class CityDqAdapter extends BaseAdapter {
	private final List<CityDqModel> lists = new ArrayList<CityDqModel>();
	private Context context;

	/**
	 * The context is only set here. The list stays empty until this runs, so getView is never
	 * reached without a context.
	 */
	public void InitCityDqAdapter(Context context, List<CityDqModel> setLists) {
		this.context = context;
		lists.clear();
		// The entries are copied, so later changes to setLists do not reach the adapter.
		lists.addAll(setLists);
		notifyDataSetChanged();
	}

	public void clear() {
		lists.clear();
		notifyDataSetChanged();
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
		// The row layout's root must be a TextView, because the whole row is cast to it when its
		// text is set.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city_dq, parent, false);
		}
		((TextView) convertView).setText(lists.get(position).getFullname());
		return convertView;
	}
}
