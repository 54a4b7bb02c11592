/*
 * Starts the order confirmation screen with one cart line built the way the cart's pay button
 * passes it, and checks three outcomes of paying: enough points, too few points, and goods no
 * longer in the server's cart. The user's brand balance starts at 200 in these tests. So G002 at
 * 120 is paid with 80 left, and G001 at 800 is refused.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.VerifyOrderActivity;
import com.solsarel.aj.model.CartItem;

import java.util.ArrayList;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Place order: create the order from cart goods (APP00014), then submit it (APP00016). */
@RunWith(RobolectricTestRunner.class)
public class VerifyOrderActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void createsAndSubmitsTheOrderSpendingPoints() throws Exception {
		long uid = standIn.login("13800000401", "pw1234");
		standIn.server.putInCart(uid, "G002", 1);
		VerifyOrderActivity order = start("G002", "PPR管材剪刀", 120);
		// start has already idled the looper, so the list's first row is laid out and
		// getChildAt(0) finds it.
		assertTrue(Screens.text(((ListView) order.findViewById(R.id.listView_order)).getChildAt(0)).contains("PPR管材剪刀"));

		order.findViewById(R.id.btn_pay).performClick();
		View confirm = order.findViewById(R.id.real_support);
		StandInRule.await(confirm::isShown);
		// Creating the order takes the goods out of the server's cart, which is why the cart is
		// empty once the confirm view shows.
		assertEquals(Map.of(), standIn.server.cart(uid));
		order.findViewById(R.id.submit_button).performClick();
		StandInRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("兑换成功！", shownMessage());
		assertEquals(80, standIn.server.points(uid, "PP001"));
	}

	@Test
	public void warnsWhenThePointsDoNotReach() throws Exception {
		long uid = standIn.login("13800000402", "pw1234");
		standIn.server.putInCart(uid, "G001", 1);
		VerifyOrderActivity order = start("G001", "不锈钢热水器", 800);
		order.findViewById(R.id.btn_pay).performClick();
		StandInRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("兑换订单已经生成，但是您的积分不足，请检查积分！", shownMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The order is still created, as the message says, but no points are spent. The balance
		// stays at 200, and the positive button closes the screen.
		StandInRule.await(order::isFinishing);
		assertTrue(order.isFinishing());
		assertEquals(200, standIn.server.points(uid, "PP001"));
	}

	@Test
	public void goodsNoLongerInTheCartAreRefused() throws Exception {
		standIn.login("13800000403", "pw1234");
		// Nothing is put in the server's cart for this user, so paying is refused with a toast
		// naming the goods id, and the screen finishes.
		VerifyOrderActivity order = start("G003", "试压泵", 300);
		order.findViewById(R.id.btn_pay).performClick();
		StandInRule.await(order::isFinishing);

		assertEquals("购物车中没有该商品：G003", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the screen as the cart's pay button does, with one cart line of quantity 1. */
	private static VerifyOrderActivity start(String goodsId, String name, int integral) {
		CartItem item = new CartItem();
		item.setGoodsId(goodsId);
		item.setGoodsName(name);
		item.setIntegral(integral);
		item.setQty(1);
		item.setIntegralTotal(integral);
		item.setKhdm("PP001");
		item.setKhmc("品牌积分商城");
		ArrayList<CartItem> items = new ArrayList<>();
		items.add(item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyOrderActivity.class).putExtra("cartItem", items);
		VerifyOrderActivity order = Robolectric.buildActivity(VerifyOrderActivity.class, intent).setup().get();
		// Idles the main looper so the list lays out its row before the caller reads it.
		Screens.row(order.findViewById(R.id.listView_order), 0);
		return order;
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}
}
