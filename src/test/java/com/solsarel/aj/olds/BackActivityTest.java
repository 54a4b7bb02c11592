/*
 * Starts the older withdrawal screens directly, with no server involved. BackActivity is built on
 * its own. BackDetailsActivity gets an Order under the "putSerValue" extra. A click on the
 * order-number row is followed through the application's next started intent into
 * OrderDetailsActivity, which is built from that same intent so the same Order reaches it. The
 * order-details query is checked only as far as its progress dialog.
 */
package com.solsarel.aj.olds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.activity.BackActivity;
import com.solsarel.hysmartplus.activity.BackDetailsActivity;
import com.solsarel.hysmartplus.activity.OrderDetailsActivity;
import com.solsarel.hysmartplus.entity.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older withdrawal screens, started by intent with the Order extra their code passes ("putSerValue"). */
@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

	/**
	 * Looks up the view by id and casts it to TextView. A missing id gives a NullPointerException,
	 * and a non-text view gives a ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void backListShowsItsTitleAndCloses() {
		BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
		assertEquals("提现返还", text(back, R.id.title_text));
		assertNull(((ListView) back.findViewById(R.id.listView)).getAdapter()); // nothing in its code fills it
		// left_text is the back control, and clicking it finishes the activity.
		back.findViewById(R.id.left_text).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void backDetailsShowTheOrderAndOpenItsOrderDetails() {
		Application app = RuntimeEnvironment.getApplication();
		// Each Order field gets a distinct value, so every assertion below passes only if the
		// matching row shows the matching field.
		Order order = new Order();
		order.setOrderSN("SN20240301");
		order.setState("订单关闭");
		order.setLinkman("李四");
		order.setTel("13700000031");
		order.setOrderPrice("12.5");
		order.setPoints("13");
		order.setPointsState("已添加");
		order.setRebate("2");
		order.setBackState("可提现");
		order.setCreateTime("2024-03-01 10:00");
		order.setFinishTime("2024-03-02 11:00");
		// The Order travels as a Serializable extra under "putSerValue", the key the screens read.
		Intent intent = new Intent(app, BackDetailsActivity.class).putExtra("putSerValue", order);
		BackDetailsActivity details = Robolectric.buildActivity(BackDetailsActivity.class, intent).setup().get();

		assertEquals("返还详情", text(details, R.id.title_text));
		assertEquals("SN20240301", text(details, R.id.number_value_text));
		assertEquals("李四", text(details, R.id.address_value_text)); // the address row shows the linkman, as coded
		assertEquals("13700000031", text(details, R.id.contact_value_text));
		assertEquals("12.5", text(details, R.id.sum_value_text));
		assertEquals("13", text(details, R.id.points_value_text));
		assertEquals("已添加", text(details, R.id.points_state_value_text));
		assertEquals("2", text(details, R.id.rebate_value_text));
		assertEquals("可提现", text(details, R.id.back_state_value_text));
		assertEquals("2024-03-01 10:00", text(details, R.id.create_value_text));
		assertEquals("2024-03-02 11:00", text(details, R.id.finish_value_text));

		details.findViewById(R.id.number_layout).performClick();
		// getNextStartedActivity pops the intent recorded by the click, so it can be passed to
		// buildActivity as the real launch intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		OrderDetailsActivity orderDetails = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
		assertEquals("订单详情", text(orderDetails, R.id.title_text));
		assertEquals("SN20240301", text(orderDetails, R.id.number_value_text));
		assertEquals("订单关闭", text(orderDetails, R.id.state_text));
		// its query only opens the progress dialog; nothing sends it
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在获取订单信息", shadowOf(progress).getMessage().toString());
	}
}
