/*
 * Pages through a list of Views built by the caller. After setListViews swaps the list,
 * notifyDataSetChanged makes the pager rebuild every page, because getItemPosition always answers
 * POSITION_NONE.
 */
package com.solsarel.aj.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 图片预览页：每一页是一张现成的 View（删除图片后整组重建）
 */
public class GalleryPageAdapter extends PagerAdapter {
	private ArrayList<View> listViews;

	public GalleryPageAdapter(ArrayList<View> listViews) {
		this.listViews = listViews;
	}

	/**
	 * Takes effect on screen only after the caller calls notifyDataSetChanged.
	 */
	public void setListViews(ArrayList<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return listViews == null ? 0 : listViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// 删除一张后页码全变了，让 ViewPager 重新取每一页
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		// The view may still be attached from an earlier build. addView throws for a child that
		// already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
