/*
 * Hosts five bottom-tab fragments in one container and checks the server for a newer app version
 * at startup. onCreate builds the tab array and shows tab 0 through setFragmentIndicator, which
 * also routes later indicator taps to showFragment. showFragment creates fragments on demand,
 * adds, hides and shows them, and keeps the visible one in currentContent. Activity results,
 * permission results and the back key are forwarded to whichever fragment is current. The version
 * check posts the installed versionName over OkHttp and hands the reply back to the UI thread.
 * Only when the server marks the update as required does it show a blocking dialog that downloads,
 * signature-checks and installs the APK.
 */
package com.solsarel.aj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.ACache;
import com.ccw.abase.core.Abase;
import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.fragment.CouponListFragment;
import com.solsarel.aj.fragment.DevelopFragment;
import com.solsarel.aj.fragment.HomeWebviewFragment;
import com.solsarel.aj.fragment.MineFragment;
import com.solsarel.aj.fragment.ServiceFragment;
import com.solsarel.aj.model.UpdateModel;
import com.solsarel.aj.util.DataDefine;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HProgressDialogUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.SystemBarTintManager;
import com.solsarel.aj.view.ViewIndicator;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    /**
     * Tab slots by position: 0 home web view, 1 develop, 2 service, 3 coupon list, 4 mine. A null
     * slot is rebuilt on its next showFragment call.
     */
    public Fragment[] mFragments;
    public ACache aCache;
    public ViewIndicator indicator;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press never exits.
     */
    private long exitTime = 0;
    private RelativeLayout fragment_content, out_layout;
    /**
     * Fragment now shown in fragment_content. It decides where results, permission callbacks and
     * back presses are forwarded.
     */
    private Fragment currentContent, currentFragment;
    private Button take_button, album_button, cancel_button;
    /**
     * version holds the installed versionName, set in initView and sent to the server by
     * loadVersion. getResultVersion compares it with the dots removed.
     */
    protected String       version, logType = "-1";
    private boolean isFromDetail;

    @Override
    protected void onCreate(Bundle arg0) {
        Log.i("ReqJson", "aj MainActivity create");
        super.onCreate(arg0);
        setContentView(R.layout.activity_main);
        aCache = ACache.get(this);
        initView();
    }

    private void initWidget() {
        out_layout = (RelativeLayout) findViewById(R.id.out_layout);
        take_button = (Button) findViewById(R.id.take_button);
        album_button = (Button) findViewById(R.id.album_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        fragment_content = (RelativeLayout) findViewById(R.id.fragment_content);
        // No listeners are set on out_layout or the three buttons in this class. They are handed
        // out through getPhotoLayout and the button getters below.
        indicator = (ViewIndicator) findViewById(R.id.indicator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the mine, home and service fragments. The placeholder,
        // DevelopFragment and CouponListFragment receive none.
        if (currentContent instanceof MineFragment) {
            ((MineFragment) currentContent).onActivityResult(requestCode, resultCode, data);
        } else if (currentContent instanceof HomeWebviewFragment) {
            ((HomeWebviewFragment) currentContent).onActivityResult(requestCode, resultCode, data);
        } else if (currentContent instanceof ServiceFragment) {
            ((ServiceFragment) currentContent).onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initView() {
        mFragments = new Fragment[5];
        // Abase is given this activity as context before any fragment is created.
        Abase.setContext(this);

        initWidget();

        mFragments[0] = new HomeWebviewFragment();

        mFragments[1] = new DevelopFragment();
        mFragments[2] = new ServiceFragment();

        mFragments[3] = new CouponListFragment();

        mFragments[4] = new MineFragment();
        // A bare Fragment that is never added stands in as currentContent. This gives the first
        // showFragment call a non-null fragment to hide, and one that always differs from the
        // requested tab.
        currentContent = new Fragment();
        // Shows the home tab and registers the indicator listener for later taps.
        setFragmentIndicator(0);
        Log.i("ReqJson", "aj MainActivity initView()");
        // If getVersionName throws, loadData is skipped and no version check runs for this launch.
        try {
            version = getVersionName();
            loadData("http://erp-api.example/erp/app/api");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Throws PackageManager.NameNotFoundException if the app's own package is not found; initView
     * catches it.
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // 取当前应用包名对应的包信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    public void showMsg(String msg) {
        DataDefine.showErrorPrompt(this, msg);
    }

    /**
     * 获取APP最新版本
     */
    public void loadData(String url) {
        // Without a network the user gets the not_network prompt and no request is made.
        if (!getLibApplication().checkNetWork()) {
            showMsg(getString(R.string.not_network));
            return;
        }
        loadVersion(url);
    }

    public LibApplication getLibApplication() {
        return (LibApplication) this.getApplication();
    }

    public void loadVersion(String url) {
        // The only parameter is the installed version. HttpTools wraps it with a request code into
        // the JSON string posted as the form field content.
        Map<String, Object> map = new HashMap<>();
        map.put("version", version);
        String para = HttpTools.getRequestJson(map, "APP00018", "Anroid");
        Log.i("ReqJson", para);
        FormBody body = new FormBody.Builder()
                .add("content", para)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        final OkHttpClient client = new OkHttpClient();
        // enqueue runs the call on OkHttp's background threads, so UI work in both branches is
        // posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged. The user sees nothing and nothing retries.
                Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonTop;
                try {
                    jsonTop = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonTop.toString());
                    // Expected reply: a top-level object whose header field is itself a JSON
                    // string holding succflag and errorMsg, next to a data field with the version
                    // info.
                    String header = jsonTop.getString("header");
                    final JSONObject jsonHead = new JSONObject(header);
                    String flag = jsonHead.getString("succflag");
                    // A succflag of "1" passes the raw data string on; any other value shows the
                    // server's errorMsg as a toast.
                    if (flag.equals("1")) {
                        final String allData = jsonTop.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getResultVersion(allData);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyToastUtil.toastShortShow(MainActivity.this, jsonHead.getString("errorMsg"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends the check here, with only a stack
                    // trace.
                    e.printStackTrace();
                }
            }
        });

    }

    protected void getResultVersion(String allData) {
        Log.i("upinfo", allData);
        UpdateModel res111 = new UpdateModel();

        // fastjson maps the data object onto UpdateModel for the download path and the needUpdate
        // flag. The version number itself is cut out of the raw string below.
        res111 = (UpdateModel) JSON.parseObject(allData, UpdateModel.class);

        int mNewVerCode = 0;
        // The version is sliced by position: it starts two characters after the word version and
        // ends two characters before hyaj. This fits a layout like "version":1.2.0,"hyaj..., where
        // the slice is 1.2.0 and removing the dots gives 120.
        int startLocation = allData.indexOf("version") + "version".length() + 2;
        int endLocation = allData.indexOf("hyaj");
        String newVersion = allData.substring(startLocation, endLocation - 2).replace(".", "") + "";
        String currentVersion = version.replace(".", "");
        String url = res111.getPath();
        boolean needUpdate = res111.isNeedUpdate();
        // 服务端版本不低于当前版本时才考虑更新
        int mLoadVerCode = (Integer.parseInt(newVersion) < Integer.parseInt(currentVersion) ? 0 : 1);
        if (mLoadVerCode == 1) {
            // mNewVerCode stays 0 for an optional update, which showupdateDialog ignores; only 2
            // leads to the forced dialog.
            if (needUpdate) {
                mNewVerCode = 2;
            }
            showupdateDialog(mNewVerCode, url);
        }
    }

    /**
     * Any code other than 2 shows nothing.
     */
    public void showupdateDialog(int mNewVerCode, String url) {

        if (mNewVerCode == 2) {
            mustToUpdate(url);
        }
    }

    public void mustToUpdate(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("检测到软件需要更新！");
        builder.setTitle("提示");
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it. Its only
        // button starts the download.
        builder.setCancelable(false);
        final Uri content_url = Uri.parse(url);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(DialogInterface dialog, int which) {
                File targetFile = null;
                // The APK cache directory is prepared only when external storage is mounted. A
                // plain file in its place is deleted first, and if mkdirs fails the click ends
                // without downloading.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    targetFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.solsarel.aj/cache/app/");
                    if (targetFile.exists() && !targetFile.isDirectory()) {// 如果文件存在且不是目录，则删除
                        targetFile.delete();
                    }
                    if (!targetFile.isDirectory()) {
                        if (!targetFile.mkdirs()) { // 如果创建目录失败，则直接退出方法
                            return;
                        }
                    }
                }

                // XUpdate downloads the URL into that directory and reports through the listener.
                // The progress dialog opened in onStart is closed again in onCompleted and
                // onError.
                XUpdate.newBuild(MainActivity.this)
                       .apkCacheDir(targetFile.getPath())
                       .build()
                       .download(content_url.toString(),
                                        new OnFileDownloadListener() {
                                            /**
                                             * 下载开始
                                             */
                                            @Override
                                            public void onStart() {
                                                HProgressDialogUtils.showHorizontalProgressDialog(MainActivity.this, "下载进度", false);
                                            }

                                            /**
                                             * 下载进度
                                             */
                                            @Override
                                            public void onProgress(float progress, long total) {
                                                // progress is treated as a fraction and turned into
                                                // a whole percent, e.g. 0.374 becomes 37.
                                                HProgressDialogUtils.setProgress(Math.round(progress * 100));
                                            }

                                            /**
                                             * 下载完成后直接安装
                                             * @return 是否使用默认的下载完成处理
                                             */
                                            @Override
                                            public boolean onCompleted(File file) {
                                                HProgressDialogUtils.cancel();
                                                // Installs only when the file names this app's
                                                // package and carries identical signatures.
                                                // Otherwise the downloaded file is deleted and
                                                // nothing further happens.
                                                if (hasSameSignatureAsInstalled(file)) {
                                                    _XUpdate.startInstallApk(MainActivity.this, file);
                                                } else {
                                                    file.delete();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // On failure the progress dialog is closed and the
                                                // error is not passed on.
                                                HProgressDialogUtils.cancel();
                                            }
                                        });

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    private boolean hasSameSignatureAsInstalled(File apk) {
        if (apk == null) {
            return false;
        }
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName) || archiveInfo.signatures == null) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for the installed package is treated as a mismatch.
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * position must be 0–4, the index into mFragments; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public void showFragment(int position) {
        // Service and coupon tabs are discarded on every call, so each selection of them gets a
        // new fragment instance.
        if (position == 2 || position == 3)
            mFragments[position] = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        // 实例化SystemBarTintManager
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        if (position != 4) {
            tintManager.setStatusBarTintResource(R.color.pressBarBg);
        } else {
            tintManager.setStatusBarTintResource(R.color.mineColor);
        }
        // On API 21+ the translucent flag set above is cleared again and the status bar is colored
        // directly. Position 4 uses mineColor and every other tab pressBarBg, matching the tint
        // manager.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (position != 4) {
                window.setStatusBarColor(getResources().getColor(R.color.pressBarBg));
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.mineColor));
            }

        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Recreates the fragment for an emptied slot; cases 0–4 cover every valid position.
        if (mFragments[position] == null) {
            switch (position) {
                case 0:
                    mFragments[position] = new HomeWebviewFragment();
                    break;
                case 1:
                    mFragments[position] = new DevelopFragment();
                    break;
                case 2:
                    mFragments[position] = new ServiceFragment();
                    break;
                case 3:
                    mFragments[position] = new CouponListFragment();
                    break;
                case 4:
                    mFragments[position] = new MineFragment();
                    break;
            }
        }
        // Reselecting the visible fragment does nothing.
        if (currentContent != mFragments[position]) {
            // 取得实例
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A new instance is added to fragment_content, while one already attached is only
            // shown. Either way the previous fragment is hidden, not removed.
            if (!mFragments[position].isAdded()) {
                fragmentTransaction.hide(currentContent);
                fragmentTransaction.add(R.id.fragment_content, mFragments[position]).commit();

            } else {
                fragmentTransaction.hide(currentContent);
                fragmentTransaction.show(mFragments[position]).commit();
            }
            currentContent = mFragments[position];
        }
    }

    /**
     * 设置底部指示条
     */
    public void setFragmentIndicator(int position) {
        showFragment(position);
        ViewIndicator.setIndicator(position);
        indicator.setOnIndicateListener(new ViewIndicator.OnIndicateListener() {
            @Override
            public void onIndicate(View v, int position) {
                // While logged out, the home slot is cleared before each tap, so tab 0 is rebuilt
                // whenever it is chosen.
                if (((LibApplication) MainActivity.this.getApplication()).isLogin() == false)
                    mFragments[0] = null;
                showFragment(position);
            }
        });
    }

    public boolean getLogined() {
        return ((LibApplication) getApplication()).isLogin();
    }

    public RelativeLayout getPhotoLayout() {
        return out_layout;
    }

    public Button getTackButton() {
        return take_button;
    }

    public Button getAlbumButton() {
        return album_button;
    }

    public Button getCancelButton() {
        return cancel_button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this activity empties the home and develop slots. Reselecting either tab
        // then adds a new instance and hides the old one.
        mFragments[0] = null;
        mFragments[1] = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded only to the mine, home and service fragments; a fragment matches at most one
        // of these checks.
        if (currentContent instanceof MineFragment)
            ((MineFragment) currentContent).onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentContent instanceof HomeWebviewFragment)
            ((HomeWebviewFragment) currentContent).onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentContent instanceof ServiceFragment)
            ((ServiceFragment) currentContent).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is first offered to the current fragment. If that fragment returns true, the key is
        // consumed without the exit logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentContent instanceof HomeWebviewFragment) {
                if (((HomeWebviewFragment) currentContent).onKeyDown(keyCode, event))
                    return false;
            }
            if (currentContent instanceof CouponListFragment) {
                if (((CouponListFragment) currentContent).onKeyDown(keyCode, event))
                    return false;
            }
            if (currentContent instanceof ServiceFragment) {
                if (((ServiceFragment) currentContent).onKeyDown(keyCode, event))
                    return false;
            }
            if (currentContent instanceof DevelopFragment) {
                if (((DevelopFragment) currentContent).onKeyDown(keyCode, event))
                    return false;
            }
            // Two back presses within 2000 ms exit. Example: a press at t=10000 shows the toast
            // and stores 10000. A press at 11500 (difference 1500) then exits, while one at 12500
            // (difference 2500) only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, getString(R.string.press_again_the_back_button_to_exit_the_program), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                // After the home screen is brought up, System.exit(0) ends the whole process, not
                // just this activity.
                System.exit(0);
            }

            // Because super is not called for back, the default back handling never finishes this
            // activity.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Login state lives in the application object and is shared with getLogined and the tab
     * listener.
     */
    public void setLogin(boolean islogin) {

        ((LibApplication) getApplication()).setLogin(islogin);
    }

    /**
     * Delegates to GlobalStatic with this activity as context.
     */
    public String getUserName() {
        return GlobalStatic.getLoginUser(this);
    }
}
