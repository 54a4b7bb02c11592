/*
 * Wheel adapter for the consecutive integers minValue to maxValue inclusive, mapping row index i
 * to minValue + i.
 */
package com.solsarel.aj.ext.wheel.view.adapters;

import android.content.Context;

/**
 * 数字滚轮 adapter：minValue..maxValue，按 format（如 "%02d"）显示
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// With minValue 0, maxValue 59 and "%02d", the count is 60 and index 5 shows "05". A null
		// format falls back to Integer.toString.
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
