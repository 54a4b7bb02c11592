/*
 * Registration screen that collects phone, name, password, confirmation, SMS code and an optional
 * invite code. The code button validates the phone and POSTs a send-code request; on success, a
 * 120-second CountDownTimer locks the button and shows the seconds left. The register button
 * validates the fields in a fixed order and POSTs them. On success, getResult stores the user base
 * and detail in the application, keeps uid and token, and sends message 5. callback handles
 * message 5 by saving the login config, writing the local USER_INFO table on a background thread
 * and closing. Unchecking the terms box disables the register button.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.hysmartplus.response.RegisterResponse;
import com.solsarel.model.response.Response;
import com.solsarel.util.CheckTools;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.HttpTools;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends LibNewActivity implements
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout head_layout;
	private TextView title_text;
	private TextView left_text;
	private EditText phone_no_edit;
	private EditText name;
	private RelativeLayout password_layout;
	private EditText password_edit;
	private RelativeLayout confirm_password_layout;
	private EditText confirm_password_edit;
	private RelativeLayout auth_code_layout;
	private Button auth_code_button;
	private EditText auth_code_edit;
	private EditText invite_code_edit;
	private Button register_button;
	private LinearLayout service_layout;
	private CheckBox service_checked;
	private TextView service_text2;

	private TextView service_text;
	/**
	 * register() fills these fields, and callback and savaConfig read them later, so those only
	 * have meaningful values after a register() call.
	 */
	private String phone_no;
	private String password;
	private String confirm_password;
	private String auth_code;
	private String invite_code;
	/**
	 * uid and token are taken from the registration response in getResult and used by callback
	 * when funId is 5.
	 */
	private long uid;
	private String token;

	@Override
	public int getContentViewId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		initWidget();
		init();
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);

		phone_no_edit = (EditText) findViewById(R.id.phone_no_edit);
		password_layout = (RelativeLayout) findViewById(R.id.password_layout);
		password_edit = (EditText) findViewById(R.id.password_edit);
		confirm_password_layout = (RelativeLayout) findViewById(R.id.confirm_password_layout);
		confirm_password_edit = (EditText) findViewById(R.id.confirm_password_edit);

		auth_code_layout = (RelativeLayout) findViewById(R.id.auth_code_layout);
		auth_code_button = (Button) findViewById(R.id.auth_code_button);
		auth_code_button.setOnClickListener(this);
		auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);

		invite_code_edit = (EditText) findViewById(R.id.invite_code_edit);
		name = (EditText) findViewById(R.id.name);

		register_button = (Button) findViewById(R.id.register_button);
		register_button.setOnClickListener(this);

		service_layout = (LinearLayout) findViewById(R.id.service_layout);
		service_checked = (CheckBox) findViewById(R.id.service_checked);
		service_text2 = (TextView) findViewById(R.id.service_text2);
		service_text2.setOnClickListener(this);

		service_text = (TextView) findViewById(R.id.service_text);

	}

	private void init() {
		title_text.setText(R.string.register);
		service_text2.setText(Html.fromHtml("<u>用户协议</u>"));
		// The terms box starts checked, and the listener attached in addEvent keeps the register
		// button in step with it.
		service_checked.setChecked(true);

	}

	@Override
	public void addEvent() {
		service_checked.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// An alpha of 255 draws the button fully opaque; 128 draws it about half transparent to
		// show that it is disabled.
		if (isChecked) {
			register_button.setEnabled(true);
			register_button.getBackground().setAlpha(255);
		} else {
			register_button.setEnabled(false);
			register_button.getBackground().setAlpha(128);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left_text:
			finish();
			break;
		case R.id.auth_code_button:
			authCode();
			break;
		case R.id.register_button:
			register();
			break;
		case R.id.service_text2:
			goActivity(TermOfServiceActivity.class);
			break;

		default:
			break;
		}

	}

	private void authCode() {
		String mobile = phone_no_edit.getText().toString().trim();

		// An empty phone and a badly formed phone get separate messages. Only a valid number sends
		// a request, and the code field is first cleared and focused for the new code.
		if ("".equals(mobile)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		} else if (!CheckTools.isMobileNO(mobile)) {
			showMsg(getString(R.string.validate_err_phone));
		} else {
			showProgressDialog("正在向该手机发送验证码");
			auth_code_edit.setText("");
			auth_code_edit.requestFocus();
			sendRegistNum(mobile);
		}
	}

	private void sendRegistNum(String mobile) {
		Map<String, Object> data = new HashMap<String, Object>();
		// The request carries the phone as "num" and a template key, is wrapped by HttpTools with
		// its function code, and is sent as the "content" form field.
		data.put("num", mobile);
		data.put("template", "SMS_TEMPLATE_CODE");

		String requestData = HttpTools.getRequestJson(data, "APP00000",
				"Android");
		Log.i("ReqJson", requestData);
		String url = "http://www.sms-service.example/erp/app/api";

		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, params,

		new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (!StringUtils.isEmpty(responseInfo.result)) {
					Response<Object> response = new Response<Object>();
					Log.i("requstSuc,reply: ", responseInfo.result);
					response = JSON.parseObject(responseInfo.result,
							Response.class);
					// The countdown starts only when the server reports succflag 1; on any other
					// outcome the button stays clickable, so the user can ask again.
					if (response.getHeader().getSuccflag() == 1) {

						cancelProgressDialog();
						cdt.start();
					} else {
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, response
								.getHeader().getErrorMsg());
					}
				} else {
					cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				cancelProgressDialog();
				Log.i("requstErr,reply: ", msg);
			}
		});

	}

	/**
	 * Runs for 120000 ms with a tick every 1000 ms; each tick locks the button and shows the whole
	 * seconds left, for example 119000 ms shows "119秒". onFinish restores the button's style, text
	 * and clickability.
	 */
	CountDownTimer cdt = new CountDownTimer(120000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			auth_code_button.setClickable(false);
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_click_style));
			auth_code_button.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			auth_code_button.setClickable(true);
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_style));
			auth_code_button.setText(R.string.register_get_auth_code);

		}
	};

	private void register() {
		phone_no = phone_no_edit.getText().toString().trim();
		password = password_edit.getText().toString().trim();
		confirm_password = confirm_password_edit.getText().toString().trim();
		auth_code = auth_code_edit.getText().toString().trim();
		invite_code = invite_code_edit.getText().toString().trim();

		String s_name = name.getText().toString().trim();

		// Checks run in order: phone, name, password, confirmation and code must be non-empty;
		// then the phone format, the password rule and the match with the confirmation are tested.
		// The first failure shows its message and stops. The invite code is not checked and may be
		// empty.
		if ("".equals(phone_no)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		} else if ("".equals(s_name)) {
			showMsg(getString(R.string.the_name_no_cannot_be_empty));
		} else if ("".equals(password)) {
			showMsg(getString(R.string.password_can_not_be_empty));
		} else if ("".equals(confirm_password)) {
			showMsg(getString(R.string.confirm_password_can_not_be_empty));
		} else if ("".equals(auth_code)) {
			showMsg(getString(R.string.auth_code_cannot_be_empty));
		} else if (!CheckTools.isMobileNO(phone_no)) {
			showMsg(getString(R.string.validate_err_phone));
		} else if (!CheckTools.isPassword(password)) {
			showMsg(getString(R.string.validate_err_password));
		} else if (!password.equals(confirm_password)) {
			showMsg(getString(R.string.validate_null_confirm_password));
		} else {
			showProgressDialog("正在注册");
			// 注册按钮
			registBtn(phone_no, password, auth_code, invite_code, s_name);
		}
	}

	private void registBtn(String s_phone_no, String s_password,
			String s_auth_code, String s_invite_code, String s_name) {

		// Uses the same "num" and "template" keys as the code request, plus pwd, name, code and
		// inviter; inviter is an empty string when no invite code was typed.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("num", s_phone_no);
		data.put("template", "SMS_TEMPLATE_CODE");

		data.put("pwd", s_password);
		data.put("name", s_name);
		data.put("code", s_auth_code);
		data.put("inviter", s_invite_code);

		String requestData = HttpTools.getRequestJson(data, "APP00001",
				"Android");
		String url = "http://www.sms-service.example/erp/app/api";

		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, params,

		new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (!StringUtils.isEmpty(responseInfo.result)) {
					Response<Object> response = new Response<Object>();
					response = JSON.parseObject(responseInfo.result,
							Response.class);
					if (response.getHeader().getSuccflag() == 1) {

						getResult(JSON.toJSONString(response.getData()));
					} else {
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, response
								.getHeader().getErrorMsg());
					}
				} else {
					cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstError,reply: ", msg);
				cancelProgressDialog();
			}
		});

	}

	@SuppressWarnings("unused")
	private void getResult(String jsonString) {

		// The parsed data must contain a userbase, whose uid is read below, and a token.
		// sendMessage passes funId 5 with errCode 0, which callback treats as a finished
		// registration. setLogin(true) is called after that message is sent.
		RegisterResponse registerResponse = new RegisterResponse();
		registerResponse = JSON.parseObject(jsonString, RegisterResponse.class);

		getLibApplication().setUserBase(registerResponse.getUserbase());
		getLibApplication().setUserDetail(registerResponse.getUserdetail());
		uid = registerResponse.getUserbase().getUid();
		token = registerResponse.getToken();

		sendMessage(5, 0, null);

		getLibApplication().setLogin(true);
	}

	/**
	 * Creates the USER_INFO table if it does not exist. It then inserts a row for a new phone
	 * number or updates the password of an existing one. Any exception is logged and swallowed, so
	 * the background thread started from callback does not end with an uncaught error.
	 */
	void savaConfig() {
		try {
			String pw = password;
			DatabaseHelper dh = new DatabaseHelper();
			if (!dh.tabIsExist(this, "USER_INFO")) {
				DatabaseOperate.CreateUserInfo(this);
			}
			if (!DatabaseOperate.hasUser(this, phone_no)) {
				DatabaseOperate.insertUserInfo(this, "", phone_no, pw, "123456",
						1, "true", "", 1);
			} else {
				DatabaseOperate.updateUserInfo(this, phone_no, pw, 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("sava", "savaConfig is exception :" + ex.getMessage());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1007, result 1004 just closes this screen, and 1003 closes it and
		// passes 1003 back to the caller.
		if (requestCode == 1007) {
			if (resultCode == 1004) {
				finish();
			}
			if (resultCode == 1003) {
				setResult(1003);
				finish();
			}
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
		// On errCode 0, funId 5 completes registration, 12 restarts the countdown and 3 calls
		// queryInfo. On any other errCode, funId 3 or 14 closes the screen.
		if (errCode == 0) {
			if (funId == 5) {

				// The login config is saved on the calling thread before the database thread
				// starts; the toast and finish follow without waiting for that thread.
				GlobalStatic.savaLoginUserConfig(this, phone_no, token, uid);
				new Thread(new Runnable() {

					@Override
					public void run() {
						savaConfig();
					}
				}).start();

				showMsg("注册成功");
				finish();
			}
			if (funId == 12) {
				cdt.start();
			}
			if (funId == 3) {
				queryInfo();
			}
		} else {
			if (funId == 3) {
				finish();
			}
			if (funId == 14) {
				finish();
			}
		}
	}

	private void queryInfo() {

	}

}
