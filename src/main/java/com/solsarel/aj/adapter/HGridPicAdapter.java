/*
 * Shows one thumbnail per Children entry by loading its getFileRealPath into the cell. The list is
 * held by reference.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solsarel.aj.R;
import com.solsarel.aj.model.Children;
import com.solsarel.aj.util.UILUtils;

import java.util.List;

/**
 * 工地列表项里的照片缩略图（Children.getFileRealPath）
 */
public class HGridPicAdapter extends BaseAdapter {
	private final List<Children> children;
	private final Context context;

	public HGridPicAdapter(List<Children> children, Context context) {
		this.children = children;
		this.context = context;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell layout's root must be an ImageView, because the whole cell is cast to one
			// below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_pic, parent, false);
		}
		UILUtils.displayImage(context, children.get(position).getFileRealPath(), (ImageView) convertView);
		return convertView;
	}
}
