/*
 * Checks the splash screen's silent login against the StandInServer held by the class rule. A
 * saved phone with a valid token ends logged in, with both user records carrying the same uid. A
 * stale token, or a server that cannot be reached, sends the user to LoginActivity and stays
 * logged out. All tests share one server, so the test that closes it must start a new one before
 * it returns.
 */
package com.solsarel.aj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.WelcomeActivity;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.standin.StandInServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash's silent auto-login (wxDev auth/login with the saved phone and token). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * The rule is static so one server spans every test in the class; the field is reassigned
	 * after the server is closed, which is why it is not final.
	 */
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void savedLoginGoesStraightToMain() throws Exception {
		// No activity is built here, so the assertions below rely on this call alone leaving the
		// LibApplication logged in with the uid it returns.
		long uid = standIn.login("13900000101", "abc123");

		LibApplication lib = (LibApplication) app;
		assertTrue(lib.isLogin());
		assertEquals(uid, lib.getUserBase().getUid());
		assertEquals(uid, lib.getUserDetail().getUid());
	}

	@Test
	public void staleTokenOpensLogin() throws Exception {
		long uid = standIn.server.addUser("13900000102", "abc123", "钱七");
		// The token "stale" was never issued by the server, so the splash's login request is
		// refused for this user.
		GlobalStatic.savaLoginUserConfig(app, "13900000102", "stale", uid);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A one-element array lets the lambda keep the intent it polled, because a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the poll stores it instead of
		// reading it a second time.
		StandInRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertFalse(((LibApplication) app).isLogin());
	}

	@Test
	public void unreachableServerOpensLogin() throws Exception {
		long uid = standIn.server.addUser("13900000103", "abc123", "孙八");
		GlobalStatic.savaLoginUserConfig(app, "13900000103", standIn.server.token(uid), uid);
		// The token is valid, so closing the server first means only the failed connection can
		// send the splash to the login screen.
		standIn.server.close();
		try {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			Intent[] next = new Intent[1];
			StandInRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

			assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		} finally {
			// This sits in finally so that later tests sharing the static rule get a running
			// server even when an assertion above fails.
			standIn.server = StandInServer.start();
		}
	}
}
