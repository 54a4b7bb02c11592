/*
 * Base fragment that must live inside MainActivity, from which it borrows the cache and the login
 * state. Results come back through a Handler: sendMessage packs funId, errCode and a payload into
 * a Message, and handleMessage passes it to callbackHandler. callbackHandler closes the progress
 * dialog, hands the values to the subclass's callback, and shows a prompt for most nonzero error
 * codes. showProgressDialog sets isExecing to true, and the handler clears it once a message is
 * handled. The goActivity overloads add the putStrValue and putSerValue extras and can redirect to
 * LoginActivity when the caller reports no login.
 */
package com.solsarel.aj.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsarel.aj.MainActivity;
import com.solsarel.hysmartplus.activity.LoginActivity;
import com.solsarel.util.ACache;
import com.solsarel.util.DataDefine;
import com.solsarel.util.GlobalStatic;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected abstract void initView(View contextView);

	protected abstract int getReSourceViewId();

	public abstract void callback(int funId, int errCode, Object obj);

	protected Boolean isExecing = false;

	protected ACache aCache;

	/**
	 * 进度框
	 */
	protected ProgressDialog progressDialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handled messages run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			callbackHandler(msg);
			// Cleared after each handled message, undoing the true set by showProgressDialog.
			isExecing = false;
		}
	};

	public void logout() {
		// Sends funId 4 with errCode 0 and no payload, so it reaches callback like any other
		// result.
		sendMessage(4, 0, null);
	}

	public void sendMessage(int funId, int errCode, Object object) {
		// obtainMessage takes a pooled Message bound to this handler. what carries funId, and arg1
		// carries errCode.
		Message msg = handler.obtainMessage();
		msg.what = funId;
		msg.arg1 = errCode;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	public void showProgressDialog(CharSequence message) {
		showProgressDialog(message, false);
	}

	public void showProgressDialog(CharSequence message, boolean isCancel) {
		// A null message leaves the dialog untouched but still sets isExecing. A second call with
		// text updates the open dialog's message and cancelability instead of opening another
		// dialog.
		if (message != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "", message,
						false, isCancel);
			} else {
				progressDialog.setCancelable(isCancel);
				progressDialog.setMessage(message);
			}
		}
		synchronized (isExecing) {
			if (!isExecing) {
				isExecing = true;
			}
		}
	}

	protected void callbackHandler(Message msg) {
		synchronized (isExecing) {
			int funId = msg.what;
			int errCode = msg.arg1;
			Object object = msg.obj;
			// The dialog is closed and its field nulled before callback runs, so a callback that
			// calls showProgressDialog again gets a fresh dialog.
			cancelProgressDialog();
			callback(funId, errCode, object);
			// Zero means success and never prompts. -100, 3004 and -15 also stay silent: errCode
			// 3004 still reaches callback but shows nothing, while 500 shows the prompt after
			// callback returns.
			if (errCode != 0) {
				// 这些错误码不弹出提示
				if (errCode != -100
						&& errCode != 3004
						&& errCode != -15) {
					showMsgByErrCode(errCode);
				}
			}
		}
	}

	protected void showMsgByErrCode(int errCode) {
		DataDefine.showErrorPrompt(getActivity(), errCode);
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity. aCache is taken from that activity rather
		// than created here.
		activity = (MainActivity) getActivity();
		aCache = activity.aCache;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		// When the superclass supplies no view, the layout from getReSourceViewId is inflated with
		// attachToRoot false, so attaching it to the container is left to the fragment system.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {


			contentView_ = inflater.inflate(getReSourceViewId(),
					container, false);

		}
		// initView runs every time the view is created, so it cannot assume it is running for the
		// first time.
		initView(contentView_);
		return contentView_;
	}

	/**
	 * 显示的布局视图
	 */
	private View contentView_;
	protected MainActivity activity;

	public boolean isLogin() {
		return activity.getLibApplication().isLogin();
	}

	public String getUserName() {
		return GlobalStatic.getLoginUser(getActivity());
	}

	public void commonSendUnLogin(String msg, int handid, String uri,
			String name, String params,
			HashMap<String, Object> httpParams) {
		showProgressDialog(msg);

	}

	public void commonSend(String msg, int handid, String uri, String name,
			String params,
			HashMap<String, Object> httpParams) {
		showProgressDialog(msg);
		// Posts a message with the given handid and errCode 0 right after showing the dialog.
		// callback then receives (handid, 0, null), and the dialog closes.
		sendMessage(handid, 0, null);
	}

	public void updateUserAvatar(String action, byte[] data) {

	}

	public void showMsg(String msg) {
		DataDefine.showErrorPrompt(activity, msg);
	}

	public void goActivity(Class<?> cls) {
		goActivity(cls, null, null, 0);
	}

	public void goActivity(Class<?> cls, boolean isLogin) {

		// When isLogin is false, the requested class and any value are dropped, and LoginActivity
		// is started with no extras.
		if (isLogin) {
			goActivity(cls);
		} else {
			goActivity(LoginActivity.class);
		}
	}

	public void goActivity(Class<?> cls, String str, boolean isLogin) {

		if (isLogin) {
			goActivity(cls, str);
		} else {
			goActivity(LoginActivity.class);
		}
	}

	public void goActivity(Class<?> cls, Serializable value, boolean isLogin) {

		if (isLogin) {
			goActivity(cls, value);
		} else {
			goActivity(LoginActivity.class);
		}
	}

	public void goActivity(Class<?> cls, Serializable value) {
		goActivity(cls, null, value, 0);
	}

	public void goActivity(Class<?> cls, Serializable value, int requesetCode) {
		goActivity(cls, null, value, requesetCode);
	}

	public void goActivity(Class<?> cls, String value) {
		goActivity(cls, value, null, 0);
	}

	public void goActivity(Class<?> cls, String value, int requesetCode) {
		goActivity(cls, value, null, requesetCode);
	}

	public void goActivity(Class<?> cls, String strValue, Serializable serValue) {
		goActivity(cls, strValue, serValue, 0);
	}

	public void goActivity(Class<?> cls, String strValue, Serializable serValue,
			int requesetCode) {
		// The intent uses the host activity as its context, but startActivityForResult is called
		// on the fragment. A nonzero request code therefore returns its result to this fragment's
		// onActivityResult, while 0 means a plain start.
		Intent intent = new Intent(activity, cls);
		if (strValue != null) {
			intent.putExtra("putStrValue", strValue);
		}
		if (serValue != null) {
			intent.putExtra("putSerValue", serValue);
		}
		if (requesetCode == 0) {
			this.startActivity(intent);
		} else {
			startActivityForResult(intent, requesetCode);
		}
	}
}
