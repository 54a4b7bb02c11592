/*
 * Base for screens that do work and report back through a Handler. A subclass shows a progress
 * dialog and later calls sendMessage. handleMessage then dismisses the dialog, calls the abstract
 * callback with what, arg1 and obj, shows an error for unlisted arg1 codes, and clears isExecing.
 */
package com.solsarel.aj.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solsarel.aj.util.GlobalStatic;

public abstract class LibNewActivity extends BaseActivity {

	protected Boolean isExecing = false;

	protected ProgressDialog progressDialog;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			callbackHandler(msg);
			isExecing = false;

		}
	};

	protected void callbackHandler(Message msg) {
		synchronized (isExecing) {
			int what = msg.what;

			int arg1 = msg.arg1;

			Object obj = msg.obj;
			cancelProgressDialog();
			callback(what, arg1, obj);

			// arg1 0 and the three listed codes stay silent. For example, arg1 500 with what 2
			// calls showMsgByErrCode(500), while the same code with what 1015 shows nothing.
			switch (arg1) {
			// 正常结果
			case 0:
				break;
			case -100:
			case 3004:
			case -15:
				break;

			default:
				// what 为 1015 时不提示错误
				if (what != 1015) {
					showMsgByErrCode(arg1);
				}
				break;

			}
		}
	}

	public void sendMessage(int what, int arg1, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public void showProgressDialog(CharSequence message) {
		showProgressDialog(message, true);
	}

	public void showProgressDialog(CharSequence message, boolean Cancelable) {
		// This null check guards only the dialog lines. The busy flag below is set even when
		// message is null.
		if (message != null)
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(LibNewActivity.this, "",
						message, false, Cancelable);
			} else {
				progressDialog.setCancelable(Cancelable);
				progressDialog.setMessage(message);

			}

		synchronized (isExecing) {
			if (isExecing)
				return;
			isExecing = true;
		}
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}

	public abstract void callback(int what, int arg1, Object obj);

	public String getUserName() {
		return GlobalStatic.getLoginUser(LibNewActivity.this);
	}

	@Override
	public int getContentViewId() {
		return 0;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return false;
	}

	@Override
	protected void initView() {
	}

	@Override
	public void addEvent() {

	}

	@Override
	public void onClick(View v) {

	}
}
