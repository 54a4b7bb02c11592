/*
 * Lets the logged-in user move their account to a new phone number. initView binds the widgets,
 * shows the current number with its middle digits masked and reads the user id. The captcha button
 * runs authCode, which checks the new number, locks the button for a two-minute countdown and
 * posts an SMS code request. The confirm button runs register, which validates number, password
 * and code and posts the change with the user id. A successful reply is passed on as method 38,
 * which callback turns into saved login settings, an update to the local user row and closing the
 * screen.
 */
package com.solsarel.aj.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.js.databaseoperate.DatabaseHelper;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.util.CheckTools;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.SystemBarTintManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneActivity extends LibNewActivity {

	private TextView title_text;
	private ImageButton back_btn;
	private Button confirm_button, captcha_button;
	private EditText input_phone_edit, auth_code_edit, input_password_edit, old_phone_no_edit;
	/**
	 * Holds the new number read on confirm; callback later saves it as the login user, so register
	 * must set it before method 38 is handled.
	 */
	private String userName;
	private String password;
	private String auth_code;
	/**
	 * Read from the application's user detail in initView and sent as "uid" so the server knows
	 * whose number changes.
	 */
	private long uid;
	private String token;
	/**
	 * The currently logged-in number from GlobalStatic, used for the masked display and as the
	 * lookup key for the local user row in savaConfig.
	 */
	private String mobile;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.confirm_button:
			register();
			break;
		case R.id.auth_code_button:
			authCode();
			break;
		}
	}
	
	private void authCode() {
		String phoneNo = input_phone_edit.getText().toString().trim();

		// The empty check runs before the format check so a blank field gets its own message.
		if ("".equals(phoneNo)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
			return;
		}

		if (!CheckTools.isMobileNO(phoneNo)) {
			showMsg(getString(R.string.validate_err_phone));
			return;
		}

		// The countdown starts and the code field is cleared before the request is sent, so the
		// button stays locked for the full 120 seconds whatever the SMS request returns.
		showProgressDialog("正在向该手机发送验证码");

		cdt.start();
		auth_code_edit.setText("");
		auth_code_edit.requestFocus();
		
		sendRegistNum(phoneNo);
	}

	
	/**
	 * 注册按钮点击事件，校验手机，密码是否符合要求。
	 */
	private void register() {
		// All three fields are trimmed. Each field is checked for emptiness first, then the phone
		// and password formats; the first failure shows its message and stops.
		userName = input_phone_edit.getText().toString().trim();
		password = input_password_edit.getText().toString().trim();
		auth_code = auth_code_edit.getText().toString().trim();

		if ("".equals(userName)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
			return;
		}
		
		if ("".equals(password)) {
			showMsg(getString(R.string.password_can_not_be_empty));
			return;
		}
		
		if ("".equals(auth_code)) {
			showMsg(getString(R.string.auth_code_cannot_be_empty));
			return;
		}
		
		if (!CheckTools.isMobileNO(userName)) {
			showMsg(getString(R.string.validate_err_phone));
			return;
		}

		if (!CheckTools.isPassword(password)) {
			showMsg(getString(R.string.validate_err_password));
			return;
		}
		
		// The dialog opened here is closed only by updatePhone's callbacks, on success, server
		// error, empty body or network failure.
		showProgressDialog("正在变更号码");
		updatePhone(userName, password, auth_code);
	}
	
	
	private void updatePhone(String userName, String pwd, String auth_code) {
		// The payload holds the user id, the new number as "newnum", an SMS template name, the
		// typed code and the password. HttpTools wraps it with a request code and platform into
		// JSON, which is sent as the single form field "content".
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("uid", uid);
		map.put("newnum", userName);
		map.put("template", "SMS_109740614");
		map.put("code", auth_code);
		map.put("pwd", pwd);

		String reqJson = HttpTools.getRequestJson(map, "APP00002", "Android");
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", reqJson);
		new AHttp().send(HttpRequest.HttpMethod.POST, "http://erp.example/erp/app/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				if (!StringUtils.isEmpty(data.result)) {
					Response<String> response = new Response<String>();
					Log.i("requstSuc,reply: ", data.result);
					response = (Response<String>) JSON.parseObject(data.result, Response.class);

					// A succflag of 1 means the server accepted the change, and it is forwarded as
					// method 38 with status 0. Any other flag shows the server's error text as a
					// toast.
					if (response.getHeader().getSuccflag() == 1) {
						cancelProgressDialog();
						sendMessage(38, 0, null);
					} else {
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
					}
				}
				else {
					// An empty reply body only closes the dialog, with no message to the user.
					cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				Log.i("requstError,reply: ", arg1);
				cancelProgressDialog();
			}

		});
	}

	/**
	 * Asks the server to text a verification code to num with a different SMS template. Success
	 * only closes the dialog, because authCode has already started the countdown.
	 */
	private void sendRegistNum(String num) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("num", num);
		map.put("template", "SMS_109740615");
		String reqJson = HttpTools.getRequestJson(map, "APP00000", "Android");
		Log.i("ReqJson", reqJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", reqJson);
		new AHttp().send(HttpRequest.HttpMethod.POST, "http://erp.example/erp/app/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				if (!StringUtils.isEmpty(data.result)) {
					Response<String> response = new Response<String>();
					Log.i("requstSuc,reply: ", data.result);
					response = (Response<String>) JSON.parseObject(data.result, Response.class);

					if (response.getHeader().getSuccflag() == 1) {
						cancelProgressDialog();
					} else {
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
					}
				}
				else {
					cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				cancelProgressDialog();
				Log.i("requstErr,reply: ", arg1);
			}

		});
	}

	@Override
	public void callback(int method, int status, Object obj) {
		// Only status 0 is handled: method 38 completes the change and method 12 restarts the
		// captcha countdown.
		if (status == 0) {
			if (method == 38) {
				GlobalStatic.savaLoginUserConfig(ChangePhoneActivity.this, userName);
				showMsg("重置成功");
				
				// The local user table is touched only when getUserName returns the new number.
				if (getUserName().equals(userName)) {
					savaConfig();
				}

				finish();
			}
			
			if (method == 12) {		
				cdt.start();
			}
		}
	}
	
	/**
	 * Makes sure the USER_INFO table exists, then inserts a row for the old number (mobile) or
	 * updates the existing one from the old number to the new one (userName). Any exception is
	 * logged and swallowed, so a local database failure never stops callback from closing the
	 * screen.
	 */
	void savaConfig() {

		try {

			DatabaseHelper helper = new DatabaseHelper();
			boolean isExist = helper.tabIsExist(ChangePhoneActivity.this, "USER_INFO");
			if (isExist == false) {
				DatabaseOperate.CreateUserInfo(ChangePhoneActivity.this);
			}
			if (!DatabaseOperate.hasUser(ChangePhoneActivity.this, mobile)) {
				DatabaseOperate.insertUserInfo(ChangePhoneActivity.this, "", mobile, password, "123456", 2, "true",  "", 1);
			} else {
				DatabaseOperate.updateUserInfo(ChangePhoneActivity.this, mobile, userName, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ModifyPasswordActivity", "savaConfig is exception :" + e.getMessage());
		}

	}

	@Override
	public void addEvent() {

	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_changephone;
	}

	@Override
	public boolean loadScope(Bundle arg0) {
		return true;
	}
	
	/**
	 * Counts down 120000 ms in 1000 ms ticks. Each tick disables the captcha button and shows
	 * whole seconds left: 119400 ms shows "119秒" because integer division drops the remainder.
	 * onFinish makes the button clickable again with its normal style and label.
	 */
	CountDownTimer cdt = new CountDownTimer(120000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			captcha_button.setClickable(false);
			captcha_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_style));
			captcha_button.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			captcha_button.setClickable(true);
			captcha_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
			captcha_button.setText(R.string.forget_get_captcha);
		}
	};

	/**
	 * 设置透明状态栏
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// ORs the translucent-status bit in to turn it on, or masks it out with its complement to
		// turn it off, leaving the other window flags as they were.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	protected void initView() {
		// On API 19 and 20 the status bar is made translucent and tinted through
		// SystemBarTintManager. On 21 and later the translucent flag is cleared again and the
		// window paints the bar itself in head_bg.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);

		// 使用颜色资源
		tintManager.setStatusBarTintResource(R.color.head_bg);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.head_bg));
		} else if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		initWidget();
		title_text.setText(R.string.change_phone);
		mobile = GlobalStatic.getLoginUser(this);
		// Replaces characters 3 to 7 of the current number, so an 11-digit number like 13812345678
		// is shown as 138*****678.
		StringBuilder sb = new StringBuilder(mobile);
		old_phone_no_edit.setText(sb.replace(3, 8, "*****"));
		uid = getLibApplication().getUserDetail().getUid();
	}
	
	private void initWidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		confirm_button = (Button) findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(this);
		captcha_button = (Button) findViewById(R.id.auth_code_button);
		captcha_button.setOnClickListener(this);
		auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);
		input_password_edit = (EditText) findViewById(R.id.input_password_edit);
		old_phone_no_edit = (EditText) findViewById(R.id.old_phone_no_edit);
		input_phone_edit = (EditText) findViewById(R.id.input_phone_edit);
	}
}
