/*
 * Drives ProblemActivity under Robolectric in two phases: the first load is made before
 * StandInServer is started, and a later reload is made while the server runs. The test waits for
 * the click-to-load view to appear. It then starts the server in try-with-resources, clicks reload
 * and checks the three questions, the search filter and one expanded answer. The server stays open
 * until every check has run, because the list and the answers are read while it is up.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.ProblemActivity;
import com.solsarel.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FAQ screen: HYXK00006 from the code's IP address (routed to the stand-in), search, answers. */
@RunWith(RobolectricTestRunner.class)
public class ProblemActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Collects the group titles in adapter order. Each group view is inflated fresh because
	 * convertView is null, and its text comes from the listgroup_text child, so the checks compare
	 * visible text.
	 */
	private static List<String> questions(ExpandableListView list) {
		List<String> q = new ArrayList<>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int i = 0; i < a.getGroupCount(); i++) {
			q.add(((TextView) ((ViewGroup) a.getGroupView(i, false, null, list)).findViewById(R.id.listgroup_text)).getText().toString());
		}
		return q;
	}

	@Test
	public void faqLoadsAfterAFailedTryFiltersAndExpandsAnswers() throws Exception {
		ProblemActivity faq = Robolectric.buildActivity(ProblemActivity.class, new Intent(app, ProblemActivity.class)).setup().get();
		View reload = faq.findViewById(R.id.common_clickToLoad);
		// The load made without a server fails and reveals the reload view; await polls until it
		// is visible.
		StandInRule.await(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, reload.getVisibility());

		try (StandInServer server = StandInServer.start()) {
			reload.performClick();
			ExpandableListView list = faq.findViewById(R.id.problem_exlv);
			// Waiting for exactly three groups ensures the reply to the reload has been applied
			// before any titles are read.
			StandInRule.await(() -> list.getExpandableListAdapter().getGroupCount() == 3);
			assertEquals("[试压时压力下降怎么办？, 试压要保持多长时间？, 积分怎么获得？]", questions(list).toString());
			assertEquals(View.GONE, reload.getVisibility());

			SearchView search = faq.findViewById(R.id.problem_searchview);
			search.setQuery("试压", false);
			assertEquals("[试压时压力下降怎么办？, 试压要保持多长时间？]", questions(list).toString());
			// The query has a leading space and two words, and it keeps the two titles that each
			// contain one of them, so the filter matches any of the space-separated words.
			search.setQuery(" 积分 多长", false);
			assertEquals("[试压要保持多长时间？, 积分怎么获得？]", questions(list).toString());
			// An empty query brings back all three groups.
			search.setQuery("", false);
			assertEquals(3, list.getExpandableListAdapter().getGroupCount());

			list.expandGroup(2);
			View answer = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
			WebView reason = answer.findViewById(R.id.listchild_reason), solution = answer.findViewById(R.id.listchild_solution);
			// The answer HTML is read from Robolectric's record of the last loadDataWithBaseURL
			// call on each WebView.
			assertEquals("<p>积分来自每日签到和工地登记。</p>", shadowOf(reason).getLastLoadDataWithBaseURL().data);
			assertEquals("<p>在“我的”页面每日签到即可获得积分。</p>", shadowOf(solution).getLastLoadDataWithBaseURL().data);
			assertEquals(true, list.isGroupExpanded(2));
		}
	}
}
