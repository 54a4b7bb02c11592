/*
 * Drives the orders screen, whose five tabs each host a single-instance fragment with a
 * pull-to-refresh list of orders. Each test places orders and sets statuses on the server, opens
 * the screen, and taps or swipes to a tab. It reads rows through helpers that skip the list's
 * leading label row. Every test opens the screen through open, and leave takes it through pause,
 * stop and destroy afterwards. The tall screen qualifier lets lists lay out more rows without
 * scrolling.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MyselfOrderActivity;
import com.solsarel.aj.fragment.AllOrderFragment;
import com.solsarel.aj.fragment.ClosedFragment;
import com.solsarel.aj.fragment.NoCommitFragment;
import com.solsarel.aj.fragment.NoSureFragment;
import com.solsarel.aj.fragment.SureFragment;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders by status: the five tabs list APP00017; a row submits (APP00016) or deletes (APP00015). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyselfOrderActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();
	/**
	 * This is set by open and torn down by leave; a test that never calls open would make leave
	 * fail on null.
	 */
	private ActivityController<MyselfOrderActivity> shown;

	@Test
	public void listsOrdersByStatusSubmitsAndDeletes() throws Exception {
		long uid = standIn.login("13800000501", "pw1234");
		String cheap = standIn.server.placeOrder(uid, "G002", 1);
		String dear = standIn.server.placeOrder(uid, "G001", 1);
		// Orders list newest first, so the four rows read: the status-3 order shown as closed,
		// G003 at status 2, G001, and then G002, still unsubmitted.
		standIn.server.setOrderStatus(standIn.server.placeOrder(uid, "G003", 1), "2");
		standIn.server.setOrderStatus(standIn.server.placeOrder(uid, "G102", 1), "3");
		MyselfOrderActivity orders = open();
		ListView all = list(AllOrderFragment.getInstance());
		StandInRule.await(() -> all.getCount() == 4 + 2);
		assertEquals("已关闭", text(all, 0, R.id.txt_style));
		assertEquals("试压泵", text(all, 1, R.id.tv_goods_name));
		assertEquals("不锈钢热水器", text(all, 2, R.id.tv_goods_name));
		assertEquals("未提交", text(all, 3, R.id.txt_style));

		row(all, 2).findViewById(R.id.commit_txt).performClick();
		// Submitting G001 is refused for lack of points, and the server keeps its status at "0".
		StandInRule.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", standIn.server.orderStatus(dear));
		row(all, 3).findViewById(R.id.commit_txt).performClick();
		StandInRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// G002 passes the points check and asks for confirmation. After the positive button its
		// status becomes "1" and the balance drops by its 120: 200 − 120 = 80.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInRule.await(() -> "未确认".equals(text(all, 3, R.id.txt_style)));
		assertEquals("1", standIn.server.orderStatus(cheap));
		assertEquals(80, standIn.server.points(uid, "PP001"));
		row(all, 2).findViewById(R.id.delete_txt).performClick();
		// Deleting G001 removes it from the server, so orderStatus returns null, and the list
		// falls to three orders plus its two extra rows.
		StandInRule.await(() -> all.getCount() == 3 + 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(standIn.server.orderStatus(dear));

		// With G002 submitted and G001 deleted, no order remains unsubmitted, so that tab is
		// empty; each of the other tabs holds one order.
		assertEquals("", tab(orders, R.id.nocommit_order, NoCommitFragment.getInstance(), 0));
		assertEquals("PPR管材剪刀", tab(orders, R.id.nosure_order, NoSureFragment.getInstance(), 1));
		assertEquals("试压泵", tab(orders, R.id.sure_order, SureFragment.getInstance(), 1));
		assertEquals("工装马甲", tab(orders, R.id.close_order, ClosedFragment.getInstance(), 1));
	}

	@Test
	public void swipingToATabShowsItsOrdersAgain() throws Exception {
		long uid = standIn.login("13800000502", "pw1234");
		standIn.server.setOrderStatus(standIn.server.placeOrder(uid, "G003", 1), "2");
		MyselfOrderActivity orders = open();
		ViewPager pager = orders.findViewById(R.id.vp_essence);
		// Paging one step at a time and idling after each step lets the pager create each page's
		// fragment in turn, as a swipe would.
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		ListView sure = list(SureFragment.getInstance());
		StandInRule.await(() -> sure.getCount() == 1 + 2);
		assertEquals("试压泵", text(sure, 0, R.id.tv_goods_name));
	}

	@Test
	public void pullingUpTheConfirmedTabLoadsTheNextPage() throws Exception {
		long uid = standIn.login("13800000503", "pw1234");
		// 31 confirmed orders: the first page shows 30, so the 31st comes only with the next page.
		for (int i = 0; i < 31; i++) {
			standIn.server.setOrderStatus(standIn.server.placeOrder(uid, "G002", 1), "2");
		}
		MyselfOrderActivity orders = open();
		tab(orders, R.id.sure_order, SureFragment.getInstance(), 30);
		PullToRefreshListView pull = SureFragment.getInstance().getView().findViewById(R.id.home_listview_news);
		ListView sure = pull.getRefreshableView();
		toTheEnd(sure);
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
		// A press 20 px above the bottom, moves 20 and then 100 px upward, and a release make an
		// upward drag of 100 px.
		for (float[] move : new float[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 20}, {MotionEvent.ACTION_MOVE, y - 100}, {MotionEvent.ACTION_UP, y - 100}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) move[0], x, move[1], 0));
		}
		StandInRule.await(() -> sure.getCount() == 31 + 2);

		assertFalse(pull.isFooterShown());
		toTheEnd(sure);
		assertEquals("PPR管材剪刀", text(sure, 30, R.id.tv_goods_name));
	}

	private static void toTheEnd(ListView list) {
		// Screens.row finds only rows that are laid out, so the list scrolls 500 px at a time
		// until its last position is visible.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(500);
		}
	}

	/** Opens the screen; the user leaves it when the test ends (the order fragments are single instances). */
	private MyselfOrderActivity open() {
		shown = Robolectric.buildActivity(MyselfOrderActivity.class).setup();
		return shown.get();
	}

	@After
	public void leave() {
		shown.pause().stop().destroy();
	}

	/** Taps a tab and returns the goods of its one row ("" when it has none). */
	private static String tab(MyselfOrderActivity orders, int tab, Fragment fragment, int count) throws Exception {
		orders.findViewById(tab).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = list(fragment);
		// The wait uses count + 2 because the list holds two rows besides the orders; with a count
		// of 0 there is no order row to read.
		StandInRule.await(() -> list.getCount() == count + 2);
		return count == 0 ? "" : text(list, 0, R.id.tv_goods_name);
	}

	/** The view of an order row (the list's first row is the pull-to-refresh label). */
	private static android.view.View row(ListView list, int row) {
		return Screens.row(list, row + 1);
	}

	private static ListView list(Fragment fragment) {
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.home_listview_news)).getRefreshableView();
	}

	private static String text(ListView list, int row, int id) {
		return ((android.widget.TextView) row(list, row).findViewById(id)).getText().toString();
	}
}
