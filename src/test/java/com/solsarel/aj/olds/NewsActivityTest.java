/*
 * Runs the older NewsActivity against the StandInRule server after a login, covering the first
 * page, search, opening an entry and a pull-up for the next page. rows() unwraps the
 * HeaderViewListAdapter that surrounds the real adapter, so its counts exclude the pull-to-refresh
 * rows. pullUp() produces the gesture with real MotionEvents, so the list's own touch handling
 * decides whether to load more. The no-network test removes the active network before the activity
 * is built.
 */
package com.solsarel.aj.olds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.hysmartplus.activity.HomeScrollDetailsActivity;
import com.solsarel.hysmartplus.activity.NewsActivity;
import com.solsarel.hysmartplus.model.NewsListModel;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older activity list (NewsActivity), started by intent: paged and searched sellactivity list. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	/**
	 * Takes the inner ListView, then its wrapped adapter. The cast holds only while the ListView
	 * has headers or footers, because only then does Android wrap the adapter in
	 * HeaderViewListAdapter.
	 */
	private static ListAdapter rows(NewsActivity news) {
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.home_listview_news)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A finger drawn up the list, past its end: the list's pull-up (load the next page). */
	private static void pullUp(View view) {
		// All four events share the down time t and are spaced 50 ms apart, like a real gesture.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// From the centre, the finger moves 30 px up, then to 250 px above the centre, and lifts
		// at that spot.
		float[] ys = { y, y - 30, y - 250, y - 250 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// obtain takes downTime, eventTime, action, x, y and metaState, and each event is
			// recycled after it is dispatched.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void listsSearchesPagesAndOpensAnEntry() throws Exception {
		standIn.login("13700000021", "abc123");
		Application app = RuntimeEnvironment.getApplication();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
		// The rows arrive in an asynchronous reply, so the test waits for them.
		StandInRule.await(() -> rows(news).getCount() > 0);

		assertEquals("安家帮", ((TextView) news.findViewById(R.id.home_news_title)).getText().toString());
		assertEquals(3, rows(news).getCount());
		assertEquals("积分商城新品上架", ((String[]) rows(news).getItem(0))[0]);

		ListView list = ((PullToRefreshListView) news.findViewById(R.id.home_listview_news)).getRefreshableView();
		list.performItemClick(null, 1, 1); // row 0 sits under the pull-down label row
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeScrollDetailsActivity.class.getName(), open.getComponent().getClassName());
		// HomeScrollDetailsActivity is started with the flag "NewsList" and a NewsListModel under
		// "newModle", and the screen built from that intent shows the model's title.
		assertEquals("NewsList", open.getStringExtra("flag"));
		assertEquals("积分商城新品上架", ((NewsListModel) open.getSerializableExtra("newModle")).getTitle());
		TextView shown = Robolectric.buildActivity(HomeScrollDetailsActivity.class, open).setup().get().findViewById(R.id.old_news_title);
		assertEquals("积分商城新品上架", shown.getText().toString());

		((SearchView) news.findViewById(R.id.news_searchview)).setQuery("培训", false);
		// After the query, the list is replaced by the single matching row.
		StandInRule.await(() -> rows(news).getCount() == 1);
		assertEquals("安装师傅技能培训报名", ((String[]) rows(news).getItem(0))[0]);

		// the next page of the search is empty: the code says so and keeps the rows
		ShadowToast.reset();
		pullUp(news.findViewById(R.id.home_listview_news));
		StandInRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		// The empty page leaves the existing row in place.
		assertEquals(1, rows(news).getCount());
	}

	@Test
	public void withoutNetworkItSaysSoAndLoadsNothing() throws Exception {
		standIn.login("13700000022", "abc123");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// Idling runs the posted start-up work, so the toast exists before the check.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(news.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
		// The adapter exists but holds no rows.
		assertEquals(0, rows(news).getCount());
	}
}
