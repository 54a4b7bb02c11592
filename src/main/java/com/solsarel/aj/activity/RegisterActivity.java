/*
 * Runs account sign-up: the screen gathers a phone number, name, password, password confirmation,
 * SMS code and an invite code that is never checked, validates them locally, then posts them as a
 * form over OkHttp. A separate button posts only the phone number to ask the server to text a
 * code. OkHttp callbacks run on a worker thread, so view updates are moved back with
 * runOnUiThread. After a successful sign-up, the returned user data goes to the application object
 * and the uid and token go to fields. callback then saves the login, writes the credentials to the
 * local USER_INFO table and opens the login screen.
 */
package com.solsarel.aj.activity;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.R;
import com.solsarel.aj.js.databaseoperate.DatabaseHelper;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.response.RegisterResponse;
import com.solsarel.aj.util.CheckTools;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LibNewActivity implements CompoundButton.OnCheckedChangeListener{
	/**头部父View**/
	private RelativeLayout head_layout;
	private ImageButton back_btn;
	private TextView title_text;
	/**手机号父View**/
	private RelativeLayout auth_code_layout;
	private EditText phone_no_edit, auth_code_edit,invite_code_edit,name;
	private Button auth_code_button;
	/**密码父View**/
	private RelativeLayout password_layout, confirm_password_layout;
	private EditText password_edit, confirm_password_edit;
	
	/**我已阅读并同意-用户协议**/
	private LinearLayout service_layout;
	private CheckBox service_checked;
	private TextView service_text, service_text2;
	/**注册按钮**/
	private Button register_button;
	
	/**服务器返回uid**/
	private long uid;
	/**服务器返回token**/
	private String token;
	/**
	 * register() sets these at submit time; savaConfig and callback read phone_no and password
	 * only after the server answers, so they hold the values as they were typed at submit.
	 */
	private String phone_no, password, confirm_password, auth_code,invite_code;
	
	@Override
	protected void initView() {
		// initWidget must run first because init writes to the views it looks up.
		initWidget();
		init();
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_register;
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		
		title_text = (TextView) findViewById(R.id.title_text);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		phone_no_edit = (EditText) findViewById(R.id.phone_no_edit);
		password_layout = (RelativeLayout) findViewById(R.id.password_layout);
		password_edit = (EditText) findViewById(R.id.password_edit);
		confirm_password_layout = (RelativeLayout) findViewById(R.id.confirm_password_layout);
		confirm_password_edit = (EditText) findViewById(R.id.confirm_password_edit);
		auth_code_layout = (RelativeLayout) findViewById(R.id.auth_code_layout);
		auth_code_button = (Button) findViewById(R.id.auth_code_button);
		auth_code_button.setOnClickListener(this);
		auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);
		invite_code_edit = (EditText)findViewById(R.id.invite_code_edit);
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
		// The box starts ticked, so the register button stays as the layout defines it until
		// onCheckedChanged changes it.
		service_checked.setChecked(true);
		
	}

	@Override
	public void addEvent() {
		service_checked.setOnCheckedChangeListener(this);
	}

	/**
	 * Unticking the agreement disables registration and dims the button background to alpha 128 of
	 * 255, about half; ticking it again restores full opacity.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if(checked){
			register_button.setEnabled(true);
			register_button.getBackground().setAlpha(255);
		}else{
			register_button.setEnabled(false);
			register_button.getBackground().setAlpha(128);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.auth_code_button:
			authCode();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.register_button:
			register();
			break;
		case R.id.service_text2:
			goActivity(TermOfServiceActivity.class);
			break;
		}
	}
	/**
	 * Checks the phone number in the same order register does, empty first and then format. The
	 * code field is then cleared and focused so the user types the newly sent code.
	 */
	private void authCode() {
		String phone_no = phone_no_edit.getText().toString().trim();
		if ("".equals(phone_no)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
			return;
		}
		if (!CheckTools.isMobileNO(phone_no)) {
			showMsg(getString(R.string.validate_err_phone));
			return;
		}
		showProgressDialog("正在向该手机发送验证码");
		auth_code_edit.setText("");
		auth_code_edit.requestFocus();
		sendRegistNum(phone_no);
	}
	
	/**
	 * Posts only the field num. The JSON reply carries a boolean success and, on failure, a
	 * message that is shown as a toast.
	 */
	private void sendRegistNum(String phone) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("num",phone);
		FormBody formBody = builder.build();
		Request request = new Request.Builder()
				.url("https://service.example/wxDev/auth/register/sms")
				.post(formBody)
				.build();
		
		final OkHttpClient client = new OkHttpClient();
		
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Transport errors such as timeouts close the progress dialog and are only logged.
				cancelProgressDialog();
				Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// getBoolean throws JSONException when success is absent; that case and an
					// unparseable body go to the outer catch.
					final JSONObject jsonobj = new JSONObject(response.body().string());
					Log.i("FUNLIST", jsonobj.toString());
					if(jsonobj.getBoolean("success")){
						//成功
						cancelProgressDialog();
					}else{
						//失败
						cancelProgressDialog();
						// Toasts must be shown on the UI thread, and this callback runs on an
						// OkHttp worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									MyToastUtil.toastShortShow(context,jsonobj.getString("message"));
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
	 * Checks stop at the first failure, so only one message shows. Empty checks come first (phone,
	 * name, password, confirmation, code), then phone format, password rules and finally a match
	 * between the two passwords. Example: an empty name with a malformed phone reports the empty
	 * name.
	 */
	private void register() {
		phone_no = phone_no_edit.getText().toString().trim();
		password = password_edit.getText().toString().trim();
		confirm_password = confirm_password_edit.getText().toString().trim();
		auth_code = auth_code_edit.getText().toString().trim();
		invite_code = invite_code_edit.getText().toString().trim();
		String name_txt = name.getText().toString().trim();
		if ("".equals(phone_no)) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
			return;
		}
		if ("".equals(name_txt)) {
			showMsg(getString(R.string.the_name_no_cannot_be_empty));
			return;
		}
		if ("".equals(password)) {
			showMsg(getString(R.string.password_can_not_be_empty));
			return;
		}
		if ("".equals(confirm_password)) {
			showMsg(getString(R.string.confirm_password_can_not_be_empty));
			return;
		}
		if ("".equals(auth_code)) {
			showMsg(getString(R.string.auth_code_cannot_be_empty));
			return;
		}
		if (!CheckTools.isMobileNO(phone_no)) {
			showMsg(getString(R.string.validate_err_phone));
			return;
		}
		if (!CheckTools.isPassword(password)) {
			showMsg(getString(R.string.validate_err_password));
			return;
		}
		if (!password.equals(confirm_password)) {
			showMsg(getString(R.string.validate_null_confirm_password));
			return;
		}
		showProgressDialog("正在注册");
		registBtn(phone_no,password,auth_code,invite_code,name_txt);
	}
	
	/**
	 * Form keys are code, inviter, name, num and pwd. An empty invite code is still sent, as an
	 * empty inviter value.
	 */
	private void registBtn(String phone_no,String password,String auth_code,String invite_code,String name){
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("code",auth_code);
		builder.add("inviter",invite_code);
		builder.add("name",name);
		builder.add("num",phone_no);
		builder.add("pwd",password);
		FormBody formBody = builder.build();
		Request request = new Request.Builder()
				.url("https://service.example/wxDev/auth/register")
				.post(formBody)
				.build();
		
		final OkHttpClient client = new OkHttpClient();
		
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				cancelProgressDialog();
				Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					final JSONObject jsonobj = new JSONObject(response.body().string());
					// the response carries the login token, so only the result flag is logged
					Log.i("FUNLIST", String.valueOf(jsonobj.optBoolean("success")));
					if(jsonobj.getBoolean("success")){
						//成功
						cancelProgressDialog();
						// getResult writes to the application object and calls sendMessage, so it
						// runs on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The data value is passed on as text, and getResult parses it
									// again into a RegisterResponse.
									getResult(jsonobj.getString("data"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}else{
						//失败
						cancelProgressDialog();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									showMsg(jsonobj.getString("message"));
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
	 * Parses the reply with fastjson, stores user base and detail on the application, and keeps
	 * uid and token for callback. It then raises message 5 with status 0, which callback's cbt 5
	 * branch handles as a finished registration.
	 */
	private void getResult(String json) {
		RegisterResponse relist = new RegisterResponse();
		relist = JSON.parseObject(json,RegisterResponse.class);
		getLibApplication().setUserBase(relist.getUserbase());
		getLibApplication().setUserDetail(relist.getUserdetail());
		
		uid = relist.getUserbase().getUid();
		token = relist.getToken();
		sendMessage(5, 0, null); 
	}

	/**
	 * Creates the USER_INFO table when it is absent. It then inserts a row for the phone number,
	 * or updates the existing one when hasUser finds it, so registering a number again updates
	 * rather than adds. callback starts it on a separate thread, and any exception is caught and
	 * logged.
	 */
	void savaConfig() {
		try {
			String password = this.password;
			
			DatabaseHelper databaseHelper = new DatabaseHelper();
			boolean tabBool = databaseHelper.tabIsExist(this, "USER_INFO");
			if (!tabBool) {
				DatabaseOperate.CreateUserInfo(this);
			}

			if (!DatabaseOperate.hasUser(this, phone_no)) {
				DatabaseOperate.insertUserInfo(this, "", phone_no, password,"123456", 1, "true", "", 1);
				
			} else {
				DatabaseOperate.updateUserInfo(this, phone_no, password, 1);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("sava", "savaConfig is exception :" + e.getMessage());
		}

	}
	
	/**
	 * Handles only request code 1007: result 1004 just closes this screen, while 1003 is passed
	 * back to this screen's caller before closing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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

	/**
	 * Two-minute countdown with one-second ticks. While it runs, the code button cannot be clicked
	 * and shows whole seconds left (45000 ms left shows 45). onFinish restores the clickable style
	 * and label, and callback starts the countdown for cbt 12.
	 */
	CountDownTimer cdt = new CountDownTimer(120000, 1000) {
		public void onTick(long millisUntilFinished) {
			auth_code_button.setClickable(false);
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_style));
			auth_code_button.setText(millisUntilFinished / 1000 + "秒");
		}

		public void onFinish() {
			auth_code_button.setClickable(true);
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
			auth_code_button.setText(R.string.register_get_auth_code);

		}
	};

	/**
	 * With status 0: cbt 5 completes sign-up, 12 starts the code countdown and 3 calls queryInfo.
	 * With any non-zero status, cbt 3 and 14 close the screen.
	 */
	@Override
	public void callback(int cbt, int status, Object obj) {
		
		if(status == 0){
			if(cbt == 5){
				// Saves the login with the uid and token that getResult stored, before the
				// database write thread starts and before the screen finishes.
				GlobalStatic.savaLoginUserConfig(RegisterActivity.this, phone_no, token, uid);
				new Thread(new Runnable() {
		
							@Override
							public void run() {
								savaConfig();
							}
						}).start();
				showMsg("注册成功");
		        goActivity(LoginActivity.class, null, null, 4);
		        finish();
			}
			
			if(cbt == 12){
				cdt.start();
			}
			
			if (cbt == 3){
				queryInfo();
			}
		}else{
			if (cbt == 3){
				finish();
			}
			if(cbt == 14){
				finish();
			}
		}
	}

	private void queryInfo() {
		
	}

}
