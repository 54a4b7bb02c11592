/*
 * Opens the develop tab of MainActivity for a logged-in user and checks its URL and title. It then
 * walks the back handling: the back key and the tab's back button each go back once in the web
 * history, and a back key with no history left shows the exit hint.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tab 1: the develop page of the logged-in user; back goes back in its web history, then to the exit hint. */
@RunWith(RobolectricTestRunner.class)
public class DevelopFragmentTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	@Test
	public void developPageLoadsWithUidAndBackGoesBackInItsHistory() throws Exception {
		long uid = standIn.login("13700020001", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Indicator child 1 selects the tab held in mFragments[1]; idling lets the switch finish
		// before its view is read.
		main.indicator.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.mFragments[1].getView();
		BridgeWebView web = tab.findViewById(R.id.webView);
		String page = "http://wx.appserver.example/hyaj/gdevelop/gdevelop.html?uid=" + uid;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(main.getString(R.string.views_tab_develop), ((TextView) tab.findViewById(R.id.title_text)).getText().toString());

		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory("http://wx.appserver.example/hyaj/gdevelop/team.html");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The key reports false even though the web view went back.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(page, web.getUrl());
		shadowOf(web).pushEntryToHistory("http://wx.appserver.example/hyaj/gdevelop/team.html");
		tab.findViewById(R.id.back_btn).performClick();
		// Two calls: one from the key, one from the button.
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		// The history is back at its first entry, so this press falls through to the exit hint.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.press_again_the_back_button_to_exit_the_program), ShadowToast.getTextOfLatestToast());
	}
}
