/*
 * Hosts the points-mall fragment in the main activity and checks which store it shows first. It
 * also checks how the label, the balance and the goods list change when the store switch is
 * tapped. The first test gives the user a dealer and dealer points, so the dealer store loads
 * first with its balance of 150. The second test has no dealer, so the list starts empty and only
 * the brand store shows goods.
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
import com.solsarel.aj.activity.DetailActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.fragment.MarketFragment;
import com.solsarel.aj.model.GoodsItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Points mall: stores (APP00009), a store's goods (APP00010) and the points per store (APP00008). */
@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void showsTheDealerStoreFirstThenTheBrandStoreAndOpensAGoods() throws Exception {
		long uid = standIn.login("13800000101", "pw1234");
		standIn.server.bindDealer(uid, "JXS001");
		standIn.server.setPoints(uid, "JXS001", 150);
		MarketFragment market = new MarketFragment();
		MainActivity main = Screens.host(market);
		ListView list = main.findViewById(R.id.listView1);
		TextView points = main.findViewById(R.id.txt_integal);
		// The goods and the balance come back from separate requests, so the wait covers both
		// before either is checked.
		StandInRule.await(() -> list.getCount() == 2 && points.getText().toString().equals("150"));

		assertEquals("我的业务积分:", ((TextView) main.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("150", points.getText().toString());
		assertTrue(Screens.text(Screens.row(list, 0)).contains("角阀套装"));

		main.findViewById(R.id.layout_fl).performClick();
		StandInRule.await(() -> list.getCount() == 3);
		assertEquals("我的品牌积分:", ((TextView) main.findViewById(R.id.TextView01)).getText().toString());
		// 200 is the brand balance the user holds without any setPoints call, compared with the
		// 150 set for the dealer store.
		assertEquals("200", points.getText().toString());
		assertTrue(Screens.text(Screens.row(list, 2)).contains("试压泵"));

		list.performItemClick(Screens.row(list, 2), 2, 2);
		// The application's shadow records the started intent, which carries the tapped goods and
		// the brand store code.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("G003", ((GoodsItem) detail.getSerializableExtra("goodsinfo_to_detail")).getGoodsId());
		assertEquals("PP001", detail.getStringExtra("khdm"));
	}

	@Test
	public void aUserWithoutDealerFindsTheGoodsUnderBrandPoints() throws Exception {
		standIn.login("13800000102", "pw1234");
		MainActivity main = Screens.host(new MarketFragment());
		ListView list = main.findViewById(R.id.listView1);
		TextView points = main.findViewById(R.id.txt_integal);
		// This is read at once with no wait: a user with no dealer gets no rows in the first
		// store.
		assertEquals(0, list.getCount());

		main.findViewById(R.id.layout_fl).performClick();
		StandInRule.await(() -> list.getCount() == 3 && points.getText().toString().equals("200"));
		assertEquals("200", points.getText().toString());
		assertTrue(Screens.text(Screens.row(list, 0)).contains("不锈钢热水器"));
	}
}
