/*
 * Drives the coupon screen for a user bound to a dealer: the list loads two coupons, and tapping
 * the second one twice gives two different outcomes. The first tap finds no QR URL, asks for one
 * and opens the web page with it. The second tap reuses that URL and opens the coupon detail,
 * which is then started on its own to check its fields. tap clicks a row and waits for the
 * activity the screen starts next.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.CouponActivity;
import com.solsarel.aj.activity.CouponDetailActivity;
import com.solsarel.aj.activity.WebViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Coupons (APP00019): a coupon without a QR URL asks for one (APP00020), one with it opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void issuesTheQrCodeThenShowsTheCouponDetail() throws Exception {
		long uid = standIn.login("13800000601", "pw1234");
		standIn.server.bindDealer(uid, "JXS001");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.coupon_list);
		StandInRule.await(() -> list.getCount() == 2);
		assertTrue(Screens.text(Screens.row(list, 0)).contains("满1000减100"));
		assertTrue(Screens.text(Screens.row(list, 1)).contains("免费上门试压"));

		Intent web = tap(coupons, list, 1);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("优惠详情", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").contains("/standin/qr.png?text="));

		// Tapped again, the same row now carries the URL issued by the first tap, so the screen
		// goes to the detail instead of the web page.
		Intent detail = tap(coupons, list, 1);
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(web.getStringExtra("url"), detail.getStringExtra("url"));
		Activity shown = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
		assertEquals("免费上门试压", ((TextView) shown.findViewById(R.id.item_title)).getText().toString());
		assertEquals("服务券", ((TextView) shown.findViewById(R.id.txt_type)).getText().toString());
		assertEquals("品牌积分商城", ((TextView) shown.findViewById(R.id.txt_khmc)).getText().toString());
	}

	private static Intent tap(Activity coupons, ListView list, int position) throws InterruptedException {
		list.performItemClick(Screens.row(list, position), position, position);
		Intent[] next = new Intent[1];
		// The start can follow a server reply, so the check is polled. getNextStartedActivity also
		// takes the intent off the queue, so it is kept in a one-slot array that the lambda can
		// write.
		StandInRule.await(() -> (next[0] = shadowOf(coupons).getNextStartedActivity()) != null);
		return next[0];
	}
}
