/*
 * Drives the settings screen under Robolectric. One test reaches it through the Mine tab's
 * settings button, then checks the shown user id and phone and the screens its rows open. The
 * other checks that logout and account cancel each ask first and, on confirm, open the login
 * screen and end the session. Both tests log in through the class rule first. Both read started
 * activities through next(), which idles the main looper so that clicks whose work is posted have
 * already run.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.AboutActivity;
import com.solsarel.aj.activity.InviteNewActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MineInfoActivity;
import com.solsarel.aj.activity.SetActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.application.LibApplication;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (SetActivity, from the Mine tab's settings button) and the profile it opens. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	@ClassRule
	public static StandInRule rule = new StandInRule();

	/**
	 * The application whose shadow records started activities; it is also cast to LibApplication
	 * to set and read the login state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idles the main looper before asking for the next started activity, so starts posted by click
	 * handlers are recorded; it returns null when nothing was started, which the logout test
	 * relies on after a cancel.
	 */
	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowTheUserAndOpenTheirScreens() throws Exception {
		long uid = rule.login("13900000201", "abc123");
		MineFragmentTest.mineTab().mFragments[4].getView().findViewById(R.id.sz_btn).performClick();
		Intent open = next();
		// The Mine tab may start other activities before settings, so the loop drains them in
		// order; if SetActivity never starts, next() returns null and getComponent() throws rather
		// than looping forever.
		while (!SetActivity.class.getName().equals(open.getComponent().getClassName())) {
			open = next();
		}
		// Built from the captured intent rather than a fresh one, so whatever extras the settings
		// button passes reach the screen.
		SetActivity set = Robolectric.buildActivity(SetActivity.class, open).setup().get();
		assertEquals(String.valueOf(uid), text(set, R.id.uid_txt));
		// The name field shows the phone number used to log in.
		assertEquals("13900000201", text(set, R.id.name_text));

		set.findViewById(R.id.rlayout_yszc).performClick();
		Intent privacy = next();
		assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals("隐私政策", privacy.getStringExtra("title"));
		assertEquals("https://service.example/templates/about/ajfwxy.html", privacy.getStringExtra("url"));

		set.findViewById(R.id.user_about_rl).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
		assertEquals("关于我们", text(about, R.id.title_text));
		about.findViewById(R.id.left_text).performClick();
		// Tapping left_text closes About; only isFinishing is checked, since no further lifecycle
		// step is driven.
		assertEquals(true, about.isFinishing());

		set.findViewById(R.id.share_layout).performClick();
		assertEquals(InviteNewActivity.class.getName(), next().getComponent().getClassName());

		set.findViewById(R.id.head_img).performClick();
		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class, next()).setup().get();
		assertEquals("测试用户", text(info, R.id.name_value_text));
		assertEquals("测试用户", text(info, R.id.nike_name_value_text));
		// The profile screen opened from the avatar hides its right-hand title button.
		assertEquals(View.GONE, info.findViewById(R.id.right_text).getVisibility());
	}

	@Test
	public void logoutAndAccountCancelAskThenOpenTheLoginScreen() throws Exception {
		rule.login("13900000202", "abc123");
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
		// Each pair holds a button id and the exact confirmation message it must show; both go
		// through the same ask, cancel, ask, confirm sequence.
		Object[][] buttons = {{R.id.user_btn_quit, "是确定要退出登录吗？"}, {R.id.log_out_yh, "是确定要注销账号吗？"}};
		for (Object[] b : buttons) {
			((LibApplication) app).setLogin(true);
			set.findViewById((Integer) b[0]).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(b[1], shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Cancelling must start nothing, so next() yields null.
			assertEquals(null, next());
			set.findViewById((Integer) b[0]).performClick();
			// The second click shows a new dialog, so the latest one is fetched again before
			// confirming.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
			assertEquals(false, ((LibApplication) app).isLogin()); // the session ends
		}
	}
}
