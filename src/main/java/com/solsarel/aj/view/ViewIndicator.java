/*
 * Builds a horizontal bar of five equal-width tabs, each an icon above a label. The chosen tab is
 * tinted with the selected colour and the others with the normal colour. Clicking a tab selects it
 * and passes its index to the listener. The static setIndicator changes the selection on the most
 * recently built bar without needing a reference, and does nothing if no bar has been built.
 */
package com.solsarel.aj.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsarel.aj.R;

/**
 * 首页底部的五个标签：首页、发展、知识库、二维码、我的。
 * 点中的标签换成选中色，并通过 OnIndicateListener 告诉宿主切换页面。
 */
public class ViewIndicator extends LinearLayout implements View.OnClickListener {
	/**
	 * The label order fixes each tab's order and index, and the icon and text arrays are sized
	 * from its length.
	 */
	private static final int[] LABELS = {R.string.views_tab_home, R.string.views_tab_develop,
			R.string.views_tab_service, R.string.views_tab_qrcode, R.string.views_tab_mine};

	/** 最近创建的底部栏，供静态的 setIndicator 使用 */
	private static ViewIndicator sIndicator;

	private final ImageView[] mIcons = new ImageView[LABELS.length];
	private final TextView[] mTexts = new TextView[LABELS.length];
	private OnIndicateListener mListener;

	public ViewIndicator(Context context) {
		this(context, null);
	}

	public ViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.color.views_tab_bar_bg);
		// Converts 24dp to pixels for the current density; for example, a 3.0 density screen gives
		// 72 px.
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
				getResources().getDisplayMetrics());
		for (int i = 0; i < LABELS.length; i++) {
			LinearLayout tab = new LinearLayout(context);
			tab.setOrientation(VERTICAL);
			tab.setGravity(Gravity.CENTER);
			// The tag stores the tab's index, and onClick reads it back as an Integer.
			tab.setTag(i);
			tab.setOnClickListener(this);

			mIcons[i] = new ImageView(context);
			mIcons[i].setImageResource(R.drawable.views_tab_icon);
			tab.addView(mIcons[i], new LayoutParams(iconSize, iconSize));

			mTexts[i] = new TextView(context);
			mTexts[i].setText(LABELS[i]);
			mTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tab.addView(mTexts[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// Zero width with weight 1 splits the bar's width evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The newest bar replaces any earlier one as the target of setIndicator.
		sIndicator = this;
		// The first tab starts selected.
		select(0);
	}

	/**
	 * 选中第 which 个标签（0..4）。
	 */
	public static void setIndicator(int which) {
		if (sIndicator != null) {
			sIndicator.select(which);
		}
	}

	/**
	 * Recolours every tab, and SRC_IN paints each icon's shape in the chosen colour. An index
	 * outside 0..4 leaves every tab in the normal colour with none marked selected.
	 */
	private void select(int which) {
		int normal = getResources().getColor(R.color.views_tab_normal);
		int selected = getResources().getColor(R.color.views_tab_selected);
		for (int i = 0; i < LABELS.length; i++) {
			int color = i == which ? selected : normal;
			mIcons[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			mTexts[i].setTextColor(color);
			((View) mTexts[i].getParent()).setSelected(i == which);
		}
	}

	public void setOnIndicateListener(OnIndicateListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int which = (Integer) v.getTag();
		select(which);
		// The selection changes even without a listener. The listener hears only about clicks, not
		// about calls to setIndicator.
		if (mListener != null) {
			mListener.onIndicate(v, which);
		}
	}

	public interface OnIndicateListener {
		void onIndicate(View v, int which);
	}
}
