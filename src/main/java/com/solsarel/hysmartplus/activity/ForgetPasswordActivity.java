/*
 * Password-reset screen. The phone number comes from getUserName() when that is non-empty, shown
 * masked and locked; otherwise it comes from the edit field. The captcha button validates the
 * number, starts a two-minute countdown and posts an SMS code request. The confirm button
 * validates every field and posts the new password, code and number. On a success flag, getResult
 * stores the returned user data in the application object and sends message 29. callback then
 * handles funId 29 by saving the password locally and closing. The mobile and newPwd fields are
 * written by authCode and forgetPwd and read later by callback and savaConfig.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.hysmartplus.response.RegisterResponse;
import com.solsarel.model.response.Response;
import com.solsarel.util.CheckTools;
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

public class ForgetPasswordActivity extends LibNewActivity {

	//widget start
	private RelativeLayout head_layout;
	private TextView title_text, left_text, right_text;
	private RelativeLayout input_phone_no_layout, input_password_layout, confirm_password_layout, input_captcha_layout, input_captcha_edit_layout;
	private EditText input_phone_no_edit, input_password_edit, confirm_password_edit, input_captcha_edit;
	private Button captcha_button, confirm_button;
	//widget end

	private String mobile = "", newPwd = "";	//注册手机号，密码

	// define class start
	CountDownTimer cdt = new CountDownTimer(
			2*60 * 1000, 1000) {

		// Runs once a second for two minutes (2*60*1000 ms total, 1000 ms step) and shows whole
		// seconds left; for example, 119500 ms remaining shows "119秒" because of integer division.
		public void onTick(long millisUntilFinished) {
			captcha_button.setClickable(false);
			captcha_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_style));
			captcha_button.setText(millisUntilFinished / 1000 + "秒");

		}

		// Re-enables the button and restores its normal style and label once the two minutes end.
		public void onFinish() {
			captcha_button.setClickable(true);
			captcha_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
			captcha_button.setText(R.string.forget_get_captcha);
		}
	};
	// define class end

	private void initWidget() {
		// Only left_text, captcha_button and confirm_button get listeners, and they match the
		// three ids that onClick switches on.
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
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

	@Override
	public int getContentViewId() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initView() {
		initWidget();
		title_text.setText(R.string.forget);
		
		
		
		// For a stored name, characters at indices 3 to 7 become five asterisks; for example,
		// "13812345678" becomes "138*****678".
		StringBuilder sb=new StringBuilder(getUserName());
		if(!StringUtils.isEmpty(sb.toString())){
			sb.replace(3, 8, "*****");
			input_phone_no_edit.setText(sb);
			input_phone_no_edit.setSelection(input_phone_no_edit.getText().length());
			// The field is locked because it now holds masked text; authCode and forgetPwd read
			// getUserName() instead of this field whenever it is non-empty.
			input_phone_no_edit.setEnabled(false);
			input_phone_no_edit.setFocusableInTouchMode(false);
		}else{
			// With no stored user name, the user must type the number, and both request methods
			// then read it from this field.
			input_phone_no_edit.setEnabled(true);
			input_phone_no_edit.setFocusableInTouchMode(true);
		}

	}

	@Override
	public void addEvent() {
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_text:
				finish();
				break;
			case R.id.confirm_button:
				forgetPwd();
				break;
			case R.id.captcha_button:
				authCode();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取认证码
	 */
	private void authCode() {
		// The stored user name takes precedence; the field text is trimmed and used only when
		// getUserName() is empty.
		mobile = StringUtils.isEmpty(getUserName()) ? input_phone_no_edit.getText().toString().trim() : getUserName();
		if ("".equals(mobile)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		} else if (!CheckTools.isMobileNO(mobile)) {
			showMsg(getString(R.string.validate_err_phone));
		} else {
			// The countdown starts before the request is sent, so the button is disabled even if
			// the request later fails.
			cdt.start();
			input_captcha_edit.setText("");
			input_captcha_edit.requestFocus();
			sendRegistNum(mobile);
		}
	}

	private void sendRegistNum(String mobile) {
		// The map holds the number and an SMS template key; HttpTools.getRequestJson wraps it with
		// a function code and platform, and the result is posted as the single form field
		// "content".
		Map<String, Object> data = new HashMap();
		data.put("num", mobile);
		data.put("template", "SMS_109740618");
		String requestData = HttpTools.getRequestJson(data, "APP00000", "Android");
		Log.i("ReqJson",requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http=new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://erp-api.example/erp/app/api",params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body only dismisses the dialog; otherwise the header's succflag
				// decides, with 1 meaning success and any other value toasting the server's
				// errorMsg.
				if (!StringUtils.isEmpty(responseInfo.result)) {
					Response<Object> response=new Response<Object>();
					Log.i("requstSuc,reply: ", responseInfo.result);
					// fastjson parses into the raw Response class, replacing the instance created
					// just above.
					response = JSON.parseObject(responseInfo.result, Response.class);
					if (response.getHeader().getSuccflag() == 1) {
						cancelProgressDialog();
					}else{
						cancelProgressDialog();
						MyToastUtil.toastShortShow(ForgetPasswordActivity.this.context, response.getHeader().getErrorMsg());
					}
				}else{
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
	 * 重置密码
	 * */
	private void forgetPwd() {
		// Checks run in a fixed order: empty password, empty confirmation, empty phone, empty
		// code, password rule, match, phone format. Only the first failure is shown and no request
		// is sent.
		newPwd = input_password_edit.getText().toString().trim();
		String confirmNewPwd = confirm_password_edit.getText().toString()
				.trim();
		mobile = StringUtils.isEmpty(getUserName()) ? input_phone_no_edit.getText().toString().trim() : getUserName();
		String authCode = input_captcha_edit.getText().toString().trim();
		if ("".equals(newPwd)) {
			showMsg(getString(R.string.password_can_not_be_empty));
		} else if ("".equals(confirmNewPwd)) {
			showMsg(getString(R.string.confirm_password_can_not_be_empty));
		} else if ("".equals(mobile)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		} else if ("".equals(authCode)) {
			showMsg(getString(R.string.auth_code_cannot_be_empty));
		} else if (!CheckTools.isPassword(newPwd)) {
			showMsg(getString(R.string.validate_err_password));
		} else if (!newPwd.equals(confirmNewPwd)) {
			showMsg(getString(R.string.validate_null_confirm_password));
		} else if (!CheckTools.isMobileNO(mobile)) {
			showMsg(getString(R.string.validate_err_phone));
		} else {
			// This is the only place that shows the progress dialog; the reset callbacks dismiss
			// it on the empty, error and failure paths.
			showProgressDialog("正在重置密码");
			rePassword(newPwd, authCode, mobile);
		}
	}



	/**
	 * 重置密码
	 */
	private void rePassword(String newpwd, String code, String num){
		// Same envelope as the SMS request, but with a different function code, and carrying the
		// new password and received code along with the number.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("newpwd", newpwd);
		data.put("code", code);
		data.put("num", num);
		data.put("template", "SMS_109740615");
		String requestData = HttpTools.getRequestJson(data, "APP00003", "Android");
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://erp-api.example/erp/app/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!StringUtils.isEmpty(responseInfo.result)) {
					Response<Object> response = new Response<Object>();
					Log.i("requstSuc,reply: ", responseInfo.result);
					response = JSON.parseObject(responseInfo.result, Response.class);
					if (response.getHeader().getSuccflag() == 1) {
						// The data part is serialised back to JSON so getResult can parse it again
						// as a RegisterResponse.
						getResult(JSON.toJSONString(response.getData()));
					}else{
						cancelProgressDialog();
						MyToastUtil.toastShortShow(ForgetPasswordActivity.this.context, response.getHeader().getErrorMsg());
					}

				}else{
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

	/**
	 * Stores userbase and userdetail in the application object, posts message 29 with error code 0
	 * and marks the session as logged in.
	 */
	private void getResult(String jsonString) {
		RegisterResponse registerResponse = new RegisterResponse();
		registerResponse = JSON.parseObject(jsonString, RegisterResponse.class);

		getLibApplication().setUserBase(registerResponse.getUserbase()); // 保存userbase
		getLibApplication().setUserDetail(registerResponse.getUserdetail());

		sendMessage(29, 0, null);
		getLibApplication().setLogin(true);
	}
	@Override
	public void callback(int funId, int errCode, Object object) {
      	// Only error code 0 is acted on; funId 29 ends a reset and funId 12 restarts the captcha
      	// countdown.
      	if(errCode == 0){
			if(funId == 29){
				showMsg("重置成功,即将为你返回登录界面");
				// When a stored name exists, mobile was taken from it and this is true; when it
				// was typed, getUserName() is empty and the validated mobile is not, so only a
				// stored account gets its local record updated.
				if(getUserName().equals(mobile)) {
					savaConfig();
				}
				finish();

			}
			if(funId == 12){
				cdt.start();
			}

      	}

	}

	/**
	 * Ensures the USER_INFO table exists, then inserts a row for mobile or updates the existing
	 * one with newPwd and flag 1. Any exception is logged and swallowed, so callback still reaches
	 * finish().
	 */
	void savaConfig() {
		try {
			String pw = newPwd;
			int flag = 1; //登录成功

			DatabaseHelper db = new DatabaseHelper();
			if (!db.tabIsExist(this,"USER_INFO")){
				DatabaseOperate.CreateUserInfo(this);
			}
			if (!DatabaseOperate.hasUser(this,mobile)) {
				// A new row gets fixed values in the columns other than number, password and flag.
				DatabaseOperate.insertUserInfo(this,"",mobile,pw,"123456",flag,"true","",1);
            } else {
				DatabaseOperate.updateUserInfo(this,mobile,pw,flag);
			}

		} catch (Exception ex)  {
			ex.printStackTrace();
			Log.d("ModifyPasswordActivity", "savaConfig is exception :"+ex.getMessage());
		}
	}

}
