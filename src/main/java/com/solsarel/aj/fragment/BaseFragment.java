/*
 * Serves as the base for screens hosted in the main activity: a subclass supplies a layout id and
 * view setup, and receives results through callback. Results are posted as messages to a Handler,
 * which closes any progress dialog, passes what, arg1 and obj to callback, shows an error prompt
 * for non-silent codes and clears the busy flag. onCreate must run before the helpers that use the
 * stored host activity and its cache. The class also re-authenticates a stored account over HTTP
 * and writes the returned user data into the application object, and it offers overloads that open
 * activities with optional extras.
 */
package com.solsarel.aj.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.ACache;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.response.RegisterResponse;
import com.solsarel.aj.util.DataDefine;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各个界面 Fragment 的基类
 *
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds at most one dialog at a time; null means none is shown, and cancelProgressDialog
	 * resets it so the next show creates a fresh one.
	 */
	protected ProgressDialog progressDialog;
	protected MainActivity activity;
	protected ACache aCache;
	/**
	 * Set true by showProgressDialog and back to false after each message the handler processes.
	 */
	protected Boolean isExecing = false;

	private View contentView_;

	/**
	 * 处理请求回调
	 * 
	 * @param what
	 * @param arg1
	 * @param obj
	 */
	public abstract void callback(int what, int arg1, Object obj);

	/**
	 * 登出
	 */
	public void logout() {

		// Posts what 4 with arg1 0, so callback receives it and no error prompt follows.
		sendMessage(4, 0, null);
	}

	/**
	 * 发送自定义消息
	 * 
	 * @param what
	 * @param arg1
	 * @param obj
	 */
	public void sendMessage(int what, int arg1, Object obj) {
		// Delivery happens later on the handler's thread, not inside this call.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public void showProgressDialog(CharSequence msg) {
		showProgressDialog(msg, false);
	}

	public void permissionDialogShow(String msg, final Context context, final LinearLayout ll_permissions_layout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On API 21 and above this opens the general settings screen; below that it opens
				// this app's details page, identified by its package URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", context.getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
				// The dialog is not cancelable, so this button is the only way out, and it also
				// hides the caller's permission hint layout.
				ll_permissions_layout.setVisibility(View.GONE);
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showProgressDialog(CharSequence msg, boolean canBack) {
		// A null message skips the dialog but still marks the fragment busy; an existing dialog is
		// updated in place instead of stacking a second one.
		if (msg != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "", msg, false, canBack);
			} else {
				progressDialog.setCancelable(canBack);
				progressDialog.setMessage(msg);
			}
		}
		// The early return comes after the dialog step, so a repeated call still updates the shown
		// message.
		synchronized (isExecing) {
			if (isExecing) {
				return;
			}
			isExecing = true;
		}
	}

	public LibApplication getLibApplication() {
		return (LibApplication) activity.getApplication();
	}

	/**
	 * 所有消息都通过此 Handler 交给 callbackHandler 处理
	 */

	Handler handler = new Handler() {
		// Runs on the looper that was current when the fragment was constructed, normally the main
		// thread; the busy flag is cleared only after callbackHandler returns.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			callbackHandler(msg);
			isExecing = false;

		}
	};

	/**
	 * 处理接口调取后的返回结果
	 * 
	 * @param msg
	 */
	protected void callbackHandler(Message msg) {
		synchronized (isExecing) {
			int what = msg.what;
			int arg1 = msg.arg1;
			Object obj = msg.obj;
			// The dialog is dismissed before callback runs, so callback can show a new one, and it
			// will be freshly created because the reference is now null.
			cancelProgressDialog();
			callback(what, arg1, obj);
			// 除成功和几个静默错误码外，弹出错误提示
			if (arg1 != 0 && arg1 != -100 && arg1 != 3004 && arg1 != -15) {
				// For example, arg1 3004 ends silently, while arg1 1 shows the prompt after
				// callback has already handled it.
				showMsgByErrCode(arg1);
			}
		}
	}

	/**
	 * 错误码弹出对话框
	 * 
	 * @param code
	 */
	protected void showMsgByErrCode(int code) {
		DataDefine.showErrorPrompt(getActivity(), code);
	}

	/**
	 * 结束进度条
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		aCache = activity.aCache;
		// If the network check fails, the login screen opens as soon as the fragment is created.
		if (!getLibApplication().checkNetWork()) {
			OpenLoginUI();
		}
	}

	public void login(){
		// A stored uid of 0 is treated as no saved account.
		if(GlobalStatic.getUid(activity)==0){
			OpenLoginUI();
		}else{
			//登录
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("num", GlobalStatic.getUserName(activity));
			builder.add("token", GlobalStatic.getToken(activity));
			FormBody body = builder.build();
			Request request = new Request.Builder().url("https://wx.backend.example/wxDev/auth/login")
					.post(body)
					.build();
			OkHttpClient client = new OkHttpClient();
			Call call = client.newCall(request);
			// The request runs asynchronously and its callbacks arrive on an OkHttp background
			// thread, so UI work is posted back with runOnUiThread.
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure is only logged; no message is sent, so callback is not
					// invoked.
					Log.i("login failed", (StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage()));
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						JSONObject data = new JSONObject(response.body().string());
						Log.i("FUNLIST", data.toString());
						// When success is true, the data string goes to getResult on the UI
						// thread; otherwise the login screen opens. A missing key throws
						// JSONException, which is caught and printed.
						if(data.getBoolean("success")==true){
							final String allData = data.getString("data");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getResult(allData);
								}
							});
						}else{
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									OpenLoginUI();
								}
							});
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	private void getResult(String data) {
		RegisterResponse response = new RegisterResponse();
		// The parsed object replaces the empty instance; its user base, user detail and getKhdm
		// value are then stored in the application, along with the login flag set to true.
		response = JSON.parseObject(data, RegisterResponse.class);

		((LibApplication) activity.getApplication())
				.setUserBase(response.getUserbase());
		((LibApplication) activity.getApplication())
				.setUserDetail(response.getUserdetail());
		((LibApplication) activity.getApplication())
				.setLogin(true);
		((LibApplication) activity.getApplication())
				.setKhdm(response.getKhdm());
	}
	private void OpenLoginUI() {
		Intent i = new Intent(activity, LoginActivity.class);
		startActivity(i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Fragment's default returns a view only when a layout id was passed to its constructor;
		// otherwise the layout from getReSourceViewId is inflated without attaching, because the
		// fragment manager adds it.
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ != null) {
		} else {
			int resource_id = getReSourceViewId();
			contentView_ = inflater.inflate(resource_id, container, false);

		}
		// This runs on every onCreateView, for example when the fragment returns from the back
		// stack, so initView must tolerate repeated calls.
		initView(contentView_);

		return contentView_;
	}

	/**
	 * 初始化各个控件
	 */
	protected abstract void initView(View view);

	/**
	 * 返回布局的id，一般为R.layout.**************
	 * 
	 */
	protected abstract int getReSourceViewId();

	public boolean isLogin() {
		return activity.getLibApplication().isLogin();
	}

	public String getUserName(){
		return GlobalStatic.getLoginUser(getActivity());
	}

	public void commonSendUnLogin(String str, final int msgcode, String aType, String object, String sql, HashMap<String, Object> values) {
		// Only shows the progress dialog; no message is posted, so the busy flag stays set until
		// some other message is handled.
		showProgressDialog(str);

	}

	public void commonSend(String str, final int msgcode, String aType, String object, String sql,
						   HashMap<String, Object> values) {
		showProgressDialog(str);
		// Posts msgcode with arg1 0 right away, so callback receives (msgcode, 0, null) and no
		// error prompt appears; the remaining arguments are not used.
		sendMessage(msgcode, 0, null);
	}

	public void showMsg(String msg) {
		DataDefine.showErrorPrompt(activity, msg);
	}

	public void goActivity(Class<?> cls){
		goActivity(cls,(String)null,(Serializable)null,0);
	}

	// 打开activity
	public void goActivity(Class<?> cls,boolean isLogin) {
		// When isLogin is false, the login screen opens instead of the requested class.
		if(isLogin){
			goActivity(cls);
		}else{
			goActivity(LoginActivity.class);
		}
	}

	public void goActivity(Class<?> cls, String str,boolean isLogin) {
		if(isLogin){
			goActivity(cls,str);
		}else{
			goActivity(LoginActivity.class);
		}
	}

	public void goActivity(Class<?> cls, Serializable obj,boolean isLogin) {
		if(isLogin){
			goActivity(cls,obj);
		}else{
			goActivity(LoginActivity.class);
		}
	}

	// 打开activity
	public void goActivity(Class<?> cls, Serializable ser) {
		goActivity(cls,(String)null,ser,0);
	}

	// 打开activity
	public void goActivity(Class<?> cls, Serializable ser,int reqId) {
		goActivity(cls,(String)null,ser,reqId);
	}

	// 打开activity
	public void goActivity(Class<?> cls, String str) {
		goActivity(cls,str,(Serializable)null,0);
	}

	// 打开activity
	public void goActivity(Class<?> cls, String str,int reqId) {
		goActivity(cls,str,(Serializable)null,reqId);
	}

	// 打开activity
	public void goActivity(Class<?> cls, String str, Serializable ser) {
		goActivity(cls,str,ser,0);
	}
	// 打开activity
	public void goActivity(Class<?> cls, String str, Serializable ser,int reqId) {
		// Extras use the keys putStrValue and putSerValue; a reqId of 0 starts the activity
		// normally, and any other value uses startActivityForResult so the result returns to this
		// fragment.
		Intent intent = new Intent(activity, cls);
		if(str!=null)
			intent.putExtra("putStrValue", str);
		if(ser!=null)
			intent.putExtra("putSerValue", ser);
		if(reqId==0)
			startActivity(intent);
		else {
			startActivityForResult(intent, reqId);
		}
	}

	/**
	 * Does nothing here; a subclass can override it.
	 */
	public void updateUserAvatar(String avatarUrl, byte[] bitmapArr){
	}

}
