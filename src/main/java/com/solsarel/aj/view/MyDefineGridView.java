/*
 * A grid view that always measures its height against a very large at-most limit, so it grows to
 * fit every row instead of scrolling.
 */
package com.solsarel.aj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容撑满高度的 GridView，放在 ScrollView 或列表项里使用。
 */
public class MyDefineGridView extends GridView {

	public MyDefineGridView(Context context) {
		super(context);
	}

	public MyDefineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDefineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the spec's size bits, because the top two bits
		// hold the mode. AT_MOST with this cap makes the grid report its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
