/*
 * Opens the privacy link on SetActivity and follows the started intent into WebViewActivity,
 * checking the flag extra, the header title and the first URL loaded. The back button is then
 * pressed twice with two history entries: the first press steps back in the page, the second
 * finishes the screen.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.SetActivity;
import com.solsarel.aj.activity.WebViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy link of the settings screen opens the web screen with its title and page; back goes back in the page first. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void privacyLinkOpensThePolicyPage() throws Exception {
		standIn.login("13700060001", "abc123");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.rlayout_yszc).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("close", intent.getStringExtra("flag"));
		// Built from the very intent SetActivity started, so its extras pick the title and the
		// page.
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		BridgeWebView web = screen.findViewById(R.id.webView);
		assertEquals("隐私政策", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		assertEquals("https://service.example/templates/about/ajfwxy.html", shadowOf(web).getLastLoadedUrl());

		// Two entries give the web view one step back; after it there is nothing earlier, so the
		// second press falls through to finishing.
		shadowOf(web).pushEntryToHistory("https://service.example/templates/about/ajfwxy.html");
		shadowOf(web).pushEntryToHistory("https://service.example/templates/about/ajfwxy.html#sdk");
		screen.findViewById(R.id.back_btn).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.back_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
