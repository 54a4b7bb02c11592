/*
 * Runs the forgot-password screen: it checks the phone number, password pair and SMS code the user
 * types, then posts them to the app API over OkHttp. A saved phone number is shown masked, and
 * whenever the field still holds the masked text, the saved user name is used in its place. Asking
 * for a code starts a 120-second lockout on the code button. A successful reset parses the
 * returned user data into the application and sends action 29, which `callback` turns into a
 * message and a `finish()`. It also saves the new password to SQLite when the phone number matches
 * the saved user.
 */
package com.solsarel.aj.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.R;
import com.solsarel.aj.js.databaseoperate.DatabaseHelper;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.response.RegisterResponse;
import com.solsarel.aj.util.CheckTools;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class ForgetPasswordActivity extends LibNewActivity {

	private RelativeLayout head_layout, input_phone_no_layout, input_password_layout, confirm_password_layout;
	private RelativeLayout input_captcha_edit_layout, input_captcha_layout;
	private TextView title_text, right_text;
	private ImageButton back_btn;
	private EditText input_phone_no_edit, input_password_edit, confirm_password_edit, input_captcha_edit;
	private Button captcha_button, confirm_button;

	/**
	 * Set again by both `authCode` and `forgetPwd`; `callback` and `savaConfig` read it later to
	 * decide which account's local record to update.
	 */
	private String mobile = "";
	/**
	 * Kept in a field so that `savaConfig`, which runs after the asynchronous reset, can store the
	 * same password that was sent.
	 */
	private String newPwd = "";

// 初始化控件
	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_text);
		input_phone_no_layout = (RelativeLayout) findViewById(R.id.input_phone_no_layout);
		input_phone_no_edit = (EditText) findViewById(R.id.input_phone_no_edit);
		input_password_layout = (RelativeLayout) findViewById(R.id.input_password_layout);
		input_password_edit = (EditText) findViewById(R.id.input_password_edit);
		confirm_password_layout = (RelativeLayout) findViewById(R.id.confirm_password_layout);
		confirm_password_edit = (EditText) findViewById(R.id.confirm_password_edit);
		input_captcha_layout = (RelativeLayout) findViewById(R.id.input_captcha_layout);
		captcha_button = (Button) findViewById(R.id.captcha_button);
		captcha_button.setOnClickListener(this);
		input_captcha_edit_layout = (RelativeLayout) findViewById(R.id.input_captcha_edit_layout);
		input_captcha_edit = (EditText) findViewById(R.id.input_captcha_edit);
		confirm_button = (Button) findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(this);
	}


// 获取界面布局id
	@Override
	public int getContentViewId() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initView() {
		initWidget();
		title_text.setText(R.string.forget);
		// `getUserName()` supplies the saved phone number; when it is empty, the field is left
		// blank for the user to type in.
		StringBuilder sb = new StringBuilder(getUserName());

		// 已保存的手机号中间部分用星号遮盖
		if (!StringUtils.isEmpty(sb.toString())){
			// Replaces characters 3 through 7, so "12345678901" becomes "123*****901"; the later
			// `indexOf("*")` checks depend on this mask.
			sb.replace(3, 8, "*****");
			input_phone_no_edit.setText(sb);
			// Moves the cursor to the end of the masked text.
			input_phone_no_edit.setSelection(input_phone_no_edit.getText().length());
		}
	}


	@Override
	public void addEvent() {

	}


	@Override
	public boolean loadScope(Bundle data) {
		return true;
	}

	@Override
	public void callback(int act, int err, Object data) {
		// Only error-free messages are handled; act 29 comes from `getResult` after a successful
		// reset, and act 12 starts the code-button countdown.
		if(err == 0){
			if (act == 29 ) {

				showMsg("重置成功,即将为你返回登录界面");

				// The local stored password is updated only when the account being reset is the
				// one saved on this device.
				if (getUserName().equals(mobile)){
					savaConfig();
				}

				finish();
			}

			if (act == 12) {
				cdt.start();
			}
		}
	}

	//--------------------------------------  按钮点击事件  ------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:{
				finish();
				break;
			}
			case R.id.captcha_button:{
				authCode();
				break;
			}
			case R.id.confirm_button:{
				forgetPwd();
				break;
			}
		}
	}

	//--------------------------------------  获取验证码  ------------------------------------------

	private void authCode() {

		// The same phone-resolution steps appear in `forgetPwd`, so any change to the mask rules
		// must be made in both places.
		mobile = input_phone_no_edit.getText().toString().trim();

		// 输入框显示的是遮盖后的手机号时，使用保存的用户名
		if(mobile.indexOf("*") > 0) {
			mobile = getUserName();
		}
		// If there is no saved user name, falls back to the raw field text, which then fails
		// `isMobileNO` because it contains asterisks.
		if(StringUtils.isEmpty(mobile)){
			mobile = input_phone_no_edit.getText().toString().trim();
		}


		if("".equals(mobile)){
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		}else if(!CheckTools.isMobileNO(mobile)){
			showMsg(getString(R.string.validate_err_phone));
		}else{
			// The countdown starts before the request is sent, so the button stays locked for the
			// full 120 s even if sending fails.
			cdt.start();
			input_captcha_edit.setText("");
			input_captcha_edit.requestFocus();
			sendRegistNum(mobile);
		}
	}


	/**
	 * 发送验证码短信
	 * @param mobile 手机号
	 */
	private void sendRegistNum(String mobile) {
		// The parameters and action code are wrapped by `HttpTools.getRequestJson` and posted as a
		// single form field named "content".
		Map<String, Object> map = new HashMap<String, Object>();
		String action =  "APP00000";
		map.put("num", mobile);
		map.put("template", "SMS_109740618");

		String os = "Android";
		String req_json = HttpTools.getRequestJson(map, action, os);
		Log.i("ReqJson" , req_json);

		FormBody.Builder builder = new FormBody.Builder().add("content", req_json);

		FormBody body = builder.build();

		Request request = new Request.Builder()
				.url("http://api.example/erp/app/api")
				.post(body)
				.build();

		// A new client is built for each request; the callback runs on an OkHttp worker thread, so
		// UI work goes through `runOnUiThread`.
		OkHttpClient okHttpClient = new OkHttpClient();

		Call call = okHttpClient.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure is only logged here; the user sees no message and the
				// countdown keeps running.
				String str = StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
				Log.i("login failed",str);
			}


			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// The reply carries a "header" object whose "succflag" is "1" on success;
					// otherwise its "errorMsg" is shown. JSON errors are only printed.
					JSONObject json = new JSONObject(response.body().string());
					Log.i("FUNLIST", json.toString());

					String jsonHead = json.getString("header");

					JSONObject objHead = new JSONObject(jsonHead);

					if(objHead.getString("succflag").equals("1")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cancelProgressDialog();
							}
						});

					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cancelProgressDialog();
								try {
									showMsg(objHead.getString("errorMsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}


	//--------------------------------------  获取验证码按钮的倒计时  -----------------------------------------
	CountDownTimer cdt = new CountDownTimer(1 * 120000, 1000) {

		public void onTick(long millisUntilFinished) {
			captcha_button.setClickable(false);
			captcha_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_style));
			captcha_button.setText(millisUntilFinished / 1000 + "秒");
		}

		public void onFinish() {
			captcha_button.setClickable(true);
			captcha_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
			captcha_button.setText(R.string.forget_get_captcha);
		}


	};

	//--------------------------------------  重置密码  --------------------------------------------

	private void forgetPwd() {

		// The checks run in order, and the first one that fails shows its message and stops, so an
		// empty field is reported before a format or match error.
		newPwd = input_password_edit.getText().toString().trim();
		String confirmPwd = confirm_password_edit.getText().toString().trim();
		mobile = input_phone_no_edit.getText().toString().trim();

		if(mobile.indexOf("*") > 0) {
			mobile = getUserName();
		}
		if(StringUtils.isEmpty(mobile)){
			mobile = input_phone_no_edit.getText().toString().trim();
		}

		// The code is sent exactly as typed and is checked only for being empty here.
		String code = input_captcha_edit.getText().toString().trim();
		if("".equals(newPwd)){
			showMsg(getString(R.string.password_can_not_be_empty));
		}else if("".equals(confirmPwd)){
			showMsg(getString(R.string.confirm_password_can_not_be_empty));
		}else if("".equals(mobile)){
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		}else if("".equals(code)){
			showMsg(getString(R.string.auth_code_cannot_be_empty));
		}else if( !CheckTools.isPassword(newPwd)){
			showMsg(getString(R.string.validate_err_password));
		}else if( !newPwd.equals(confirmPwd)){
			showMsg(getString(R.string.validate_null_confirm_password));
		}else if(!CheckTools.isMobileNO(mobile)){
			showMsg(getString(R.string.validate_err_phone));
		}else{
			// The dialog is closed by the failure and error paths below.
			showProgressDialog("正在重置密码");
			rePassword(newPwd, code, mobile);
		}
	}

//重置密码

	private void rePassword(String newpwd,String code,String mobile ) {
		// Sends the new password, SMS code and phone number under a different action code and
		// template from the send-code request.
		Map<String, Object> map = new HashMap<String, Object>();
		String action =  "APP00003";
		map.put("newpwd",newpwd);
		map.put("code", code);
		map.put("num", mobile);
		map.put("template", "SMS_109740615");

		String os = "Android";
		String req_json = HttpTools.getRequestJson(map, action, os);

		FormBody.Builder builder = new FormBody.Builder().add("content", req_json);

		FormBody body = builder.build();

		Request request = new Request.Builder()
				.url("http://api.example/erp/app/api")
				.post(body)
				.build();

		OkHttpClient okHttpClient = new OkHttpClient();

		Call call = okHttpClient.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Unlike the send-code request, a network failure here closes the progress dialog
				// and tells the user.
				String str = StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
				Log.i("login failed",str);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						showMsg("网络异常，重置密码失败");
					}
				});
			}


			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject json = new JSONObject(response.body().string());
					Log.i("FUNLIST", json.toString());

					String jsonHead = json.getString("header");

					JSONObject objHead = new JSONObject(jsonHead);

					if(objHead.getString("succflag").equals("1")){
						// The "data" string is read on the worker thread and handed to `getResult`
						// on the UI thread.
						String allData = json.getString("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getResult(allData);
							}
						});

					}else{
						// Called from the OkHttp thread, before switching to the UI thread to show
						// the server's message.
						cancelProgressDialog();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									showMsg(objHead.getString("errorMsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}


	/**
	 * 将网络请求返回的结果（JSON 字符串）加载到 RegisterResponse 对象中，存入 Application
	 * @param allData
	 */
	private void getResult(String allData) {
		// Deserializes the reply data with fastjson and stores the user base and detail on the
		// application object.
		RegisterResponse response = new RegisterResponse();

		response = JSON.parseObject(allData, RegisterResponse.class);

		getLibApplication().setUserBase(response.getUserbase());
		getLibApplication().setUserDetail(response.getUserdetail());
		// Action 29 is the code `callback` treats as a finished reset: it shows a message, may
		// save the password, and closes the screen.
		sendMessage(29, 0, null);
		getLibApplication().setLogin(true);
	}


	/**
	 * 将用户名和密码保存到 sqlite
	 */
	void savaConfig() {
		// Creates the USER_INFO table if it is missing, then inserts a row for `mobile` or updates
		// that row's password; any exception is logged and ignored.
		try {
			String passwordStr = newPwd;

			if (!new DatabaseHelper().tabIsExist(this, "USER_INFO")) {
				DatabaseOperate.CreateUserInfo(this);
			}

			if (!DatabaseOperate.hasUser(this, mobile)) {
				DatabaseOperate.insertUserInfo(this, "", mobile, passwordStr, "123456", 1, "true", "", 1);

			} else {
				DatabaseOperate.updateUserInfo(this, mobile, passwordStr, 1);
			}


		} catch (Exception e) {
			e.printStackTrace();
			Log.d("ModifyPasswordActivity", "savaConfig is exception :"+e.getMessage());
		}

	}
}
