/*
 * Exercises ForgetPasswordActivity opened from LoginActivity for a user who logged in before.
 * loginScreen seeds the server user, the saved login and the USER_INFO row, then builds the login
 * screen. forget clicks the forgot-password link, checks the started intent, pauses the login
 * screen and builds the reset screen. The success test resets with an SMS code and checks the
 * toast, the session and the stored password, then resumes the login screen and logs in with the
 * new password. The refusal test checks the empty-password toast, and that a wrong code leaves the
 * stored password as it was.
 */
package com.solsarel.aj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.ForgetPasswordActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.util.GlobalStatic;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Resetting the password from the login screen (APP00000, APP00003) for the saved user. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** The login screen of a user who logged in before (saved login and USER_INFO row, as LoginActivity keeps them). */
	private ActivityController<LoginActivity> loginScreen(String phone) {
		// The user is added on the server directly, with no SMS step, and the token saved next is
		// the server's token for this uid.
		long uid = standIn.server.addUser(phone, "abc123", "郑一");
		GlobalStatic.savaLoginUserConfig(app, phone, standIn.server.token(uid), uid);
		DatabaseOperate.CreateUserInfo(app);
		DatabaseOperate.insertUserInfo(app, "", phone, "abc123", "123456", 1, "true", "", 1);
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	private ForgetPasswordActivity forget(ActivityController<LoginActivity> login) {
		login.get().findViewById(R.id.forget_password_text).performClick();
		// The intent is read with no await, because the click records the start at once.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
		// Pausing keeps the login controller alive so the test can resume it after the reset.
		login.pause();
		return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
	}

	private static void type(ForgetPasswordActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		ActivityController<LoginActivity> login = loginScreen("13900000301");
		ForgetPasswordActivity forget = forget(login);
		// The saved phone appears masked, with the first three and last three digits kept.
		assertEquals("139*****301", ((EditText) forget.findViewById(R.id.input_phone_no_edit)).getText().toString());
		forget.findViewById(R.id.captcha_button).performClick();
		StandInRule.await(() -> standIn.server.smsCode("13900000301") != null);
		type(forget, R.id.input_password_edit, "new456");
		type(forget, R.id.confirm_password_edit, "new456");
		type(forget, R.id.input_captcha_edit, standIn.server.smsCode("13900000301"));
		forget.findViewById(R.id.confirm_button).performClick();
		StandInRule.await(forget::isFinishing);

		assertTrue(forget.isFinishing());
		assertEquals("重置成功,即将为你返回登录界面", ShadowToast.getTextOfLatestToast());
		assertTrue(((LibApplication) app).isLogin());
		assertEquals("new456", DatabaseOperate.getUserMapItems(app).get("13900000301"));
		// After resume, the password field must hold new456, although nothing was typed on this
		// screen.
		login.resume();
		assertEquals("new456", ((EditText) login.get().findViewById(R.id.password_edit)).getText().toString());
		login.get().findViewById(R.id.login_button).performClick();
		StandInRule.await(login.get()::isFinishing);
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		ForgetPasswordActivity forget = forget(loginScreen("13900000302"));
		forget.findViewById(R.id.confirm_button).performClick();
		assertEquals(app.getString(R.string.password_can_not_be_empty), ShadowToast.getTextOfLatestToast());

		type(forget, R.id.input_password_edit, "new456");
		type(forget, R.id.confirm_password_edit, "new456");
		// No code was requested in this test, so the server refuses 000000.
		type(forget, R.id.input_captcha_edit, "000000");
		forget.findViewById(R.id.confirm_button).performClick();
		StandInRule.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
		// A refused reset leaves the stored password at abc123.
		assertEquals("abc123", DatabaseOperate.getUserMapItems(app).get("13900000302"));
	}
}
