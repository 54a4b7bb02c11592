/*
 * Opens ScanWebViewActivity with a title and a url extra, and checks that they set the header text
 * and the first page loaded. It then follows the page's openCamera call through ScanActivity and
 * back. It ends with a message that names no handler, and with the back button.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.ScanActivity;
import com.solsarel.aj.activity.ScanWebViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A page in the scan web screen: its title and URL from the intent; openCamera scans and opens the code's page. */
@RunWith(RobolectricTestRunner.class)
public class ScanWebViewActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void openCameraScansAndLoadsTheScannedPageWithTheUserId() throws Exception {
		long uid = standIn.login("13700050001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanWebViewActivity.class)
				.putExtra("title", "接单设置").putExtra("url", "http://portal.example/hyaj/gset/gset.html");
		ScanWebViewActivity screen = Robolectric.buildActivity(ScanWebViewActivity.class, intent).setup().get();
		BridgeWebView web = screen.findViewById(R.id.webView);
		assertEquals("接单设置", ((TextView) screen.findViewById(R.id.home_news_title)).getText().toString());
		assertEquals("http://portal.example/hyaj/gset/gset.html", shadowOf(web).getLastLoadedUrl());

		// Page.call sends a bridge call as the page would; openCamera is expected to start
		// ScanActivity for a result rather than scan in place.
		Page.call(web, "openCamera", null);
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ScanActivity.class.getName(), opened.intent.getComponent().getClassName());
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, opened.intent).setup().get();
		// ScanActivity itself starts a further activity for a result; Page.scan answers that one
		// with the scanned text, after which ScanActivity must be finishing.
		Page.scan(scan, shadowOf(scan).getNextStartedActivityForResult(), "http://portal.example/hyaj/gbind/bind.html");
		assertTrue(scan.isFinishing());
		// ScanActivity's result code and intent are handed back by hand. The page then loaded is
		// the scanned address plus ?userid= and the login's uid, so uid 42 would give
		// bind.html?userid=42.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("http://portal.example/hyaj/gbind/bind.html?userid=" + uid, shadowOf(web).getLastLoadedUrl());

		// a message that names no handler goes to the default handler
		web.handleMessageFromPage("{\"data\":\"hello\"}");
		assertEquals("setDefaultHandler调用成功！", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.back_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
