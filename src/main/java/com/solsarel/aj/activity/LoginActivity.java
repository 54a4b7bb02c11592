/*
 * Runs the login screen, where a phone number is submitted with either a password or an SMS
 * verification code. onResume fills the number from getUserName and the matching saved password
 * from the local USER_INFO table. The chanceLogin link switches which input row is shown and keeps
 * dlinfo in step with its label; login() reads dlinfo to choose between the pwd and code request
 * fields. Both requests post a JSON "content" body to one endpoint. A successful login reply is
 * parsed in getResult, stored on the application object, and passed through sendMessage(3) to
 * callback, which saves the session, writes the user row on a background thread and closes the
 * screen.
 */
package com.solsarel.aj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.response.RegisterResponse;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.util.CheckTools;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.js.databaseoperate.DatabaseHelper;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled"})
public class LoginActivity extends LibNewActivity
{
	private TextView title_text;
	private TextView left_text;
	private TextView right_text;
	private TextView register_text;
	private TextView forget_password_text;
	private ImageView logo_img;
	private RelativeLayout head_layout;
	private RelativeLayout bottom_layout;
	private EditText auth_code_edit;
	private EditText user_name_edit;
	private RelativeLayout user_layout;
	private RelativeLayout password_layout;
	private TextView chanceLogin;
	private EditText password_edit;
	private LinearLayout remember_layout;
	private CheckBox remember_checked;
	private TextView remember_text;
	private Button login_button;
	private RelativeLayout or_layout;
	private TextView or_text;
	private View left_line;
	private View right_line;
	private LinearLayout other_login_layout;
	private TextView other_login_text;
	private LinearLayout wechat_layout;
	private ImageView wechat_img;
	private TextView wechat_text;
	private Button auth_code_button;
	private RelativeLayout auth_code_layout;
	private String userName;
	private String password;
	private String token;
	private long uid;

	// Holds chanceLogin's current label, which names the mode you would switch to: "验证码登录" means
	// the password row is showing. login() therefore treats that value as password mode and any
	// other value as code mode.
	private String dlinfo;// 判断当前编辑框属于验证码还是密码

	// Tags the RegisterActivity launch so onActivityResult can recognise its reply.
	private int requestCode = 1001;

	public static boolean doLogin = false;
	// Username-to-password map from the local table, reloaded on every getPassword call.
	private HashMap<String, String> userMapList;
	// Two-minute countdown that ticks every second and locks the get-code button while showing the
	// seconds left, e.g. 119500 ms left gives 119500 / 1000 = 119, shown as "119秒". authCode
	// starts it, and onFinish restores the button's click, background and label.
	CountDownTimer cdt = new CountDownTimer(2*60 * 1000, 1000)
	{
		public void onTick(long millisUntilFinished)
		{
			auth_code_button.setClickable(false);// 防止重复点击
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click_style));
			auth_code_button.setText((millisUntilFinished / 1000) + "秒");
		}

		public void onFinish()
		{
			auth_code_button.setClickable(true);// 重新获得点击
			auth_code_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style));
			auth_code_button.setText(R.string.register_get_auth_code);
		}
	};

	@Override
	public int getContentViewId()
	{
		return R.layout.activity_login;
	}

	@Override
	protected void initView()
	{
		initWidget();
		title_text.setText(R.string.login);
		// Password mode is the starting state: the code row is hidden, the password row is shown,
		// and dlinfo is seeded from the label so login() works before any toggle.
		auth_code_layout.setVisibility(View.GONE);
		password_layout.setVisibility(View.VISIBLE);
		chanceLogin.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		dlinfo = chanceLogin.getText().toString();
	}

	private void initWidget()
	{
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setVisibility(View.GONE);
		right_text = (TextView) findViewById(R.id.right_text);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		forget_password_text = (TextView) findViewById(R.id.forget_password_text);
		forget_password_text.setOnClickListener(this);
		register_text = (TextView) findViewById(R.id.register_text);
		register_text.setOnClickListener(this);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);
		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		user_layout = (RelativeLayout) findViewById(R.id.user_layout);
		password_layout = (RelativeLayout) findViewById(R.id.password_layout);
		chanceLogin = (TextView) findViewById(R.id.chanceLogin);
		chanceLogin.setOnClickListener(this);

		password_edit = (EditText) findViewById(R.id.password_edit);
		remember_layout = (LinearLayout) findViewById(R.id.remember_layout);
		remember_checked = (CheckBox) findViewById(R.id.remember_checked);
		remember_text = (TextView) findViewById(R.id.remember_text);
		remember_text.setOnClickListener(this);

		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		or_layout = (RelativeLayout) findViewById(R.id.or_layout);
		or_text = (TextView) findViewById(R.id.or_text);
		left_line = findViewById(R.id.left_line);
		right_line = findViewById(R.id.right_line);
		other_login_text = (TextView) findViewById(R.id.other_login_text);
		other_login_layout = (LinearLayout) findViewById(R.id.other_login_layout);
		auth_code_button = (Button) findViewById(R.id.auth_code_button);
		auth_code_button.setOnClickListener(this);
		wechat_layout = (LinearLayout) findViewById(R.id.wechat_layout);
		wechat_layout.setOnClickListener(this);
		wechat_img = (ImageView) findViewById(R.id.wechat_img);
		wechat_text = (TextView) findViewById(R.id.wechat_text);
		auth_code_layout = (RelativeLayout) findViewById(R.id.auth_code_layout);
	}

	public void addEvent()
	{

	}

	protected void onResume()
	{
		super.onResume();
		String dUser = getUserName();
		String dPassword = getPassword(dUser);
		// A missing or empty saved password leaves the box blank and unticks remember; any saved
		// password ticks it.
		if(dPassword == null || "".equals(dPassword))
		{
			dPassword = "";
			remember_checked.setChecked(false);
		}else{
			remember_checked.setChecked(true);
		}
		user_name_edit.setText(dUser);
		password_edit.setText(dPassword);

		// Puts the cursor at the end of each prefilled text.
		user_name_edit.setSelection(user_name_edit.getText().toString().length());
		password_edit.setSelection(password_edit.getText().toString().length());
		
	}
	// Creates USER_INFO first if it is absent so the lookup can run on a fresh install. Returns
	// the saved password for name, or "" when the map is null or has no such key.
	private String getPassword(String name)
	{
		boolean isExist = new DatabaseHelper().tabIsExist(this, "USER_INFO");
		if(!isExist)
		{
			DatabaseOperate.CreateUserInfo(this);
		}
		userMapList = DatabaseOperate.getUserMapItems(this);
		if(userMapList != null)
		{
			if(userMapList.containsKey(name))
			{
				return userMapList.get(name);
			}else{
				return "";
			}
		}else{
			return "";
		}
	}
	/** 点击监听 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.auth_code_button:
				authCode();
				break;
			case R.id.chanceLogin:
				// Re-reads the label instead of trusting dlinfo, then flips the label, dlinfo and
				// the visible row together. Tapping in password mode shows the code row and
				// relabels the link "密码登录"; tapping again restores password mode.
				dlinfo = chanceLogin.getText().toString();
				if(dlinfo.equals("验证码登录"))
				{
					chanceLogin.setText("密码登录");
					dlinfo = "密码登录";
					auth_code_layout.setVisibility(View.VISIBLE);
					password_layout.setVisibility(View.GONE);
				}
				else
				{
					chanceLogin.setText("验证码登录");
					dlinfo = "验证码登录";
					auth_code_layout.setVisibility(View.GONE);
					password_layout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.remember_text:
				// Tapping the text toggles the checkbox, so the label acts as part of it.
				if(remember_checked.isChecked())
				{
					remember_checked.setChecked(false);
				}
				else
				{
					remember_checked.setChecked(true);
				}
				break;
			case R.id.login_button:
				login();
				break;
			case R.id.forget_password_text:
			{
				goActivity(ForgetPasswordActivity.class);
			}
			break;
			case R.id.register_text:
			{
				// Opens registration, then finishes this screen; the overridden finish() reports
				// RESULT_OK to whoever started login.
				goActivity(RegisterActivity.class, null, null, requestCode);
				finish();
			}
			break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back ends the whole process with System.exit(0) instead of only closing the screen;
		// every other key goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.exit(0);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void authCode()
	{
		// Empty input and numbers rejected by CheckTools.isMobileNO each show their own message.
		// Otherwise the countdown starts and the code box is cleared before the request is sent,
		// so the countdown runs even if sending then fails.
		String mobile_no_str = user_name_edit.getText().toString().trim();
		if("".equals(mobile_no_str))
		{
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
		}
		else if(!CheckTools.isMobileNO(mobile_no_str))
		{
			showMsg(getString(R.string.validate_err_phone));
		}
		else
		{
			showProgressDialog("正在向该手机发送验证码");
			cdt.start();
			// 清空验证码编辑框,获得焦点
			auth_code_edit.setText("");
			auth_code_edit.requestFocus();
			sendRegistNum(mobile_no_str);
		}
	}

	// Puts the number and a template into a map, wraps it with HttpTools.getRequestJson and posts
	// it as the "content" form field. In onSuccess, every path cancels the progress dialog. Only a
	// header whose succflag is not 1 shows the server's errorMsg, and a network failure shows the
	// not_network toast.
	private void sendRegistNum(String num)
	{
		// Body的业务数据JSON
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// 业务数据
		requestMap.put("num", num); // 手机号码
		requestMap.put("template", "SMS_109740618"); // 发送验证码模板
		// 将请求实体转成Json字符串
		String requestJson = HttpTools.getRequestJson(requestMap, "APP00000", "Android");
		Log.i("ReqJson", requestJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestJson);
		AHttp request = new AHttp();
		request.send(HttpRequest.HttpMethod.POST, "http://www.erp-host.example/erp/app/api", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{

				if(!StringUtils.isEmpty(responseInfo.result))
				{
					Response response = new Response();
					Log.i("requstSuc,reply: ", responseInfo.result);
					response = JSON.parseObject(responseInfo.result, Response.class);
					// succflag 1 means the code was sent, so dropping the progress dialog is all
					// that remains.
					if(response.getHeader().getSuccflag() == 1)
					{
                        cancelProgressDialog();
					}
					else
					{
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
					}
				}
				else
				{
					cancelProgressDialog();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				cancelProgressDialog();
				Log.i("requstErr,reply: ", msg);
				com.ccw.abase.kit.common.T.ShortToast(getString(R.string.not_network));
			}
		});
	}

	private void login()
	{
		// Name and password are trimmed before the checks and before they go into the request.
		userName = user_name_edit.getText().toString().trim();
		password = password_edit.getText().toString().trim();
		String mes = "";// 验证码登陆时输入的验证码

		if("".equals(userName))
		{
			showMsg("手机号码不能为空！");
		}
		else
		{
			if(dlinfo.equals("验证码登录"))// 非验证码登陆时（密码登陆）
			{
				if("".equals(password))
				{
					showMsg("密码不能为空！");
					return;
				}
			}
			else
			// 如果是验证码登陆，验证码为空在客户端检查
			{
				// The code is read without trimming, unlike name and password, so only a truly
				// empty box is refused here.
				mes = auth_code_edit.getText().toString();
				if("".equals(mes))
				{
					showMsg("验证码不能为空！");
					return;
				}
			}
			showProgressDialog("正在登录");
			// Body的业务数据JSON
			Map<String, Object> requestMap = new HashMap<String, Object>();	
			requestMap.put("num", userName); // 手机号码
			requestMap.put("template", "SMS_109740618"); // 发送验证码模板
			// The request always carries num and template, then exactly one of pwd (password mode)
			// or code (code mode).
			if(dlinfo.equals("验证码登录"))
			{
				requestMap.put("pwd", password);
			}
			else
			{
				requestMap.put("code", mes);
			}
			// 将请求实体转成Json字符串
			String requestJson = HttpTools.getRequestJson(requestMap, "APP00005", "Android");
			RequestParams params = new RequestParams();
			params.addBodyParameter("content", requestJson);
			AHttp request = new AHttp();
			request.send(HttpRequest.HttpMethod.POST, "http://www.erp-host.example/erp/app/api", params, new RequestCallBack<String>()
			{
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					if(!StringUtils.isEmpty(responseInfo.result))
					{
						Response response = new Response();
						response = JSON.parseObject(responseInfo.result, Response.class);
						// When succflag is 1, the data section is turned back into a JSON string
						// so getResult can parse it as a RegisterResponse.
						if(response.getHeader().getSuccflag() == 1)
						{
							getResult(JSON.toJSONString(response.getData()));
						}
						else
						{
							cancelProgressDialog();
							MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
						}
					}
					else
					{
						cancelProgressDialog();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					// A network failure only logs and drops the progress dialog; no message
					// reaches the user.
					Log.i("requstError,reply: ", msg);
					cancelProgressDialog();
				}
			});
		}
	}

	// Every finish of this screen, including after login and when leaving for registration,
	// returns RESULT_OK with an empty Intent.
	public void finish()
	{
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		super.finish();
	}

	// Called on the worker thread started by callback. It makes sure USER_INFO exists, then
	// inserts a row for a new userName or updates the existing row with the current password and
	// flag 1. Exceptions are logged and swallowed, so a storage error cannot undo a login that has
	// already completed.
	void savaConfig()
	{
		try
		{
			String pwucinfo = password;
			int oktk = 1;

			boolean isExist = new DatabaseHelper().tabIsExist(this, "USER_INFO");
			if(!isExist)
			{
				DatabaseOperate.CreateUserInfo(this);
			}
			boolean hasUser = DatabaseOperate.hasUser(this, userName);
			if(!hasUser)
			{
				DatabaseOperate.insertUserInfo(this, "", userName, pwucinfo, "123456", oktk, "true", "", 1);
			}
			else
			{
				DatabaseOperate.updateUserInfo(this, userName, pwucinfo, oktk);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("sava", "savaConfig is exception :" + ex.getMessage());
		}
	}

	// Keeps uid and token in fields for callback, and publishes the user base, user detail, khdm
	// and the logged-in flag on the application object. Message 3 then routes control to callback.
	private void getResult(String str)
	{
		RegisterResponse back = new RegisterResponse();
		back = JSON.parseObject(str, RegisterResponse.class);
		uid = back.getUserbase().getUid();
		token = back.getToken();
		getLibApplication().setUserBase(back.getUserbase());
		getLibApplication().setUserDetail(back.getUserdetail());
		getLibApplication().setLogin(true);
		getLibApplication().setKhdm(back.getKhdm());
		// 登录成功，交由 callback 处理
		sendMessage(3, 0, null);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply tagged 1001 whose result code is 1003 marks the user logged in and closes
		// this screen.
		if(requestCode == this.requestCode)
		{
			if(resultCode == 1003)
			{
				getLibApplication().setLogin(true);
				finish();
			}
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState)
	{
		return true;
	}

	@Override
	public void callback(int funId, int errCode, Object object)
	{
		// Only errCode 0 with funId 3 is acted on. The login config (name, token, uid) is saved
		// right away, while the database write runs off the UI thread. MainActivity is opened only
		// when this screen is the task root, meaning nothing is behind it, before this screen
		// finishes.
		if(errCode == 0)
		{
			switch(funId)
			{
				case 3:
				{
					GlobalStatic.savaLoginUserConfig(this, userName, token, uid);
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							savaConfig();
						}
					}).start();
					if(isTaskRoot())
					{
						goActivity(MainActivity.class);
					}
					finish();
				}
				break;
			}
		}
	}
}
