/*
 * Wheel adapter over a fixed array: the count is the array length, and each row shows the
 * element's toString, with null elements shown blank.
 */
package com.solsarel.aj.ext.wheel.view.adapters;

import android.content.Context;

/**
 * 数组滚轮 adapter，显示每项的 toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
