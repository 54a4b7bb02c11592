/*
 * Opens the coupon tab of MainActivity under Robolectric against the server run by StandInRule.
 * One test uses a user bound to dealer JXS001; the other uses a logged-out user and then a
 * logged-in user with no dealer. The bound case follows the dealer code from login through
 * WelcomeActivity into LibApplication. It then checks the loaded URL, the link handling of the
 * tab's WebViewClient, back navigation and reloading on resume.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.WelcomeActivity;
import com.solsarel.aj.application.LibApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tab 3: the dealer's QR page of a user bound to a dealer; without a dealer only its message. */
@RunWith(RobolectricTestRunner.class)
public class CouponListFragmentTest {
	/**
	 * A class rule, so both tests share one server; each logs in a different phone number.
	 */
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View tab;

	private void openTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.indicator.getChildAt(3).performClick();
		// Idling runs the fragment switch posted by the click, so the fragment's view exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		tab = main.mFragments[3].getView();
	}

	@Test
	public void boundUserSeesTheDealerQrPageItsImageAndPhoneLink() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long uid = standIn.login("13700030001", "abc123");
		standIn.server.bindDealer(uid, "JXS001");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The dealer code reaches LibApplication asynchronously, so the test waits for it before
		// opening the tab.
		StandInRule.await(() -> "JXS001".equals(((LibApplication) app).getKhdm()));
		openTab();
		BridgeWebView web = tab.findViewById(R.id.webView);
		String page = "http://wx.example/wxDev/qrcode/getQrcode?type=1&uid=" + uid;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		ImageView img = tab.findViewById(R.id.img_icon);
		assertEquals(View.VISIBLE, img.getVisibility());

		// the page's image link, tapped, is shown in the image view
		String html = new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute().body().string();
		// The link is taken from the page as the server serves it, so the real link is tested, not
		// a hard-coded one.
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(html);
		assertTrue(html, link.find());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the client handles the link itself; the image then loads asynchronously,
		// hence the wait.
		assertTrue(client.shouldOverrideUrlLoading(web, link.group(1)));
		StandInRule.await(() -> img.getDrawable() != null);
		assertTrue(img.getDrawable() != null);

		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory(link.group(1));
		// With two history entries, back returns the web view to the QR page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(page, web.getUrl());

		// the user leaves the app and comes back: the page is loaded again in the same web view
		controller.pause().resume();
		assertFalse(shadowOf(web).wasDestroyCalled());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void withoutDealerOrLoginOnlyItsMessageShows() throws Exception {
		openTab();
		assertEquals("您还没登录哦", ShadowToast.getTextOfLatestToast());
		// Drains every activity started so far, so none is left queued for later checks.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the home tab sent the logged-out user to the login screen
		}
		standIn.login("13700030002", "abc123");
		openTab();
		assertEquals("您还没有绑定经销商，无法显示优惠码！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tab.findViewById(R.id.img_icon).getVisibility());
		assertNull(shadowOf((BridgeWebView) tab.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
