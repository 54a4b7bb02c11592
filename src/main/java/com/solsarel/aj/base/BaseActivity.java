/*
 * Base activity that runs a fixed startup sequence for every subclass. It hides the title bar,
 * registers with AppManager, sets up a cache, share helper, image loader options and a confirm
 * dialog, inflates the layout from getContentViewId, and then calls loadScope. initView and
 * addEvent run only when loadScope returns true; otherwise goLogin shows the expired-login message
 * and finishes. The goActivity overloads and the getInActivity getters pass one string extra and
 * one Serializable extra between screens. A loading dialog is built lazily and shown and dismissed
 * around work.
 */
package com.solsarel.aj.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.dialog.AlertDialog;
import com.solsarel.util.ACache;
import com.solsarel.util.AppManager;
import com.solsarel.util.DataDefine;
import com.solsarel.utils.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;

import net.tsz.afinal.FinalActivity;

import tsou.share.UMShareUtil;

public abstract class BaseActivity extends FinalActivity implements View.OnClickListener {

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
		// The no-title feature must be requested before any content view is set, so it comes ahead
		// of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		aCache = ACache.get(this);

		packageInfo = getLibApplication().getPackageInfo();
		// The hook runs here so a subclass can change window settings before the layout is
		// inflated on the next line.
		setViewBefore();
		setContentView(getContentViewId());

		context = this;
		mUMShareUtil = new UMShareUtil(this, "UMENG_APP_KEY_PLACEHOLDER");

		// The ImageLoader is a shared singleton, and init is invoked on it each time any subclass
		// is created.
		imageLoader = ImageLoader.getInstance();
		// 创建默认配置的ImageLoader
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);
		// 初始化
		imageLoader.init(configuration);
		// Loading, empty-URI and failure states all show the same drawable. RGB_565 uses two bytes
		// per pixel instead of four, and the fade-in lasts 500 ms.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.icon_loader_err) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.icon_loader_err) // 显示为空时显示的图片
				.showImageOnFail(R.drawable.icon_loader_err) // 加载失败时显示的图片
				.cacheInMemory(true).cacheOnDisk(true) // cache on disk
				.displayer(new FadeInBitmapDisplayer(500))
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象

		// 确认对话框初始化
		alertDialog = new AlertDialog(this, R.style.CustomDialog);
		// A back press does not dismiss the confirm dialog, and its cancel button is hidden.
		alertDialog.setCancelable(false);
		alertDialog.setCancelButtonVisibility(View.GONE);
		// loadScope runs after the view and all helpers exist, so it may use them. A false result
		// skips initView and addEvent entirely.
		if (loadScope(savedInstanceState)) {
			initView();
			addEvent();

		} else {
			goLogin();
		}
	}

	/**
	 * 图片加载的
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/**
	 * 提示登录失效并关闭当前界面
	 */

	protected void goLogin() {

		// Shows the loginExpired string through the shared error prompt, then closes this screen.
		// No login screen is started here.
		showMsg(getString(R.string.loginExpired));
		finish();
	}

	public LibApplication getLibApplication() {
		// The cast holds only if the running Application is this LibApplication; otherwise a
		// ClassCastException is thrown.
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
		// The string goes under putStrValue and the Serializable under putSerValue, matching
		// getInActivityStrValue and getInActivitySerValue. Null values are not added.
		Intent intent = new Intent(this, cls);
		if (strValue != null) {
			intent.putExtra("putStrValue", strValue);
		}
		if (serValue != null) {
			intent.putExtra("putSerValue", serValue);
		}
		// A request code of 0 means a plain start with no result, so 0 cannot serve as a real
		// request code. For example, goActivity(cls, "id", 7) goes through startActivityForResult,
		// and the result comes back with code 7.
		if (requesetCode == 0) {
			this.startActivity(intent);
		} else {
			startActivityForResult(intent, requesetCode);
		}
	}

	public Serializable getInActivitySerValue() {
		// Returns null when the starting intent carried no putSerValue extra, for example when the
		// screen was opened with goActivity(cls) or goActivity(cls, "text").
		return getIntent().getSerializableExtra("putSerValue");
	}

	public String getInActivityStrValue() {
		return getIntent().getStringExtra("putStrValue");
	}
	
	

	public void doBack(View view) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls AppManager.finishActivity on this instance, pairing with the addActivity call in
		// onCreate.
		AppManager.getAppManager().finishActivity(this);

	}

	private Dialog progressDialogi;

	public void showProgressDialog() {
		try {
			// The loading dialog is built once on first use and reused by later calls. Any
			// exception from creating or showing it is printed and swallowed, so the caller
			// continues.
			if (progressDialogi == null) {
				progressDialogi = DialogUtil.createLoadingDialog(this);
			}
			progressDialogi.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		try {
			// Dismisses only a dialog that exists and is showing, so calling this before
			// showProgressDialog, or twice in a row, does nothing.
			if (progressDialogi != null && progressDialogi.isShowing()) {
				progressDialogi.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认对话框
	 */
	protected AlertDialog alertDialog;
	

	
	
}
