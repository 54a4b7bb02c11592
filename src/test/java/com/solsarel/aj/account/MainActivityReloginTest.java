/*
 * Builds MainActivity directly, with a login saved in GlobalStatic and no session in
 * LibApplication. With the server's own token for the uid, the session must come back holding that
 * uid and the bound dealer code. With the token "stale", LoginActivity must be among the started
 * activities and the session must stay empty.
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
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.util.GlobalStatic;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tab finds the session gone (BaseFragment.login): the saved token logs in again, a stale one opens login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityReloginTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void savedTokenRestoresTheSession() throws Exception {
		long uid = standIn.server.addUser("13900000601", "abc123", "冯二");
		standIn.server.bindDealer(uid, "JXS001");
		GlobalStatic.savaLoginUserConfig(app, "13900000601", standIn.server.token(uid), uid);
		LibApplication lib = (LibApplication) app;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Relogin answers arrive off the main thread, so await runs the looper until isLogin turns
		// true.
		StandInRule.await(lib::isLogin);

		assertTrue(lib.isLogin());
		assertEquals(uid, lib.getUserBase().getUid());
		assertEquals("JXS001", lib.getKhdm());
	}

	@Test
	public void staleTokenOpensLogin() throws Exception {
		long uid = standIn.server.addUser("13900000602", "abc123", "陈三");
		GlobalStatic.savaLoginUserConfig(app, "13900000602", "stale", uid);
		Robolectric.buildActivity(MainActivity.class).setup();
		boolean[] login = new boolean[1];
		StandInRule.await(() -> {
			// Each poll drains every recorded start, so LoginActivity is found even when other
			// activities were started before it; |= keeps a match once seen.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				login[0] |= LoginActivity.class.getName().equals(i.getComponent().getClassName());
			}
			return login[0];
		});

		assertTrue(login[0]);
		assertFalse(((LibApplication) app).isLogin());
	}
}
