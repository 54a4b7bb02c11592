/*
 * Opens the goods detail screen with only a goods id and a store code, and checks that it fills
 * the title, price, stock and a two-picture banner from the server. It then uses the quantity
 * popup twice, once from the add-to-cart button and once from the buy button, and compares the
 * server's cart after each. choose clicks a button and returns the content of the popup that click
 * opened.
 */
package com.solsarel.aj.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.DetailActivity;
import com.solsarel.aj.activity.VerifyOrderActivity;
import com.solsarel.aj.fragment.DetailBannerItemFragment;
import com.solsarel.aj.model.CartItem;
import com.solsarel.aj.model.GoodsItem;

import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Goods detail (APP00011) with its picture banner; add to cart and buy (APP00013). */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheGoodsAddsToTheCartAndBuys() throws Exception {
		long uid = standIn.login("13800000201", "pw1234");
		GoodsItem goods = new GoodsItem();
		goods.setGoodsId("G002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("goodsinfo_to_detail", goods).putExtra("khdm", "PP001");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.tv_title);
		// Only the id is passed in, so the title stays empty until the detail reply arrives;
		// waiting on it makes the later field checks see loaded data.
		StandInRule.await(() -> title.getText().length() > 0);
		assertEquals("PPR管材剪刀", title.getText().toString());
		assertEquals("120", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("100", ((TextView) detail.findViewById(R.id.goodsQty)).getText().toString());
		assertEquals("/2", ((TextView) detail.findViewById(R.id.tv_all_page)).getText().toString());
		ViewPager pager = detail.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager's fragments are created on the main looper, so the looper is idled before the
		// fragment manager is asked for them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DetailBannerItemFragment.class, detail.getSupportFragmentManager().getFragments().get(0).getClass());

		View popup = choose(detail, R.id.btn_add_to_cart);
		// After one press of add, the server's cart holds G002 at 2.
		popup.findViewById(R.id.pop_add).performClick();
		popup.findViewById(R.id.pop_ok).performClick();
		StandInRule.await(() -> "已添加至购物车！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Map.of("G002", 2), standIn.server.cart(uid));

		popup = choose(detail, R.id.btn_buy);
		popup.findViewById(R.id.pop_reduce).performClick();
		popup.findViewById(R.id.pop_ok).performClick();
		Intent[] next = new Intent[1];
		StandInRule.await(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals(VerifyOrderActivity.class.getName(), next[0].getComponent().getClassName());
		List<CartItem> items = (List<CartItem>) next[0].getSerializableExtra("cartItem");
		// 120 is one piece at the price of 120, so after the reduce press the buy sends a quantity
		// of 1, and the server's cart is left holding G002 at 1.
		assertEquals(120, items.get(0).getIntegralTotal());
		assertEquals(Map.of("G002", 1), standIn.server.cart(uid));
	}

	private static View choose(DetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}
}
