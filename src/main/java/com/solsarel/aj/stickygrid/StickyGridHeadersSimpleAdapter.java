package com.solsarel.aj.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyGridHeadersGridView 用的适配器：除了格子本身，还给出每个格子所属分组的 id 和分组头视图。
 * 相同 headerId 的格子要排在一起。
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * Items with equal ids must be adjacent, because a new group starts at every change.
	 */
	long getHeaderId(int position);

	/**
	 * @param position 这一组第一个格子的位置
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
