/*
 * A list view that always measures its height against a very large at-most limit, so it grows to
 * fit every item instead of scrolling.
 */
package com.solsarel.aj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按内容撑满高度的 ListView，放在 ScrollView 里使用。
 */
public class MyDefineListView extends ListView {

	public MyDefineListView(Context context) {
		super(context);
	}

	public MyDefineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDefineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the spec's size bits, because the top two bits
		// hold the mode. AT_MOST with this cap makes the list report its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
