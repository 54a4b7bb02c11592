package com.solsarel.aj.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.SetActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen's two entries back to login: "退出登录" and "注销账号", each after its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void quitAndCancelAccountLeadToLogin() throws Exception {
		long uid = standIn.login("13900000501", "abc123");
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class)).setup().get();
		assertEquals(String.valueOf(uid), ((TextView) set.findViewById(R.id.uid_txt)).getText().toString());
		assertEquals("13900000501", ((TextView) set.findViewById(R.id.name_text)).getText().toString());

		for (int entry : new int[] {R.id.user_btn_quit, R.id.log_out_yh}) {
			set.findViewById(entry).performClick();
			AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
