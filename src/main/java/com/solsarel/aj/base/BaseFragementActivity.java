/*
 * Fragment-hosting counterpart of the plain base activity. onCreate hides the title, registers
 * with AppManager, gets a cache and package info, lets setViewBefore run, inflates
 * getContentViewId and builds the share helper. It then runs initView and addEvent only when
 * loadScope returns true, otherwise goLogin. The goActivity overloads write the putStrValue and
 * putSerValue extras that getInActivityStrValue and getInActivitySerValue read back, and onDestroy
 * hands the activity back to AppManager.
 */
package com.solsarel.aj.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.ccw.abase.core.ACache;
import com.solsarel.aj.util.AppManager;
import com.solsarel.aj.util.DataDefine;

import java.io.Serializable;

import net.tsz.afinal.FinalFragmentActivity;

import tsou.share.UMShareUtil;

public abstract class BaseFragementActivity extends FinalFragmentActivity
		implements View.OnClickListener {

	public abstract boolean loadScope(Bundle savedInstanceState);// 返回false时跳转到goLogin()

	public abstract int getContentViewId();// 返回layout资源

	protected abstract void initView();// 初始化控件

	public abstract void addEvent();
	
	
	/**
	 * 在setContentView()之前调用
	 */
	public void setViewBefore() {
	};

	protected String TAG;
	protected ACache aCache;
	protected Context context;
	protected PackageInfo packageInfo;
	protected UMShareUtil mUMShareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TAG = this.getClass().getName();
		// Requested before super.onCreate and setContentView, since the window feature must be set
		// before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		aCache = ACache.get(this);

		packageInfo = getLibApplication().getPackageInfo();
		setViewBefore();
		setContentView(getContentViewId());

		context = this;
		mUMShareUtil = new UMShareUtil(this, "UMENG_APP_KEY_PLACEHOLDER");
		// A false result skips view setup and event wiring, leaving only the login-expired message
		// and finish.
		if (loadScope(savedInstanceState)) {
			initView();
			addEvent();
		} else {
			goLogin();

		}
	}

	/**
	 * Exposes the share helper so hosted fragments can reach it. It is null until onCreate has
	 * run.
	 */
	public UMShareUtil getUMShareUtil() {
		return mUMShareUtil;
	}

	/**
	 * 提示登录失效并关闭当前界面
	 */

	protected void goLogin() {

		showMsg(getString(R.string.loginExpired));
		finish();
	}

	public LibApplication getLibApplication() {
		// The result is cast to the LibApplication imported from the application package, so the
		// running Application must be that class.
		return (LibApplication) getApplication();
	}

	public void showMsg(String msg) {
		DataDefine.showErrorPrompt(this, msg);
	}

	protected void showMsgByErrCode(int errCode) {
		DataDefine.showErrorPrompt(this, errCode);
	}

	public void goActivity(Class<?> cls) {
		goActivity(cls, null, null, 0);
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
		// Extras are added only when non-null, under the same keys that the getInActivity getters
		// read.
		Intent intent = new Intent(this, cls);
		if (strValue != null) {
			intent.putExtra("putStrValue", strValue);
		}
		if (serValue != null) {
			intent.putExtra("putSerValue", serValue);
		}
		// Zero selects a plain start with no result. Any other value, for example 3, starts for a
		// result that arrives in onActivityResult with requestCode 3.
		if (requesetCode == 0) {
			this.startActivity(intent);
		} else {
			startActivityForResult(intent, requesetCode);
		}
	}

	public Serializable getInActivitySerValue() {
		return getIntent().getSerializableExtra("putSerValue");
	}

	public String getInActivityStrValue() {
		return getIntent().getStringExtra("putStrValue");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addActivity call made in onCreate, so AppManager stops tracking an instance
		// only after it is destroyed.
		AppManager.getAppManager().finishActivity(this);

	}
}
