/*
 * Sets up process-wide services when the app starts: MultiDex in attachBaseContext, then in
 * onCreate a shared OkHttp client, the XUpdate version checker, a crash handler, x, and loading of
 * an error table. It also holds session state that activities share through the Application
 * instance: the user base, account details, a login flag and khdm. That state lives only in memory
 * and is reset when the process dies. checkNetWork reports whether the active network is
 * connected.
 */
package com.solsarel.aj.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.model.UserBase;
import com.solsarel.aj.org.xutils.x;
import com.solsarel.aj.response.AccountBean;
import com.solsarel.aj.service.OKHttpUpdateHttpService;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.CrashHandler;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LibApplication extends Application {
    private static final String TAG = "LibApplication";

    /**
     * Plain fields with no synchronization, read and written through the getters and setters
     * below.
     */
    private UserBase userBase;
    private AccountBean userDetail;
    private boolean isLogin = false;

    private static MainActivity mainActivity;
    private String khdm = "";
    PackageInfo packageInfo;

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so these steps finish before
        // the first screen appears.
        super.onCreate();
        initOKHttpUtils();
        initUpdate();
        initExceptionHandler();

        x.Ext.init(this);
        com.solsarel.hysmartplus.config.IConstants.loadErrors(this);
    }

    void initExceptionHandler(){
        CrashHandler.getInstance().init(getApplicationContext());
    }

    private void initOKHttpUtils() {
        // Connect and read timeouts are each 20000 ms (20 s); the write timeout stays at the
        // library default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .build();

        // Makes OkHttpUtils requests use this client and its timeouts.
        OkHttpUtils.initClient(okHttpClient);
    }

    private void initUpdate() {
        // Every check request carries the installed version code and the package name as common
        // parameters, and update checks go through OKHttpUpdateHttpService.
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                               //不限于wifi下检查版本更新
                .isGet(true)                                    //使用get请求检查版本
                .isAutoMode(false)                               //非自动模式
                .param("versionCode", UpdateUtils.getVersionCode(this))          //设置公共请求参数
                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() { //设置版本更新出错的监听
                    @Override
                    public void onFailure(UpdateError error) {
                        // Any other failure is shown as a short toast of the error's text, using
                        // the application context because no activity is at hand.
                        if (error.getCode() != 2004) {          //没有新版本时不提示
                            Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                 .supportSilentInstall(false)                     //不支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())
                .init(this);
    }

    public boolean checkNetWork() {
        // getActiveNetworkInfo returns null when there is no active network; the resulting
        // exception is caught here and reported as false.
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded during onCreate.
        MultiDex.install(this);
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public AccountBean getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(AccountBean userDetail) {
        this.userDetail = userDetail;
    }

    public String getKhdm() {
        return khdm;
    }

    public void setKhdm(String khdm) {
        // Null or empty input is ignored and the previous value kept, so khdm cannot be reset to
        // empty through this setter.
        if (!StringUtils.isEmpty(khdm)) {
            this.khdm = khdm;
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}
