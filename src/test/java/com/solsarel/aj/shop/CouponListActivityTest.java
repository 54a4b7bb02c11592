/*
 * Logs in a user without a dealer, waits for the older coupon list to hold its one coupon, taps
 * it, and expects the web page with a QR image URL to open.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.hysmartplus.activity.CouponListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older coupon list (APP00019); a coupon opens its QR page, asked for with APP00020 when unknown. */
@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void opensTheQrPageOfACoupon() throws Exception {
		standIn.login("13800000901", "pw1234");
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.coupon_list);
		// The list fills only after the server's reply arrives, so the count is polled rather than
		// read once.
		StandInRule.await(() -> list.getCount() == 1);
		assertTrue(Screens.text(Screens.row(list, 0)).contains("免费上门试压"));

		list.performItemClick(Screens.row(list, 0), 0, 0);
		Intent[] web = new Intent[1];
		// The intent is captured inside the polling lambda because reading the next started
		// activity also removes it from the queue.
		StandInRule.await(() -> (web[0] = shadowOf(coupons).getNextStartedActivity()) != null);
		assertEquals(WebViewActivity.class.getName(), web[0].getComponent().getClassName());
		assertTrue(web[0].getStringExtra("url").contains("/standin/qr.png?text="));
	}
}
