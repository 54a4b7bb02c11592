/*
 * Checks the older points history screen: history starts it with a store code, a record type and a
 * title, then waits until its list holds exactly one record. The test logs a user in, sets that
 * user's balance at one store, and reads the first record under each type.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.hysmartplus.activity.ConvertScoreActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older points history (APP00021): rtype 1 lists points gained, 2 the points spent. */
@RunWith(RobolectricTestRunner.class)
public class ConvertScoreActivityTest {
	/**
	 * The rule is static, so one server and its accounts serve every test in the class.
	 */
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void listsPointsGainedAndSpent() throws Exception {
		long uid = standIn.login("13800000801", "pw1234");
		standIn.server.setPoints(uid, "PP001", 150);

		ListView gained = history("1", "积分");
		assertEquals("积分", ((android.widget.TextView) gained.getRootView().findViewById(R.id.title_text)).getText().toString());
		String row = Screens.text(Screens.row(gained, 1));
		assertTrue(row, row.contains("注册") && row.contains("+200"));
		// The spent list is expected to hold -50, which is the +200 of registration brought down
		// to the balance of 150 set above: 200 − 150 = 50.
		String spent = Screens.text(Screens.row(history("2", "兑换记录"), 1));
		assertTrue(spent, spent.contains("-50"));
	}

	/** Starts the screen with the extras it reads; returns its list once one row has come. */
	private static ListView history(String rtype, String title) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertScoreActivity.class)
				.putExtra("khdm", "PP001").putExtra("rtype", rtype).putExtra("titelname", title);
		ConvertScoreActivity screen = Robolectric.buildActivity(ConvertScoreActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView1)).getRefreshableView();
		// getCount includes two rows besides the records, the first at position 0, so 1 + 2 means
		// exactly one record, and position 1 in the test is that record.
		StandInRule.await(() -> list.getCount() == 1 + 2);
		assertEquals(1 + 2, list.getCount());
		return list;
	}
}
