/*
 * Plain ViewPager subclass that adds only the two standard constructors, for code and layout
 * inflation.
 */
package com.solsarel.aj.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 工地照片大图浏览用的 ViewPager。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
