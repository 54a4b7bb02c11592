/*
 * Drives the profile edit screens with the extras MineInfoActivity would pass. ModifyInfoActivity2
 * gets the logged-in user's detail under "putSerValue". The tests check its required-field toasts,
 * the wheel popups for role, gender and birthday, the region picker result, and a save that the
 * rule's server records before the form finishes with code 70, a result MineInfoActivity then
 * shows. A second test makes the save fail by pointing the saved login at uid 99999 with an empty
 * token. A third covers the order of ModifyInfoActivity's checks.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.CityDqActivity;
import com.solsarel.aj.activity.MineInfoActivity;
import com.solsarel.aj.activity.ModifyInfoActivity;
import com.solsarel.aj.activity.ModifyInfoActivity2;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.ext.wheel.view.WheelView;

import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile edit screens, started with the extras MineInfoActivity's onClick passes (its edit
 * button is hidden and its rows have no listeners, as the code has it).
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoTest {
	@ClassRule
	public static StandInRule rule = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Works for EditText too, since EditText is a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user taps into a field (Robolectric keeps the activity's focused view apart). */
	private static void focus(Activity a, View field) {
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
	}

	/** Turns the wheels of the open wheel popup to the given items and confirms. */
	private void wheel(int... items) {
		// Lets the popup opened by the last click appear before the latest popup window is read.
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		int[] ids = {R.id.wheelView01, R.id.wheelView02, R.id.wheelView03};
		// Only as many wheels are turned as items are given, in the order year, month, day; the
		// other wheels stay where they are.
		for (int i = 0; i < items.length; i++) {
			((WheelView) popup.findViewById(ids[i])).setCurrentItem(items[i]);
		}
		popup.findViewById(R.id.bt_ok).performClick();
		// Lets the confirm handler's work run before the caller reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileIsEditedSavedOnTheStandInAndShownBack() throws Exception {
		long uid = rule.login("13900000401", "abc123");
		// The same edit intent, holding the detail as it was before any save, is reused for the
		// second form.
		Intent edit = new Intent(app, ModifyInfoActivity2.class).putExtra("putSerValue", ((LibApplication) app).getUserDetail());
		ModifyInfoActivity2 form = Robolectric.buildActivity(ModifyInfoActivity2.class, edit).setup().get();
		EditText name = form.findViewById(R.id.name_edit);
		assertEquals("测试用户", name.getText().toString());
		focus(form, name);

		// Role is checked before city: a save with neither shows the role toast, and a save with
		// only a role shows the city toast.
		form.findViewById(R.id.right_text).performClick();
		assertEquals("角色不能为空！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.role_text).performClick();
		// Item 0 of the role wheel is 设计师.
		wheel(0);
		assertEquals("设计师", text(form, R.id.role_text));
		form.findViewById(R.id.right_text).performClick();
		assertEquals("城市不能为空！", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.gender_text).performClick();
		// Item 1 of the gender wheel is 女.
		wheel(1);
		assertEquals("女", text(form, R.id.gender_text));
		form.findViewById(R.id.birthday_text).performClick();
		// Wheel indexes are year minus 1900, month from 0 and day from 0, so (101, 0, 30) sets
		// 2001-01-31.
		wheel(2001 - 1900, 0, 30);
		form.findViewById(R.id.birthday_text).performClick();
		// The month moves to February while the day wheel is left alone, and the field reads
		// 2001-02-28: a day past the month's end comes out as that month's last day.
		wheel(2001 - 1900, 1);
		assertEquals("2001-02-28", text(form, R.id.birthday_text));
		form.findViewById(R.id.birthday_text).performClick();
		// (90, 4, 19) is 1990, month index 4 (May) and day index 19 (the 20th), giving 1990-05-20.
		wheel(1990 - 1900, 4, 19);
		assertEquals("1990-05-20", text(form, R.id.birthday_text));
		form.findViewById(R.id.city_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The city click starts CityDqActivity; its intent is kept both to build the picker and to
		// route the picker's result back to the form.
		Intent city = shadowOf(app).getNextStartedActivity();
		CityDqActivity picker = Robolectric.buildActivity(CityDqActivity.class, city).setup().get();
		CityDqActivityTest.pick(picker.findViewById(R.id.place_list), "[北京市, 浙江省, 澳门特别行政区]", "浙江省");
		CityDqActivityTest.pick(picker.findViewById(R.id.place_list), "[杭州市, 宁波市]", "杭州市");
		CityDqActivityTest.pick(picker.findViewById(R.id.place_list), "[上城区, 西湖区]", "西湖区");
		// Hands the picker's own result code and intent to the form.
		shadowOf(form).receiveResult(city, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("浙江省杭州市西湖区", text(form, R.id.city_text));
		((EditText) form.findViewById(R.id.nike_name_edit)).setText("小李");
		name.setText("李四");

		form.findViewById(R.id.right_text).performClick();
		// The form finishes only once the save has succeeded.
		StandInRule.await(form::isFinishing);
		Map<String, Object> held = rule.server.detail(uid);
		assertEquals("小李", held.get("nick_name"));
		assertEquals("李四", held.get("name"));
		assertEquals("女", held.get("gender"));
		assertEquals("1990-05-20", held.get("birth"));
		// The district picked above gives area_id 330106 and the joined name 浙江省杭州市西湖区.
		assertEquals("330106", held.get("area_id"));
		assertEquals("浙江省杭州市西湖区", held.get("area_name"));
		assertEquals(70, shadowOf(form).getResultCode());

		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class, new Intent(app, MineInfoActivity.class)).setup().get();
		// Request code 66 with result 70 and the form's result intent make MineInfoActivity show
		// the saved values.
		shadowOf(info).callOnActivityResult(66, 70, shadowOf(form).getResultIntent());
		assertEquals("李四", text(info, R.id.name_value_text));
		assertEquals("小李", text(info, R.id.nike_name_value_text));
		assertEquals("1990-05-20", text(info, R.id.birthday_value_text));
		assertEquals("女", text(info, R.id.gender_value_text));
		assertEquals("浙江省杭州市西湖区", text(info, R.id.city_value_text));

		// This form sets only a role and a new name, yet the save still finishes; afterwards the
		// application's detail keeps the area id from the first save.
		ModifyInfoActivity2 again = Robolectric.buildActivity(ModifyInfoActivity2.class, edit).setup().get();
		EditText nameAgain = again.findViewById(R.id.name_edit);
		focus(again, nameAgain);
		again.findViewById(R.id.role_text).performClick();
		wheel(0);
		nameAgain.setText("李五");
		again.findViewById(R.id.right_text).performClick();
		StandInRule.await(again::isFinishing);
		assertEquals("李五", rule.server.detail(uid).get("name"));
		assertEquals("330106", ((LibApplication) app).getUserDetail().getArea_id());
	}

	@Test
	public void aRefusedSaveShowsTheStandInsMessage() throws Exception {
		rule.login("13900000402", "abc123");
		// Overwrites the saved login with an empty token and uid 99999, a user the server does not
		// hold, so the save is refused.
		com.solsarel.aj.util.GlobalStatic.savaLoginUserConfig(app, "13900000402", "", 99999);
		Intent edit = new Intent(app, ModifyInfoActivity2.class).putExtra("putSerValue", ((LibApplication) app).getUserDetail());
		ModifyInfoActivity2 form = Robolectric.buildActivity(ModifyInfoActivity2.class, edit).setup().get();
		focus(form, form.findViewById(R.id.name_edit));
		form.findViewById(R.id.role_text).performClick();
		// Item 2 of the role wheel; any role passes the role check.
		wheel(2);
		form.findViewById(R.id.city_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent city = shadowOf(app).getNextStartedActivity();
		// The city result is delivered directly with code 70 and both extras, without running the
		// picker.
		shadowOf(form).receiveResult(city, 70, new Intent().putExtra("areaname", "澳门特别行政区").putExtra("areaid", "820000"));
		form.findViewById(R.id.right_text).performClick();
		StandInRule.await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// A refused save shows the server's message and leaves the form open.
		assertEquals(false, form.isFinishing());
	}

	@Test
	public void singleFieldEditChecksWhatTheCodeChecks() throws Exception {
		rule.login("13900000403", "abc123");
		ModifyInfoActivity name = Robolectric.buildActivity(ModifyInfoActivity.class,
				new Intent(app, ModifyInfoActivity.class).putExtra("title", "姓名").putExtra("content", "测试用户")).setup().get();
		// The title extra 姓名 becomes the header 修改姓名, and the password row stays hidden for this
		// field.
		assertEquals("修改姓名", text(name, R.id.title_text));
		assertEquals("测试用户", text(name, R.id.content_edit));
		assertEquals(View.GONE, name.findViewById(R.id.pwd_layout).getVisibility());
		((EditText) name.findViewById(R.id.content_edit)).setText("");
		name.findViewById(R.id.right_text).performClick();
		// An empty name is refused before any request is sent.
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

		ModifyInfoActivity phone = Robolectric.buildActivity(ModifyInfoActivity.class,
				new Intent(app, ModifyInfoActivity.class).putExtra("title", "手机号码").putExtra("content", "13900000403")).setup().get();
		// The title 手机号码 shows the verification code row.
		assertEquals(View.VISIBLE, phone.findViewById(R.id.auth_code_layout).getVisibility());
		phone.findViewById(R.id.right_text).performClick();
		// The checks run in order: password first, then the phone format, then the code.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) phone.findViewById(R.id.pwd_edit)).setText("abc123");
		((EditText) phone.findViewById(R.id.content_edit)).setText("1390000");
		phone.findViewById(R.id.right_text).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// The send-code button runs the same format check before sending anything.
		phone.findViewById(R.id.auth_code_button).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) phone.findViewById(R.id.content_edit)).setText("13900000499");
		phone.findViewById(R.id.right_text).performClick();
		// With a valid 11-digit number and a password given, only the empty verification code is
		// left to refuse.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
	}
}
