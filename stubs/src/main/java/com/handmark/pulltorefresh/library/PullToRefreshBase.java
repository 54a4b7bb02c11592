// Stand-in for Android-PullToRefresh's PullToRefreshBase: a container around a refreshable view.
// Pulling down past the start, or up past the end, by more than a set distance and letting go
// starts a refresh: the label row at that end shows the refreshing text, isHeaderShown() or
// isFooterShown() tells which end it was, and the OnRefreshListener is called.
// onRefreshComplete() hides the row again. The app sets no mode, and its listeners handle both
// ends, so both ends can be pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Labels are fixed text here and only their text changes while pulling; the real library reads the
 * labels from its string resources and scrolls the view along with the finger.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, START = 1, END = 2;

    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final float mPullDistance;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mPulling = NONE;
    private int mRefreshing = NONE;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A pull starts a refresh once it passes a fixed 60 dp. The real library measures the pull
        // against the label row's own size.
        mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载…");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the inner view; the label rows mHeaderLayout and mFooterLayout exist already. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isHeaderShown() {
        return mRefreshing == START;
    }

    public final boolean isFooterShown() {
        return mRefreshing == END;
    }

    /** Refreshes as a pull down would. */
    public final void setRefreshing() {
        startRefresh(START);
    }

    public final void onRefreshComplete() {
        mRefreshing = NONE;
        mHeaderLayout.hide();
        mFooterLayout.hide();
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart ? mHeaderLayout : null, includeEnd ? mFooterLayout : null);
    }

    private void startRefresh(int from) {
        mRefreshing = from;
        (from == START ? mHeaderLayout : mFooterLayout).show(LoadingLayout.REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mRefreshing == NONE && mPulling == NONE) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && isReadyForPullStart()) {
                mPulling = START;
            } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
                mPulling = END;
            }
        }
        return mPulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == NONE) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        LoadingLayout layout = mPulling == START ? mHeaderLayout : mFooterLayout;
        boolean farEnough = Math.abs(ev.getY() - mDownY) >= mPullDistance;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                layout.show(farEnough ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                break;
            case MotionEvent.ACTION_UP:
                int from = mPulling;
                mPulling = NONE;
                if (farEnough) {
                    startRefresh(from);
                } else {
                    layout.hide();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = NONE;
                layout.hide();
                break;
        }
        return true;
    }

    /** The label row at one end; its text shows only while pulled or refreshing. */
    static class LoadingLayout extends FrameLayout {
        static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
        final CharSequence[] labels = new CharSequence[3];
        CharSequence lastUpdated;
        private final TextView text;
        private int state = -1;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            labels[PULL] = pull;
            labels[RELEASE] = release;
            labels[REFRESHING] = refreshing;
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, pad, pad, pad);
            text.setVisibility(GONE);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        void show(int newState) {
            state = newState;
            text.setText(lastUpdated == null ? labels[state] : labels[state] + "\n" + lastUpdated);
            text.setVisibility(VISIBLE);
        }

        void hide() {
            state = -1;
            text.setVisibility(GONE);
        }

        void refresh() {
            if (state >= 0) {
                show(state);
            }
        }
    }

    /** Sets the texts of the label rows chosen by getLoadingLayoutProxy. */
    public static class LoadingLayoutProxy {
        private final LoadingLayout[] layouts;

        LoadingLayoutProxy(LoadingLayout start, LoadingLayout end) {
            layouts = new LoadingLayout[] {start, end};
        }

        private void set(int which, CharSequence label) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    if (which < 0) {
                        l.lastUpdated = label;
                    } else {
                        l.labels[which] = label;
                    }
                    l.refresh();
                }
            }
        }

        public void setPullLabel(CharSequence label) {
            set(LoadingLayout.PULL, label);
        }

        public void setReleaseLabel(CharSequence label) {
            set(LoadingLayout.RELEASE, label);
        }

        public void setRefreshingLabel(CharSequence label) {
            set(LoadingLayout.REFRESHING, label);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            set(-1, label);
        }
    }
}
