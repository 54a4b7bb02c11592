/*
 * Pages a MyViewPager forward on a timer. startAutoScroll posts scrollTask on a main-looper
 * Handler after interval ms, and each run advances one page, then reposts itself while
 * isAutoScroll stays true. On the last page it jumps to page 0 without animation only when
 * slideBorderMode equals SLIDE_BORDER_MODE_CYCLE; otherwise the page stays put while the task
 * keeps ticking. stopAutoScroll, also run on detach, clears the flag and drops pending posts.
 */
package com.solsarel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.solsarel.aj.utils.MyViewPager;

/**
 * 自动轮播的 ViewPager（首页轮播图）：startAutoScroll 后每隔 interval 毫秒翻到下一页，
 * stopAutoScroll 停止。到最后一页时，slideBorderMode 为 1 回到第一页，否则停在最后一页。
 */
public class AutoScrollViewPager extends MyViewPager {

	/** 到最后一页时回到第一页 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private long interval = 1500;
	private int slideBorderMode = 0;
	private boolean isAutoScroll = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (isAutoScroll) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		// Removing first keeps a repeated start from running two chains of ticks at once.
		handler.removeCallbacks(scrollTask);
		isAutoScroll = true;
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page nothing moves, but run still reposts the task.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			setCurrentItem(0, false);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping before detach keeps the handler from paging a view that has left the window.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
