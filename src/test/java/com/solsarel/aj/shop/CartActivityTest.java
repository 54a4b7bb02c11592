/*
 * Exercises the older cart activity against the rule's server. Two goods are put in the cart; then
 * one quantity is raised, one row is deleted in edit mode, and the remaining row's quantity is
 * raised while ticked before paying. Each UI step is followed by a wait on either the list or the
 * server cart, because loading and updates finish later than the click. The tall h1600dp qualifier
 * gives the list room so rows can be looked up by position.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.VerifyOrderActivity;
import com.solsarel.hysmartplus.activity.CartActivity;

import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older cart screen: list (APP00012), quantity and delete (APP00013), pay the selection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CartActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void changesDeletesAndPays() throws Exception {
		long uid = standIn.login("13800000701", "pw1234");
		standIn.server.putInCart(uid, "G001", 1);
		standIn.server.putInCart(uid, "G003", 1);
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView list = cart.findViewById(R.id.listView_cart);
		StandInRule.await(() -> list.getCount() == 2);
		// Row 1 is G003 at quantity 1; its text is checked before and after one add.
		assertTrue(Screens.text(Screens.row(list, 1)).contains("1100"));

		Screens.row(list, 1).findViewById(R.id.btn_cart_add).performClick();
		StandInRule.await(() -> Screens.text(Screens.row(list, 1)).contains("1400"));
		// The server now has G001 at 1 and G003 at 2, showing that the add was sent and not only
		// drawn.
		assertEquals(Map.of("G001", 1, "G003", 2), standIn.server.cart(uid));

		// In edit mode, ticking row 0 (G001) and deleting removes it from both the list and the
		// server.
		cart.findViewById(R.id.tv_edit_cart).performClick();
		Screens.row(list, 0).findViewById(R.id.btn_check).performClick();
		cart.findViewById(R.id.btn_delete).performClick();
		StandInRule.await(() -> list.getCount() == 1);
		assertEquals(Map.of("G003", 2), standIn.server.cart(uid));

		// Leaves edit mode and ticks the one remaining row before adding.
		cart.findViewById(R.id.tv_edit_cart).performClick();
		Screens.row(list, 0).findViewById(R.id.btn_check).performClick();
		// with goods ticked the cart is not reloaded: a changed quantity stays when the row is drawn again
		Screens.row(list, 0).findViewById(R.id.btn_cart_add).performClick();
		// Waiting for the progress bar to hide, as well as for the server count, makes sure the
		// add's request has finished before the row is unticked and ticked again, which redraws
		// it.
		StandInRule.await(() -> standIn.server.cart(uid).get("G003") == 3 && !cart.findViewById(R.id.progressBar_cart).isShown());
		Screens.row(list, 0).findViewById(R.id.btn_check).performClick();
		Screens.row(list, 0).findViewById(R.id.btn_check).performClick();
		// After the redraw the count field still shows 3, not the earlier 2.
		assertEquals("3", ((TextView) Screens.row(list, 0).findViewById(R.id.btn_cart_num_edit)).getText().toString());
		cart.findViewById(R.id.btn_pay).performClick();
		// Paying with a ticked row starts the order confirmation screen.
		Intent pay = shadowOf(cart).getNextStartedActivity();
		assertEquals(VerifyOrderActivity.class.getName(), pay.getComponent().getClassName());
	}
}
