/*
 * Shows a single-field edit screen for one user profile item, chosen by the "title" extra, and
 * hands the edited text back to the caller. initView runs initWidget, initData, init and setView
 * in that order, so widgets are bound before data fills them and visibility is set. Taps go
 * through onClick to authCode or modifyInfo, which check the input and show a progress dialog.
 * Results come back through callback, which either starts the 60-second resend countdown or sets
 * the result and closes. The password value starts as the one stored for the logged-in user in the
 * local USER_INFO table.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.Encrypt;
import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.util.CheckTools;
import com.solsarel.util.GlobalStatic;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;

import java.util.HashMap;

public class ModifyInfoActivity extends LibNewActivity {

	private RelativeLayout head_layout;
	private TextView title_text;
	private TextView right_text;
	private TextView left_text;
	private String title;
	private String content;
	private View modify_line;
	private EditText content_edit;
	private RelativeLayout content_layout;
	private InputMethodManager imm;
	private View modify_auth_code_line1;
	private View modify_auth_code_line2;
	private EditText auth_code_edit;
	private RelativeLayout auth_code_layout;
	private Button auth_code_button;

	/**
	 * Maps user names to the values getPassword returns for them, as loaded by
	 * DatabaseOperate.getUserMapItems; filled once per screen in getPassword.
	 */
	private HashMap<String, String> userMapList;
	private String userName = "";
	/**
	 * Holds the stored value from initData until modifyInfo replaces it with the typed password,
	 * which happens only for the five titles that show the password box.
	 */
	private String password = "";
	private EditText pwd_edit;
	private RelativeLayout pwd_layout;
	private View pwd_line2;
	private View modify_line2;
	private View pwd_line;
	private ImageView visible_pwd_img;
	private RelativeLayout visible_pwd_layout;

	@Override
	public int getContentViewId() {
		return R.layout.activity_modify_info;
	}

	@Override
	protected void initView() {
		initWidget();
		initData();
		init();
		setView();
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);

		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(this);

		pwd_line = findViewById(R.id.pwd_line);
		pwd_line2 = findViewById(R.id.pwd_line2);

		modify_line = findViewById(R.id.modify_line);
		modify_line2 = findViewById(R.id.modify_line2);

		content_layout = (RelativeLayout) findViewById(R.id.content_layout);

		visible_pwd_img = (ImageView) findViewById(R.id.visible_pwd_img);

		visible_pwd_layout = (RelativeLayout) findViewById(R.id.visible_pwd_layout);
		visible_pwd_layout.setOnClickListener(this);

		pwd_edit = (EditText) findViewById(R.id.pwd_edit);

		pwd_layout = (RelativeLayout) findViewById(R.id.pwd_layout);

		content_edit = (EditText) findViewById(R.id.content_edit);
		modify_auth_code_line1 = findViewById(R.id.modify_auth_code_line1);
		modify_auth_code_line2 = findViewById(R.id.modify_auth_code_line2);

		auth_code_layout = (RelativeLayout) findViewById(R.id.auth_code_layout);

		auth_code_button = (Button) findViewById(R.id.auth_code_button);
		auth_code_button.setOnClickListener(this);

		auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);

	}

	
	private void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");

		userName = GlobalStatic.getLoginUser(ModifyInfoActivity.this);
		password = getPassword(userName);
	}

	/**
	 * Creates the USER_INFO table first if it is absent, so the read that follows has a table to
	 * query. A null map or an unknown user yields "" instead of null.
	 */
	private String getPassword(String userName) {
		DatabaseHelper dh = new DatabaseHelper();
		if (!dh.tabIsExist(ModifyInfoActivity.this, "USER_INFO")) {
			// 创建用户信息表
			DatabaseOperate.CreateUserInfo(ModifyInfoActivity.this);
		}
		userMapList = DatabaseOperate.getUserMapItems(ModifyInfoActivity.this);
		if (userMapList != null && userMapList.containsKey(userName)) {
			return userMapList.get(userName);
		} else {
			return "";
		}

	}

	private void init() {
		title_text.setText("修改" + title);
		right_text.setText("保存");
	}

	private void setView() {

		// The password row and its divider appear for mobile number, email, bank name, bank branch
		// and bank account, and only the mobile number also shows the verification code row. For
		// the other four titles the code row keeps whatever visibility the layout gives it, since
		// neither branch sets it.
		if ("手机号码".equals(title) || "邮箱".equals(title) || "开户银行".equals(title)
				|| "开户支行".equals(title) || "银行帐号".equals(title)) {

			pwd_layout.setVisibility(View.VISIBLE);
			pwd_line2.setVisibility(View.VISIBLE);
			modify_line.setVisibility(View.VISIBLE);

			if ("手机号码".equals(title)) {
				auth_code_layout.setVisibility(View.VISIBLE);
				modify_auth_code_line1.setVisibility(View.VISIBLE);
				modify_auth_code_line2.setVisibility(View.VISIBLE);
			}

		} else {
			pwd_layout.setVisibility(View.GONE);
			pwd_line2.setVisibility(View.GONE);
			modify_line.setVisibility(View.GONE);

			auth_code_layout.setVisibility(View.GONE);
			modify_auth_code_line1.setVisibility(View.GONE);
			modify_auth_code_line2.setVisibility(View.GONE);
		}

		if (!"".equals(content)) {
			content_edit.setText(content);
		}

		content_edit.setHint("请输入你的" + title);

		/**
		 * 移动光标到最后
		 */
		pwd_edit.setSelection(pwd_edit.getText().length());
		content_edit.setSelection(content_edit.getText().length());
		auth_code_edit.setSelection(auth_code_edit.getText().length());

		// imm is first assigned here and onClick calls it, so setView must finish before any tap
		// is handled.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(content_edit, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	@Override
	public void addEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			// Hides the keyboard against content_edit's window before finishing, so it does not
			// stay open over the previous screen.
			imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
			finish();
			break;

		case R.id.right_text:

			imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
			modifyInfo();

			break;
		
		case R.id.auth_code_button:
			authCode();
			break;

		default:
			break;
		}
	}

	/**
	 * 校验手机号并提示正在获取验证码
	 */
	private void authCode() {
		// Rejects an empty number before checking its format, so each case gets its own message.
		// On success it only shows a dialog; the countdown is started later from callback.
		String phone = content_edit.getText().toString().trim();
		if ("".equals(phone)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
			return;
		}

		if (!CheckTools.isMobileNO(phone)) {
			showMsg(getString(R.string.validate_err_phone));
			return;
		}

		showProgressDialog("正在获取短信验证码");
	}

	/**
	 * Runs for 60000 ms and ticks every 1000 ms. Each tick disables the button and shows the whole
	 * seconds left by integer division, for example 45700 ms gives "45"; onFinish restores the
	 * clickable state, style and label.
	 */
	CountDownTimer cdt = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			auth_code_button.setClickable(false);
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_click_style));
			auth_code_button.setText("" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {

			auth_code_button.setClickable(true);
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_style));
			auth_code_button.setText(R.string.register_get_auth_code);
		}
	};

	/**
	 * Each title adds only its own key to userInfo. The method returns at the first failed check,
	 * so just one message is shown, in the order the checks appear.
	 */
	private void modifyInfo() {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		String content = content_edit.getText().toString().trim();
		if ("姓名".equals(title)) {
			if ("".equals(content)) {
				showMsg(title + "不能为空！");
				return;
			} else {
				userInfo.put("realName", content);
			}
		}

		if ("工作单位".equals(title)) {
			if ("".equals(content)) {
				showMsg(title + "不能为空！");
				return;
			} else {
				userInfo.put("unit", content);
			}
		}

		// For the mobile number the checks run in this order: password, then empty number, then
		// format, then empty code. Both the number and the code go into userInfo only after all of
		// them pass.
		if ("手机号码".equals(title)) {
			password = pwd_edit.getText().toString().trim();
			String auth_code = auth_code_edit.getText().toString().trim();
			if ("".equals(password)) {
				showMsg(getString(R.string.password_can_not_be_empty));
				return;
			}

			if ("".equals(content)) {
				showMsg(title + "不能为空！");
				return;
			} else {
				if (!CheckTools.isMobileNO(content)) {
					showMsg(getString(R.string.validate_err_phone));
					return;
				}
			}

			if ("".equals(auth_code)) {
				showMsg(getString(R.string.auth_code_cannot_be_empty));
				return;
			}

			userInfo.put("mobile", content);
			userInfo.put("authCode", auth_code);

		}

		// These four titles share the password and non-empty checks. Only email gets a format
		// check; the bank fields accept any non-empty text.
		if ("邮箱".equals(title) || "开户银行".equals(title) || "开户支行".equals(title)
				|| "银行帐号".equals(title)) {
			password = pwd_edit.getText().toString().trim();
			if ("".equals(password)) {
				showMsg(getString(R.string.password_can_not_be_empty));
				return;
			}

			if ("".equals(content)) {
				showMsg(title + "不能为空！");
				return;
			}

			if ("邮箱".equals(title)) {
				if (!CheckTools.isEmail(content)) {
					showMsg(getString(R.string.validate_err_email));
					return;
				} else {
					userInfo.put("email", content);
				}
			}

			if ("开户银行".equals(title)) {
				userInfo.put("bankName", content);
			}

			if ("开户支行".equals(title)) {
				userInfo.put("bankBranch", content);
			}

			if ("银行帐号".equals(title)) {
				userInfo.put("bankCode", content);
			}

		}

		// This runs for every title. For name and work unit, where the password box is hidden,
		// password is still the stored value from initData.
		userInfo.put("password", Encrypt.MD5.getMD5String(password));

		showProgressDialog("正在修改" + title + "");
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
		// Only errCode 0 is acted on; any other code leaves the screen as it is, with no message
		// shown.
		if (errCode == 0) {

			if (funId == 7) { // 修改用户信息

				/** 修改保存成功之后关闭当前Activity */
				Intent data = new Intent();
				data.putExtra("title", title);
				// The result is read back from the edit box, so it is the current trimmed text and
				// not the original content extra.
				data.putExtra("result", content_edit.getText().toString()
						.trim());
				setResult(69, data);
				finish();

			}

			if (funId == 12) { // 获取验证码成功，需要启动倒数计时器
				cdt.start();
			}
		}
	}
}
