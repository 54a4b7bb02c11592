/*
 * Exercises MainActivity's five tabs by clicking the children of the indicator view. For each tab
 * it checks the fragment class in mFragments, its visibility and the status-bar colour. tab()
 * idles the main looper after each click so the fragment transaction has run. The second test
 * presses back twice. The first press shows a toast. The second calls System.exit, which a
 * temporary SecurityManager turns into an exception, and the original manager is restored in
 * finally.
 */
package com.solsarel.aj.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.fragment.app.Fragment;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.fragment.CouponListFragment;
import com.solsarel.aj.fragment.DevelopFragment;
import com.solsarel.aj.fragment.HomeWebviewFragment;
import com.solsarel.aj.fragment.MineFragment;
import com.solsarel.aj.fragment.ServiceFragment;

import java.security.Permission;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity, the shell after login: its five tabs, the status-bar colour per tab and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the i-th child of the indicator; the index order matches the kinds array in the test.
	 */
	private void tab(MainActivity main, int i) {
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsSwitchAsTheCodeSays() throws Exception {
		standIn.login("13900000071", "abc123");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Class<?>[] kinds = {HomeWebviewFragment.class, DevelopFragment.class, ServiceFragment.class, CouponListFragment.class, MineFragment.class};
		for (int i = 0; i < 5; i++) {
			tab(main, i);
			assertEquals(kinds[i], main.mFragments[i].getClass());
			assertTrue(main.mFragments[i].isVisible());
			// Tab 4 uses mineColor and every other tab uses pressBarBg.
			int color = app.getColor(i == 4 ? R.color.mineColor : R.color.pressBarBg);
			assertEquals(color, main.getWindow().getStatusBarColor());
		}
		// After the loop ends on tab 4, tab 0's fragment is hidden but kept in its slot.
		assertFalse(main.mFragments[0].isVisible());

		// tabs 2 and 3 are new on each visit; tabs 0 and 1 are dropped on resume
		Fragment service = main.mFragments[2];
		tab(main, 2);
		// Revisiting tab 2 puts a new fragment in slot 2.
		assertNotSame(service, main.mFragments[2]);
		Fragment develop = main.mFragments[1];
		// Pausing and resuming through the controller empties slots 0 and 1, so the next click on
		// tab 1 creates a new fragment.
		c.pause().resume();
		assertNull(main.mFragments[0]);
		assertNull(main.mFragments[1]);
		tab(main, 1);
		assertNotSame(develop, main.mFragments[1]);
		assertTrue(main.mFragments[1].isVisible());

		// under a status bar the pages and tabs are laid out below the tint strip
		ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// A 24 px top system-window inset is dispatched to the layout root, which applies it as
		// top padding.
		root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
		assertEquals(24, root.getPaddingTop());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		standIn.login("13900000072", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.press_again_the_back_button_to_exit_the_program), ShadowToast.getTextOfLatestToast());
		// The first back press shows the toast but starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		SecurityManager before = System.getSecurityManager();
		// checkPermission is overridden empty so that other checks pass; only checkExit throws,
		// and its message carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (SecurityException e) {
			// The app exits with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		Intent home = shadowOf(app).getNextStartedActivity();
		// A HOME-category intent was started before the exit, since nothing after System.exit
		// could run once it threw.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
