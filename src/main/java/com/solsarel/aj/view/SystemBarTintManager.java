/*
 * Places one plain view at the top of an activity's window decor, sized to the system status bar
 * height, and lets callers show it and set its background. The constructor first looks the view up
 * by tag, so building the manager again for the same window reuses the first view. The view starts
 * hidden until setStatusBarTintEnabled(true) is called.
 */
package com.solsarel.aj.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在窗口顶部状态栏的位置放一个着色的视图（配合透明状态栏使用）。
 * 同一个窗口只放一个，再次创建时沿用已有的视图。
 */
public class SystemBarTintManager {
	/**
	 * Tag that marks the tint view so later managers can find it in the decor view.
	 */
	private static final String TINT_VIEW_TAG = "SystemBarTintManager.statusBarTint";

	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		View tintView = decorView.findViewWithTag(TINT_VIEW_TAG);
		if (tintView == null) {
			tintView = new View(activity);
			tintView.setTag(TINT_VIEW_TAG);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
			params.gravity = Gravity.TOP;
			tintView.setLayoutParams(params);
			// Added hidden, so nothing covers the status bar until tint is enabled.
			tintView.setVisibility(View.GONE);
			decorView.addView(tintView);
		}
		mStatusBarTintView = tintView;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	private static int getStatusBarHeight(Resources res) {
		// Looks up the platform status bar height by resource name. If the lookup returns 0, the
		// tint view gets zero height.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
