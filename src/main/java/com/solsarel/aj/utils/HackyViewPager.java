/*
 * ViewPagerFixed subclass that adds only the two standard constructors, so it can be created in
 * code or inflated from layouts.
 */
package com.solsarel.aj.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.solsarel.aj.view.ViewPagerFixed;

/**
 * ViewPager：多指触摸时 ViewPager 会抛出
 * IllegalArgumentException（pointerIndex out of range），ViewPagerFixed 吞掉它，不让程序崩溃。
 */
public class HackyViewPager extends ViewPagerFixed {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
