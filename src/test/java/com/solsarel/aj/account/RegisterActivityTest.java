/*
 * Tests RegisterActivity opened from the register link of a freshly built LoginActivity. next
 * waits for the next recorded start, checks its class and builds it, so each step follows the
 * app's own hand-off. The registration test requests an SMS code, fills the form, then checks the
 * toast, the saved uid and token, the phone carried to the login screen and the stored password,
 * and finally logs in to MainActivity. Other tests check the terms text and the refusals for an
 * empty phone, a phone already registered and a wrong code.
 */
package com.solsarel.aj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.RegisterActivity;
import com.solsarel.aj.activity.TermOfServiceActivity;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.util.GlobalStatic;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen with an SMS code (wxDev register/sms, register), and the terms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Builds the activity the last started intent names, checking its class. */
	private <T extends Activity> T next(Class<T> cls) throws InterruptedException {
		Intent[] next = new Intent[1];
		// If nothing starts within 10 s, next[0] stays null and the following line throws.
		StandInRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	private RegisterActivity fromLogin() throws InterruptedException {
		// The login screen is built only so its register link can be clicked; no login is saved
		// for it.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.register_text).performClick();
		return next(RegisterActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newUserRegistersThenLogsIn() throws Exception {
		RegisterActivity register = fromLogin();
		type(register, R.id.phone_no_edit, "13900000201");
		register.findViewById(R.id.auth_code_button).performClick();
		StandInRule.await(() -> standIn.server.smsCode("13900000201") != null);
		type(register, R.id.name, "孙八");
		type(register, R.id.password_edit, "abc123");
		type(register, R.id.confirm_password_edit, "abc123");
		type(register, R.id.auth_code_edit, standIn.server.smsCode("13900000201"));
		register.findViewById(R.id.register_button).performClick();
		// A successful registration hands off to LoginActivity, not to MainActivity.
		LoginActivity login = next(LoginActivity.class);

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		// The uid the app saved is looked up on the server to compare the saved token.
		long uid = GlobalStatic.getUid(app);
		assertEquals(standIn.server.token(uid), GlobalStatic.getToken(app));
		// The login screen arrives with the registered phone already filled in.
		assertEquals("13900000201", ((EditText) login.findViewById(R.id.user_name_edit)).getText().toString());
		StandInRule.await(() -> "abc123".equals(DatabaseOperate.getUserMapItems(app).get("13900000201")));
		type(login, R.id.password_edit, "abc123");
		login.findViewById(R.id.login_button).performClick();
		next(MainActivity.class);
	}

	@Test
	public void termsOfServiceShowTheShippedText() throws Exception {
		fromLogin().findViewById(R.id.service_text2).performClick();
		TermOfServiceActivity terms = next(TermOfServiceActivity.class);

		assertTrue(((TextView) terms.findViewById(R.id.service_tv)).getText().toString().startsWith("用户服务协议"));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		standIn.server.addUser("13900000202", "abc123", "周九");
		RegisterActivity register = fromLogin();
		register.findViewById(R.id.auth_code_button).performClick();
		// Checked without await: the empty phone is refused before the looper runs.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		type(register, R.id.phone_no_edit, "13900000202");
		register.findViewById(R.id.auth_code_button).performClick();
		// 13900000202 was added on the server at the start of this test, so the code request is
		// refused.
		StandInRule.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		type(register, R.id.phone_no_edit, "13900000203");
		type(register, R.id.name, "吴十");
		type(register, R.id.password_edit, "abc123");
		type(register, R.id.confirm_password_edit, "abc123");
		// No code was requested for 13900000203, so the server refuses 000000.
		type(register, R.id.auth_code_edit, "000000");
		register.findViewById(R.id.register_button).performClick();
		StandInRule.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused registration leaves GlobalStatic's uid at 0.
		assertEquals(0, GlobalStatic.getUid(app));
	}
}
