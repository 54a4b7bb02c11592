/*
 * Shows image paths in a grid. Each cell loads a local image, except that the literal path "plus"
 * shows an empty image with the add label. The list is held by reference, so the caller's edits
 * appear after notifyDataSetChanged.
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
import com.solsarel.aj.util.UILUtils;

import java.util.List;

/**
 * 工地详情里选中的图片（本地文件路径）；路径 "plus" 是末尾的“添加”格子
 */
public class BitmapAdapter extends BaseAdapter {
	private final List<String> imagePaths;
	private final Context context;

	public BitmapAdapter(List<String> imagePaths, Context context) {
		this.imagePaths = imagePaths;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bitmap, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		TextView add = (TextView) convertView.findViewById(R.id.item_add);
		String path = imagePaths.get(position);
		// Comparing from the constant means a null path does not throw; it falls through to the
		// image branch.
		if ("plus".equals(path)) {
			// The drawable is cleared so a recycled cell does not show its previous image behind
			// the add label.
			image.setImageDrawable(null);
			add.setVisibility(View.VISIBLE);
		} else {
			// The label is hidden explicitly because a recycled cell may last have been the "plus"
			// cell.
			add.setVisibility(View.GONE);
			UILUtils.displayImage(context, "file://" + path, image);
		}
		return convertView;
	}
}
