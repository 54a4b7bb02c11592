/*
 * Runs the older LibNewFragmentActivity base through a minimal subclass, Screen, which records in
 * calls the hooks the base invokes. loadScope returns the static scope flag, so each test sets
 * that flag before building the activity. With scope true the base calls initView and then
 * addEvent; with scope false neither runs and the screen finishes with the login-expired toast.
 * The tests also drive the base helpers showProgressDialog, sendMessage from another thread and
 * goActivity, and they check the error toast for arg1 2001.
 */
package com.solsarel.aj.olds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewFragmentActivity;
import com.solsarel.hysmartplus.activity.BackDetailsActivity;
import com.solsarel.hysmartplus.entity.Order;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older fragment-activity bases (aj.base LibNewFragmentActivity over BaseFragementActivity), which
 * nothing extends any more, run as a screen built on them would: scope check, hand-over, callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LibNewFragmentActivityTest {

	/** A screen on the older base, as the older screens were written. */
	public static class Screen extends LibNewFragmentActivity {
		/**
		 * The flag is static so it can be set before Robolectric constructs the activity. It keeps
		 * its value between tests, so each test sets it.
		 */
		static boolean scope;
		/**
		 * Records hook calls in order. The first callback is entry 2, because setup already adds
		 * two entries.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public boolean loadScope(Bundle savedInstanceState) {
			return scope;
		}

		@Override
		public int getContentViewId() {
			// Any existing layout works here; activity_back is borrowed so that setContentView
			// succeeds.
			return R.layout.activity_back;
		}

		@Override
		protected void initView() {
			calls.add("initView");
		}

		@Override
		public void addEvent() {
			calls.add("addEvent");
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void callback(int msgWhat, int msgArg1, Object msgObject) {
			// Joins what, arg1 and the object with colons. For example, 7, 0 and "ok" give
			// "7:0:ok", and a null object gives "7:2001:null".
			calls.add(msgWhat + ":" + msgArg1 + ":" + msgObject);
		}
	}

	@Test
	public void screenIsBuiltHandsOnAndGetsItsResultsOnTheMainThread() throws Exception {
		Screen.scope = true;
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertEquals("[initView, addEvent]", screen.calls.toString());

		screen.showProgressDialog("加载中");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// sendMessage runs on another thread, and the callback appears only after the main looper
		// is idled, which shows the result is posted to the main thread.
		Thread worker = new Thread(() -> screen.sendMessage(7, 0, "ok"));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7:0:ok", screen.calls.get(2));
		// The progress dialog opened earlier is closed once the result is delivered.
		assertFalse(progress.isShowing());

		Order order = new Order();
		order.setOrderSN("SN1");
		screen.goActivity(BackDetailsActivity.class, order);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BackDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SN1", ((Order) next.getSerializableExtra("putSerValue")).getOrderSN());
	}

	@Test
	public void errorCodesAreShownAndAScreenWithoutScopeCloses() {
		Screen.scope = true;
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// With arg1 2001 the callback still runs, and a toast shows the message followed by the
		// code in brackets.
		screen.sendMessage(7, 2001, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7:2001:null", screen.calls.get(2));
		assertEquals("积分不足[2001]", ShadowToast.getTextOfLatestToast());

		Screen.scope = false;
		Screen closed = Robolectric.buildActivity(Screen.class).setup().get();
		// With scope false, calls stays empty.
		assertEquals("[]", closed.calls.toString());
		assertEquals(closed.getString(R.string.loginExpired), ShadowToast.getTextOfLatestToast());
		assertTrue(closed.isFinishing());
	}
}
