/*
 * Starts GiftActivity for a logged-in user who was never bound to a dealer and checks that only
 * the no-dealer message appears.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.GiftActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gift screen of a user with no dealer shows its message instead of the dealer's page. */
@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void withoutDealerCodeItsMessageShows() throws Exception {
		// No bindDealer call follows, so this user has no dealer code.
		standIn.login("13700040001", "abc123");
		GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
		// The toast is raised during setup, before any interaction.
		assertEquals("您还没有绑定经销商，无法显示优惠码！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, gift.findViewById(R.id.img_icon).getVisibility());
		// A hidden image and no loaded URL show that the dealer page was never requested.
		assertNull(shadowOf((BridgeWebView) gift.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
