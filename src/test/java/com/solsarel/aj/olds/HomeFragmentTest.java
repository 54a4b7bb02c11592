/*
 * Hosts the older HomeFragment inside MainActivity after a login through StandInRule. It checks
 * the banner pager, the top entry, the news list, and the taps that open details or the full list.
 * host() is shared by both tests. With online false it removes the active network before the
 * activity is built, so the fragment starts without a connection. Each tap's target is read from
 * the application's next started intent, and host() clears the intents started during setup first.
 */
package com.solsarel.aj.olds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.hysmartplus.activity.HomeScrollDetailsActivity;
import com.solsarel.hysmartplus.activity.NewsActivity;
import com.solsarel.hysmartplus.activity.NewsDetailsActivity;
import com.solsarel.hysmartplus.fragment.HomeFragment;
import com.solsarel.hysmartplus.model.HomeImgDetail;
import com.solsarel.hysmartplus.model.HomeListDetail;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older home page (HomeFragment), hosted in MainActivity: banner from homepage, top five from sellactivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	/**
	 * As a class rule, one StandInRule serves every test in the class.
	 */
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	/** Logs a user in, then hosts the fragment in MainActivity as the older tab bar did. */
	private View host(String phone, boolean online) throws Exception {
		// The login happens before MainActivity is built, so the user is already in place when the
		// activity and the fragment start.
		standIn.login(phone, "abc123");
		if (!online) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network makes ConnectivityManager report that there is no connection.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment fragment = new HomeFragment();
		// commitNow attaches the fragment synchronously, so getView is non-null when host returns.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Drops the intents that MainActivity started during setup, so later
		// getNextStartedActivity calls return only those caused by the test's taps.
		shadowOf(main.getApplication()).clearNextStartedActivities();
		return fragment.getView();
	}

	@Test
	public void showsBannerTopNewsAndListFromTheStandIn() throws Exception {
		View home = host("13700000011", true);
		Application app = RuntimeEnvironment.getApplication();
		ViewPager pager = home.findViewById(R.id.home_poster_paper);
		ListView list = home.findViewById(R.id.home_listview_news);
		TextView topTitle = home.findViewById(R.id.top_title);
		// The banner adapter and the top title are both filled from asynchronous replies, so await
		// polls until both have arrived.
		StandInRule.await(() -> pager.getAdapter() != null && topTitle.getText().length() > 0);

		assertEquals("智慧家居", ((TextView) home.findViewById(R.id.title_text)).getText().toString());
		// seed news, newest first: the first of the top five heads the page, the rest are the list
		assertEquals("积分商城新品上架", topTitle.getText().toString());
		assertEquals("2024-04-02", ((TextView) home.findViewById(R.id.top_time)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// List items are String arrays whose first element is the title.
		assertEquals("安装师傅技能培训报名", ((String[]) list.getAdapter().getItem(0))[0]);
		// the banner holds every home-page entry, with one point each
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.home_points)).getChildCount());

		// tap banner page 1 (pages are laid out one pager width apart)
		StandInRule.await(() -> pager.getWidth() > 0 && pager.getChildCount() > 1);
		// Pages are found by position rather than by child index: the child whose left edge equals
		// one pager width is page 1.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent poster = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeScrollDetailsActivity.class.getName(), poster.getComponent().getClassName());
		// Banner page 1 passes a HomeImgDetail under "newModle", and it carries this title.
		assertEquals("安装师傅技能培训报名", ((HomeImgDetail) poster.getSerializableExtra("newModle")).getTitle());

		home.findViewById(R.id.top_layout).performClick();
		Intent top = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), top.getComponent().getClassName());
		assertEquals("积分商城新品上架", ((HomeListDetail) top.getSerializableExtra("newModle")).getTitle());
		// The details screen is built from the captured intent to confirm that it shows the title
		// it was passed.
		TextView shown = Robolectric.buildActivity(NewsDetailsActivity.class, top).setup().get().findViewById(R.id.old_news_title);
		assertEquals("积分商城新品上架", shown.getText().toString());

		// Position 1 with id 1 opens the entry titled 春季管材焕新活动, which is not the adapter's item 0.
		list.performItemClick(null, 1, 1);
		Intent row = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("春季管材焕新活动", ((HomeListDetail) row.getSerializableExtra("newModle")).getTitle());

		home.findViewById(R.id.txt_morepro).performClick();
		assertEquals(NewsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkItSaysSoAndLoadsNothing() throws Exception {
		View home = host("13700000012", false);
		// Idling runs the posted start-up work, so the no-network toast has been shown before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(home.getContext().getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
		// Without a network, neither the banner adapter nor the top title is ever set.
		assertNull(((ViewPager) home.findViewById(R.id.home_poster_paper)).getAdapter());
		assertEquals("", ((TextView) home.findViewById(R.id.top_title)).getText().toString());
	}
}
