/*
 * Tests LoginActivity reached the way the launcher reaches it: fromLauncher builds WelcomeActivity
 * with no saved login and then builds the started activity, which must be LoginActivity. The
 * password test checks that the screen finishes and opens MainActivity. It also checks that
 * LibApplication's session, the values GlobalStatic saves and the stored password map hold the
 * server's uid, token and bound dealer code. The SMS test switches to code login, requests and
 * enters a code, and checks the code is used up. The refusal test checks the empty-phone toast
 * with no dialog, and that a wrong password leaves nobody logged in.
 */
package com.solsarel.aj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.WelcomeActivity;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.util.GlobalStatic;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen as the launcher opens it: by password, by SMS code, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The launcher with no saved login opens LoginActivity; returns it. */
	private LoginActivity fromLauncher() throws InterruptedException {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] next = new Intent[1];
		// await advances the looper in 100 ms steps, for at most 10 s, until some activity start
		// is recorded.
		StandInRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
	}

	private void type(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	@Test
	public void passwordLoginKeepsTheSessionAndOpensMain() throws Exception {
		long uid = standIn.server.addUser("13900000001", "abc123", "张三");
		// bindDealer attaches the code that getKhdm must return after login.
		standIn.server.bindDealer(uid, "JXS001");
		LoginActivity login = fromLauncher();
		type(login, R.id.user_name_edit, "13900000001");
		type(login, R.id.password_edit, "abc123");
		login.findViewById(R.id.login_button).performClick();
		StandInRule.await(login::isFinishing);

		assertTrue(login.isFinishing());
		// Pops the intent that the successful login started.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		LibApplication lib = (LibApplication) app;
		assertTrue(lib.isLogin());
		assertEquals(uid, lib.getUserBase().getUid());
		assertEquals("JXS001", lib.getKhdm());
		assertEquals("13900000001", GlobalStatic.getUserName(app));
		assertEquals(uid, GlobalStatic.getUid(app));
		assertEquals(standIn.server.token(uid), GlobalStatic.getToken(app));
		// The map is awaited on its own instead of being taken as filled once the activity
		// finishes.
		StandInRule.await(() -> "abc123".equals(DatabaseOperate.getUserMapItems(app).get("13900000001")));
		assertEquals("abc123", DatabaseOperate.getUserMapItems(app).get("13900000001"));
	}

	@Test
	public void smsCodeLogin() throws Exception {
		long uid = standIn.server.addUser("13900000002", "abc123", "李四");
		LoginActivity login = fromLauncher();
		type(login, R.id.user_name_edit, "13900000002");
		// chanceLogin switches the screen to code login, so no password is typed.
		login.findViewById(R.id.chanceLogin).performClick();
		login.findViewById(R.id.auth_code_button).performClick();
		StandInRule.await(() -> standIn.server.smsCode("13900000002") != null);
		type(login, R.id.auth_code_edit, standIn.server.smsCode("13900000002"));
		login.findViewById(R.id.login_button).performClick();
		StandInRule.await(login::isFinishing);

		assertTrue(login.isFinishing());
		assertEquals(uid, ((LibApplication) app).getUserBase().getUid());
		assertEquals(standIn.server.token(uid), GlobalStatic.getToken(app));
		// After a successful code login the server holds no code for the number.
		assertNull(standIn.server.smsCode("13900000002"));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		standIn.server.addUser("13900000003", "abc123", "王五");
		LoginActivity login = fromLauncher();
		login.findViewById(R.id.login_button).performClick();
		// Checked at once: the toast is set without running the looper, and the assertion below
		// shows no dialog was opened.
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.user_name_edit, "13900000003");
		type(login, R.id.password_edit, "wrong1");
		login.findViewById(R.id.login_button).performClick();
		StandInRule.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		// The refused password leaves LibApplication without a session.
		assertTrue(!((LibApplication) app).isLogin());
	}
}
