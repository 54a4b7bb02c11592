/*
 * Drives ChangePhoneActivity against the server that the class-wide StandInRule runs. Each test
 * logs a user in through the welcome screen, adds a USER_INFO row and opens the screen. The
 * success test gets an SMS code for a new number, confirms with the right password, and then
 * checks three things: the saved user name, the password map moving to the new number, and a fresh
 * WelcomeActivity still auto-logging into MainActivity. The refusal test checks the empty-phone
 * and wrong-password toasts and that the saved user name stays the same.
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
import com.solsarel.aj.activity.ChangePhoneActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.WelcomeActivity;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.util.GlobalStatic;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the bound phone (APP00000 to the new number, APP00002), as Mine's entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {
	/**
	 * One server serves both tests, and each test registers a different phone number on it.
	 */
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** A logged-in user (with the USER_INFO row LoginActivity keeps) on the change-phone screen. */
	private ChangePhoneActivity changePhone(String phone) throws InterruptedException {
		standIn.login(phone, "abc123");
		// The table is created before the row is inserted with the same password abc123 used for
		// login.
		DatabaseOperate.CreateUserInfo(app);
		DatabaseOperate.insertUserInfo(app, "", phone, "abc123", "123456", 1, "true", "", 1);
		return Robolectric.buildActivity(ChangePhoneActivity.class, new Intent(app, ChangePhoneActivity.class)).setup().get();
	}

	private static void type(ChangePhoneActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void changedPhoneIsKeptAndLogsIn() throws Exception {
		ChangePhoneActivity change = changePhone("13900000401");
		// The old number appears masked: 13900000401 keeps its first three and last three digits,
		// with five stars between them.
		assertEquals("139*****401", ((EditText) change.findViewById(R.id.old_phone_no_edit)).getText().toString());
		type(change, R.id.input_phone_edit, "13900000499");
		change.findViewById(R.id.auth_code_button).performClick();
		// The code request answers off the main thread, so await runs the looper until the server
		// holds a code for the new number.
		StandInRule.await(() -> standIn.server.smsCode("13900000499") != null);
		type(change, R.id.auth_code_edit, standIn.server.smsCode("13900000499"));
		type(change, R.id.input_password_edit, "abc123");
		change.findViewById(R.id.confirm_button).performClick();
		// await gives up after 10 s; if the activity never finishes, the assertion below fails.
		StandInRule.await(change::isFinishing);

		assertTrue(change.isFinishing());
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000499", GlobalStatic.getUserName(app));
		assertEquals("abc123", DatabaseOperate.getUserMapItems(app).get("13900000499"));
		// The password map holds only the new number, so the old key must be gone.
		assertFalse(DatabaseOperate.getUserMapItems(app).containsKey("13900000401"));
		// the next start's auto-login sends the new number with the saved token
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] next = new Intent[1];
		StandInRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		ChangePhoneActivity change = changePhone("13900000402");
		// Nothing is typed yet, and the toast is already set without running the looper.
		change.findViewById(R.id.confirm_button).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		type(change, R.id.input_phone_edit, "13900000497");
		change.findViewById(R.id.auth_code_button).performClick();
		StandInRule.await(() -> standIn.server.smsCode("13900000497") != null);
		type(change, R.id.auth_code_edit, standIn.server.smsCode("13900000497"));
		type(change, R.id.input_password_edit, "wrong1");
		change.findViewById(R.id.confirm_button).performClick();
		// wrong1 differs from the registered abc123, and the refusal toast appears only after the
		// server replies.
		StandInRule.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused change leaves the saved login on the old number.
		assertEquals("13900000402", GlobalStatic.getUserName(app));
	}
}
