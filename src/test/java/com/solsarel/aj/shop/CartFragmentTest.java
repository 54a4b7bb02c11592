/*
 * Hosts the cart fragment in MainActivity and checks it against the rule's server cart. It covers
 * listing three goods across stores, refusing pay and delete with nothing ticked, sending quantity
 * changes, and passing only ticked goods to order confirmation. The second test deletes the only
 * goods and checks that the list and the pay bar hide. Each test logs in with its own phone
 * number, so the carts kept for each uid stay apart.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.VerifyOrderActivity;
import com.solsarel.aj.fragment.CartFragment;
import com.solsarel.aj.model.CartItem;

import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Cart: the list by store (APP00012), quantity change and delete (APP00013), select and pay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CartFragmentTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	@SuppressWarnings("unchecked")
	public void listsByStoreChangesQuantitiesAndPaysForTheSelection() throws Exception {
		long uid = standIn.login("13800000301", "pw1234");
		standIn.server.putInCart(uid, "G001", 1);
		standIn.server.putInCart(uid, "G002", 2);
		standIn.server.putInCart(uid, "G101", 1);
		MainActivity main = Screens.host(new CartFragment());
		ListView list = main.findViewById(R.id.listView_cart);
		StandInRule.await(() -> list.getCount() == 3);
		String second = Screens.text(Screens.row(list, 1));
		// The row text is the failure message; row 1 is G002, put in with quantity 2.
		assertTrue(second, second.contains("PPR管材剪刀") && second.contains("2") && second.contains("1040"));
		// Row 2 (G101) shows a second store's name.
		assertTrue(Screens.text(Screens.row(list, 2)).contains("云居建材经销部"));

		main.findViewById(R.id.btn_pay).performClick();
		// Pay with nothing ticked only shows a toast.
		assertEquals("您还没有选择商品哦！", ShadowToast.getTextOfLatestToast());

		Screens.row(list, 1).findViewById(R.id.btn_cart_add).performClick();
		// Each change is awaited first on the server and then on the redrawn row, since the reply
		// and the redraw arrive separately.
		StandInRule.await(() -> standIn.server.cart(uid).get("G002") == 3);
		StandInRule.await(() -> Screens.text(Screens.row(list, 1)).contains("1160"));
		Screens.row(list, 1).findViewById(R.id.btn_cart_reduce).performClick();
		StandInRule.await(() -> standIn.server.cart(uid).get("G002") == 2);

		StandInRule.await(() -> Screens.text(Screens.row(list, 1)).contains("1040"));
		Screens.row(list, 0).findViewById(R.id.btn_check).performClick();
		// Ticking G001 alone makes the count label read (1).
		assertEquals("(1)", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());
		main.findViewById(R.id.btn_pay).performClick();
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VerifyOrderActivity.class.getName(), pay.getComponent().getClassName());
		// The ticked goods travel to VerifyOrderActivity as a serializable list under cartItem;
		// G002, not ticked, is left out.
		List<CartItem> items = (List<CartItem>) pay.getSerializableExtra("cartItem");
		assertEquals("G001", items.get(0).getGoodsId());
		assertEquals(1, items.size());

		// with goods ticked the cart is not reloaded: a changed quantity stays when the rows are drawn again
		Screens.row(list, 1).findViewById(R.id.btn_cart_add).performClick();
		// Waiting for the progress bar to hide as well as the server count ensures the request has
		// finished before the row is redrawn by ticking.
		StandInRule.await(() -> standIn.server.cart(uid).get("G002") == 3 && !main.findViewById(R.id.progressBar_cart).isShown());
		Screens.row(list, 1).findViewById(R.id.btn_check).performClick();
		// Ticking row 1 redraws it, and the count still shows 3.
		assertEquals("3", ((TextView) Screens.row(list, 1).findViewById(R.id.btn_cart_num_edit)).getText().toString());
	}

	@Test
	public void deletingTheLastGoodsLeavesAnEmptyCart() throws Exception {
		long uid = standIn.login("13800000302", "pw1234");
		standIn.server.putInCart(uid, "G003", 1);
		MainActivity main = Screens.host(new CartFragment());
		ListView list = main.findViewById(R.id.listView_cart);
		StandInRule.await(() -> list.getCount() == 1);

		main.findViewById(R.id.tv_edit_cart).performClick();
		// Delete with nothing ticked is refused with the same toast as pay.
		main.findViewById(R.id.btn_delete).performClick();
		assertEquals("您还没有选择商品哦！", ShadowToast.getTextOfLatestToast());
		Screens.row(list, 0).findViewById(R.id.btn_check).performClick();
		main.findViewById(R.id.btn_delete).performClick();
		StandInRule.await(() -> list.getCount() == 0);

		// The server's cart for this uid is now an empty map.
		assertEquals(Map.of(), standIn.server.cart(uid));
		assertFalse(list.isShown());
		// With no goods left the pay bar is gone, not just emptied.
		assertEquals(View.GONE, main.findViewById(R.id.layout_pay_bar).getVisibility());
	}
}
