/*
 * Base screen for the app. On creation it hides the title bar, registers the screen with
 * AppManager and inflates the layout the subclass names. It also prepares a cache, an image loader
 * with shared display options and a non-cancelable alert dialog. loadScope then decides whether
 * the subclass builds its views or goLogin closes the screen. goActivity and the getInActivity
 * getters pass one string and one serializable value between screens under fixed extra keys, and
 * one tracked progress dialog keeps repeated show calls from stacking.
 */
package com.solsarel.aj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.ccw.abase.core.ACache;
import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.dialog.AlertDialog;
import com.solsarel.aj.util.AppManager;
import com.solsarel.aj.util.DataDefine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;

public abstract class BaseActivity extends BaseHWActivity implements View.OnClickListener {

    protected Context context;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    public ACache aCache;
    protected PackageInfo packageInfo;
    private ProgressDialog mDialog;
    /**
     * 标记Activity
     */
    protected String TAG;

    private Dialog progressDialogi;
    /**
     * 提示dialog的
     */
    protected AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG=getClass().getName();
        // Requesting the no-title feature must happen before any content is set, so it runs ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The parent computes the screen scale factors here, so they exist before the layout is
        // inflated and subclasses look up views.
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        packageInfo = getLibApplication().getPackageInfo();
        // Hook that runs before the layout is inflated; the context field is still unassigned at
        // this point, so an override cannot rely on it.
        setViewBefore();
        setContentView(getContentViewId());
        context = this;

        // 获取缓存实例
        aCache = ACache.get(BaseActivity.this);
        // 错误、空、加载图片处理
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Images shown with these options use the same error drawable while loading, for empty
        // URIs and on failure, are cached in memory and on disk, fade in over 500 ms and decode as
        // RGB_565.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.icon_loader_err)
                .showImageForEmptyUri(R.drawable.icon_loader_err)
                .showImageOnFail(R.drawable.icon_loader_err).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(500))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        alertDialog = new AlertDialog(BaseActivity.this, R.style.CustomDialog);
        alertDialog.setCancelable(false);
        alertDialog.setCancelButtonVisibility(View.GONE);
        // When loadScope returns true, views are built and then listeners are added, in that
        // order; when it returns false, both are skipped and goLogin runs instead.
        if (loadScope(savedInstanceState)) {
            initView();
            addEvent();
        } else {
            goLogin(); // 用户身份验证
        }
    }

    protected abstract void initView();

    public abstract void addEvent();

    /**
     * Default reaction to a missing scope: show the expiry message and close this screen;
     * subclasses may override it.
     */
    protected void goLogin(){
        showMsg(getString(R.string.loginExpired));
        finish();
    }

    public void setViewBefore() {
    }

    public LibApplication getLibApplication() {
        return (LibApplication) getApplication();
    }

    public void showMsg(String msg) {
        DataDefine.showErrorPrompt(BaseActivity.this,msg);
    }

    /**
     * 显示错误提示
     */
    protected void showMsgByErrCode(int errCode){
        DataDefine.showErrorPrompt(BaseActivity.this, errCode);
    }
    /**
     * 加载scope值，有则返回true，没有则返回false
     */
    public abstract boolean loadScope(Bundle savedInstanceState);

    public void goActivity(Class<?> targetActivity){
        goActivity(targetActivity,null,null,0);
    }
    public void goActivity(Class<?> targetActivity, Serializable putSerValue){
        goActivity(targetActivity,null,putSerValue,0);
    }
    public void goActivity(Class<?> targetActivity, Serializable putSerValue,int requestCode){
        goActivity(targetActivity,null,putSerValue,requestCode);
    }
    public void goActivity(Class<?> targetActivity, String putStrValue){
        goActivity(targetActivity,putStrValue,null,0);
    }
    public void goActivity(Class<?> targetActivity, String putStrValue,int requestCode){
        goActivity(targetActivity,putStrValue,null,requestCode);
    }
    public void goActivity(Class<?> targetActivity, String putStrValue, Serializable putSerValue){
        goActivity(targetActivity,putStrValue,putSerValue,0);
    }
    /**
     * Activity 跳转
     */
    public void goActivity(Class<?> targetActivity, String putStrValue, Serializable putSerValue,int requestCode) {
        // Every overload ends here. Each non-null value is stored under its fixed key and read
        // back by getInActivityStrValue or getInActivitySerValue; a requestCode of 0 starts the
        // screen plainly, while any other value, e.g. 5, starts it for a result returned with that
        // code.
        Intent intent = new Intent(BaseActivity.this, targetActivity);
        if (putStrValue!=null)
            intent.putExtra("putStrValue", putStrValue);
        if (putSerValue!=null)
            intent.putExtra("putSerValue", putSerValue);
        if (requestCode==0)
            startActivity(intent);
        else
            startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a non-cancelable notice whose only button opens settings and then hides the given
     * overlay.
     */
    public void permissionDialogShow(String why,Context mContext,LinearLayout overlay){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setMessage(why);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("去设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // From Lollipop on, the general settings screen opens; on older versions,
                        // the details page of this app's own package opens instead.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent1);
                        }else {
                            Intent intent1 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent1.setData(Uri.fromParts("package",getPackageName(),null));
                            startActivity(intent1);
                        }
                        overlay.setVisibility(View.GONE);
                    }
                });
        builder.create().show();
    }

    /**
     * 获取上一个Activity传过来的值
     */
    public Serializable getInActivitySerValue() {
        return getIntent().getSerializableExtra("putSerValue");
    }

    /**
     * 获取上一个Activity传过来的值
     */
    public String getInActivityStrValue() {
        return getIntent().getStringExtra("putStrValue");
    }

    /**
     * 获取 Activity 布局
     */
    public abstract int getContentViewId();

    public void doBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity registration made in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 显示加载的Dialog
     */
    public void showProgressDialog() {
        // A dialog is created and shown only when none is tracked, so two calls during one load
        // show one dialog.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            // The dialog is cancelable with back, so clearing the field on dismiss keeps it in
            // step with the screen and lets the next show call work again.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * 隐藏加载的Dialog
     */
    public void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared here as well as in the listener, so a later show call always builds a fresh
            // dialog.
            mDialog = null;
        }
    }

}
