/*
 * Hosts the five-tab main screen, swapping tab fragments in one container and, at start, checking
 * for a forced update and restoring a saved login. onCreate sets the layout, then initView fills
 * the fragment array, shows tab 1, posts the installed version name to the backend and runs
 * autoLogin. Tabs are shown through showFragment, which rebuilds null slots and tracks the visible
 * fragment in currentContent. onResume and the tab listener null some slots so those tabs are
 * rebuilt. Both network calls post an enveloped JSON string as a 'content' form field and act on
 * data only when the reply header's success flag is 1.
 */
package com.solsarel.aj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.core.Abase;
import com.ccw.abase.kit.common.T;
import com.ccw.abase.kit.network.NetworkKit;
import com.solsarel.aj.base.LibApplication;
import com.solsarel.hysmartplus.activity.LoginActivity;
import com.solsarel.hysmartplus.entity.AccountBean;
import com.solsarel.hysmartplus.fragment.CouponListFragment;
import com.solsarel.hysmartplus.fragment.HomeFragment;
import com.solsarel.hysmartplus.fragment.MarketFragment;
import com.solsarel.hysmartplus.fragment.MineFragment;
import com.solsarel.hysmartplus.fragment.WorkSiteFragment;
import com.solsarel.hysmartplus.model.UpdateModel;
import com.solsarel.hysmartplus.response.RegisterResponse;
import com.solsarel.hysmartplus.view.ViewIndicator;
import com.solsarel.model.response.Response;
import com.solsarel.util.ACache;
import com.solsarel.util.DataDefine;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity{
    /**
     * Handed out by getPhotoLayout, along with the three buttons from getTackButton,
     * getAlbumButton and getCancelButton, so other classes can reach these activity-level views.
     */
    private  RelativeLayout out_layout;//退出布局
    /**
     * Opened in onCreate; getUserInfo and getSignTime read entries whose keys are the login name
     * plus a suffix.
     */
    public ACache aCache;
    /**
     * 上次按返回键的时间
     */
    private long exitTime = 0;
    /***
     * 该app登录状态--0:未登录,1:登录
     */
    protected String logType = "-1";

    /***
     * 当前的版本号
     */
    protected String version;
    private boolean isFromDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        aCache = ACache.get(this);
        // Must run after setContentView, because initWidget looks its views up by id in that
        // layout.
        initView();
    }

    private void initWidget() {
        out_layout = (RelativeLayout) findViewById(R.id.out_layout);
        take_button = (Button) findViewById(R.id.take_button);
        album_button = (Button) findViewById(R.id.album_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        fragment_content = (RelativeLayout) findViewById(R.id.fragment_content);
        indicator = (ViewIndicator)findViewById(R.id.indicator);
    }

    /**
     * Five tab fragments indexed by indicator position: 0 home, 1 market, 2 work site, 3 coupon
     * list, 4 mine. A null slot means showFragment must create a new instance before showing it.
     */
    public Fragment[] mFragments;
    private RelativeLayout fragment_content;
    private Fragment currentFragment;
    private ViewIndicator indicator;
    private Dialog progressDialogi;
    protected void initView(){
        mFragments = new Fragment[5];
        initWidget();
        Abase.setContext(this);
        mFragments[0] = new HomeFragment();
        mFragments[1] = new MarketFragment();
        mFragments[2] = new WorkSiteFragment();
        mFragments[3] = new CouponListFragment();
        mFragments[4] = new MineFragment();
        // Placeholder that is never added; the first showFragment call finds it missing from
        // mFragments, queues its removal and hides it, so the first switch takes the same path as
        // later ones.
        currentContent=new Fragment();
        // Starts on tab 1 rather than tab 0; this both marks the indicator and adds the
        // MarketFragment to the container.
        setFragmentIndicator(1);
        // getVersionName and loadData share one try, so if the version cannot be read the update
        // check is skipped, while autoLogin below still runs.
        try {
            version = getVersionName();
            loadData("http://api.erp-backend.example/erp/app/api");
        } catch (Exception e) {
            e.printStackTrace();
        }
        autoLogin();
    }
    /**
     * Shows the default tab, marks it on the indicator and installs the tap listener;
     * whichIsDefault must be 0 to 4 because it indexes mFragments.
     */
    public void setFragmentIndicator(int whichIsDefault) {
        showFragment(whichIsDefault);
        indicator.setIndicator(whichIsDefault);
        indicator.setOnIndicateListener(new ViewIndicator.OnIndicateListener() {

            public void onIndicate(View v, int which) {
                // While logged out, every tap empties the market slot, so choosing tab 1 builds a
                // fresh MarketFragment, and the old one is removed from the container because it
                // is no longer in the array.
                if(!((LibApplication)getApplication()).isLogin()){
                    mFragments[1] =null;
                }
                showFragment(which);
            }
        });
    }

    /**
     * The fragment now shown in fragment_content, compared by identity with the array slots; it
     * may be an instance that onResume or the tap listener has already dropped from the array.
     */
    private Fragment currentContent;
    /**
     * position indexes mFragments directly, so it must lie in 0 to 4; the switch rebuilds an
     * emptied slot with the matching tab class.
     */
    public void showFragment(int position) {
        if (mFragments[position] == null) {
            switch (position) {
                case 0:
                    mFragments[position] = new HomeFragment();
                    break;
                case 1:
                    mFragments[position] = new MarketFragment();
                    break;
                case 2:
                    mFragments[position] = new WorkSiteFragment();
                    break;
                case 3:
                    mFragments[position] = new CouponListFragment();
                    break;
                case 4:
                    mFragments[position] = new MineFragment();
                    break;
                default:
                    break;
            }
        }
        //fragment不相同时切换
        if (currentContent != mFragments[position]) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //如果当前fragment在容器中未添加，进行添加
            if (!java.util.Arrays.asList(mFragments).contains(currentContent)) {
                transaction.remove(currentContent);
            }
            // Fragments still in the array stay attached but hidden when the user leaves them, so
            // returning to one uses show instead of a second add.
            if (!mFragments[position].isAdded()) {
                transaction.hide(currentContent).add(R.id.fragment_content, mFragments[position]).commit();
            }else{
                transaction.hide(currentContent).show(mFragments[position]).commit();
            }
            currentContent = mFragments[position];
        }
    }

    public void loadData(String url)
    {

        if (NetworkKit.isConnectingToInternet()) { // 判断网络是否连接
            loadVersion(url);
        } else {
            T.ShortToast(getString(R.string.not_network));
        }

    }

    /**
     * 检测版本号
     */
    public void loadVersion(final String url){
        Map<String,Object> data = new HashMap<String,Object>();
        data.put("version", version);
        // 获取带协议头的json
        String requestData = HttpTools.getRequestJson(data, "APP00018",
                "Anroid");
        Log.i("ReqJson", requestData);
        // 装载参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestData);

        AHttp http = new AHttp();
        // The callback runs once the POST finishes; only a non-empty reply is parsed, and an empty
        // one is ignored without any message.
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i("requstSuc", "reply: " + responseInfo.result);
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response<Object> res = new Response<Object>();
                            res = JSON.parseObject(
                                    responseInfo.result,
                                    Response.class);
                            // Flag 1 means the payload holds update info, which is turned back
                            // into JSON so it can be parsed again as UpdateModel; any other flag
                            // shows the server's error message.
                            if (res.getHeader().getSuccflag() == 1) {

                                getResultVersion(JSON.toJSONString(res.getData()));

                            } else {
                                MyToastUtil.toastShortShow(MainActivity.this,res.getHeader().getErrorMsg());

                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i(error.getExceptionCode() + ":" + msg);
                        // A transport failure shows the same no-network text as an offline device.
                        T.ShortToast(getString(R.string.not_network));
                    }

                });
    }

    /**
     * 处理接口因查询版本号的返回结果
     *
     */
    protected void getResultVersion(String ResponseData) {
        UpdateModel res = new UpdateModel();
        res = JSON.parseObject(ResponseData, UpdateModel.class);
        String path = res.getPath();
        boolean needUpdate= res.isNeedUpdate();
        // Only a true needUpdate acts; otherwise the check ends without any UI.
        if (needUpdate) {
            // Type 2 is the only case showupdateDialog handles, so every update found here gets
            // the forced prompt.
            showupdateDialog(2, path);//强制更新
        }
    }

    /***
     * 显示自动更新的对话框
     *
     */
    public void showupdateDialog(int dialogType,
                                 final String downLoadPath) {

        switch (dialogType) {
            case 2: // 强制更新
                mustToUpdate(downLoadPath);
                break;
            default:
                break;
        }
    }

    /**
     * 强制更新提示框
     *
     */
    public void mustToUpdate(final String downLoadPath){
        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
        builder.setMessage("检测到软件需要更新！");
        builder.setTitle("提示");
        // Not cancelable, so the prompt cannot be dismissed by the back key or an outside tap; its
        // only button opens the download path.
        builder.setCancelable(false);
        // Parsed once when the dialog is built; the listener reuses it on every tap.
        final Uri content_url = Uri.parse(downLoadPath);
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        final Intent intent = new Intent();
                        // ACTION_VIEW hands the download URI to whichever installed app can view
                        // it; this activity downloads nothing itself.
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    /**
     * 获取当前版本号
     *
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        String versionName = packInfo.versionName;
        return versionName;
    }
    /**
     * 自动登录
     */
    private void autoLogin(){

        // Only the exact string "1" triggers the silent re-login; any other stored value opens
        // LoginActivity.
        logType = GlobalStatic.getLogType(this);

        if (logType.equals("1")){
            // 如果已经登录--则自动登录一下

            login();
        } else {
            OpenLoginUI();
        }
    }

    /**
     * 打开登陆页面
     */
    private void OpenLoginUI(){

        // Started on top of this activity, which stays beneath it in the back stack.
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
    }


    private void login(){

        // 自动登录
        long uid = GlobalStatic.getUid(this);
        // A stored uid of 0 skips the request entirely, so neither a re-login nor the login screen
        // happens in that case.
        if(uid != 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("uid", uid);
            String token = GlobalStatic.getToken(this);
            data.put("token", token);
            // 获取带协议头的json
            String ReqJson = HttpTools.getRequestJson(data,
                    "APP00005", "Android");
            Log.i("ReqJson", ReqJson);
            // 装载参数
            RequestParams params = new RequestParams();
            params.addBodyParameter("content", ReqJson);
            AHttp http = new AHttp();
            http.send(HttpRequest.HttpMethod.POST, "http://api.erp-backend.example/erp/app/api", params,
                    new RequestCallBack<String>() {


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            if (!StringUtils.isEmpty(responseInfo.result)) {
                                Response<Object> res = new Response<Object>();
                                Log.i("requstSuc,reply: ", responseInfo.result);

                                res = JSON.parseObject(
                                        responseInfo.result,
                                        Response.class);

                                // Flag 1 means the token was accepted and the user data goes into
                                // the application; any other flag, like a transport failure below,
                                // opens LoginActivity, while an empty reply does neither.
                                if (res.getHeader().getSuccflag() == 1) {
                                    // 返回了正确结果
                                    getResult(JSON.toJSONString(res.getData()));

                                } else {
                                    // 返回错误信息
                                    OpenLoginUI();

                                }

                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                            Log.i("requstError,reply: ", msg);
                            // 打开登录界面
                            OpenLoginUI();
                        }
                    });
        }
    }

    /**
     * 处理返回数据
     *
     */
    private void getResult(String jsonString) {
        // Copies user base, detail and khdm into LibApplication and marks it logged in, which
        // stops the tab listener from emptying the market slot.
        RegisterResponse res = new RegisterResponse();
        res = JSON.parseObject(jsonString, RegisterResponse.class);

        ((LibApplication)getApplication()).setUserBase(res.getUserbase());
        ((LibApplication)getApplication()).setUserDetail(res.getUserdetail());
        ((LibApplication)getApplication()).setLogin(true);
        ((LibApplication)getApplication()).setKhdm(res.getKhdm());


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
    /**
     * Looked up in initWidget and handed out only through the getters above.
     */
    private Button take_button;
    private Button album_button;
    private Button cancel_button;

    /**
     * 回到主界面时清空首页和市场页，以便重新创建
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate; then slot 0 was never added and slot 1 is
        // currentContent, so nothing is removed, yet both slots are still nulled below.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 2; i++) {
            // The visible fragment stays attached so the screen keeps showing it; showFragment
            // removes it on the next switch, since it is then no longer in the array.
            if (mFragments[i] != null && mFragments[i] != currentContent && mFragments[i].isAdded()) {
                transaction.remove(mFragments[i]);
            }
        }
        transaction.commit();
        // Nulling comes after the loop so the removal checks can still see the old instances.
        mFragments[0]=null;
        mFragments[1]=null;

    }

    /**
     * 返回退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Presses more than 2000 ms apart only show the hint and restart the window; for
            // example, back at t and again at t+1500 ms leaves the app, while a second press at
            // t+2500 ms shows the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                String strPrompt = getString(R.string.press_again_the_back_button_to_exit_the_program);
                Toast.makeText(this,strPrompt, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Brings up the home screen first, then ends the whole process with System.exit.
                Intent startMain = new Intent (Intent.ACTION_MAIN);
                startMain. addCategory(Intent. CATEGORY_HOME);
                startMain.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                System. exit(0);
            }
        } else {
            return super. onKeyDown(keyCode, event);
        }
        return false;
    }

    public AccountBean getUserInfo(){
        // Key is the login name plus "Info"; for example, user "abc" reads the entry "abcInfo".
        return (AccountBean) aCache.getAsObject(getUserName() + "Info");
    }
    public String getSignTime(){
        // Same key scheme with the "Sign" suffix.
        return  aCache.getAsString(getUserName() + "Sign");
    }
    public String getUserName(){
        return GlobalStatic.getLoginUser(this);
    }

    /**
     * Writes the flag the tab listener checks, so setting false makes every tab tap empty and
     * later rebuild the market fragment.
     */
    public void setLogin(boolean isLogin){
        ((LibApplication)getApplication()).setLogin(isLogin);
    }

    public boolean getLogined(){
        return ((LibApplication)getApplication()).isLogin();
    }

    /**
     * 获取当前显示的fragment
     * @return  当前显示的fragment，若没有，则返回null
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Returns the first visible fragment in the manager's list order, skipping null entries.
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    /**
     * 获取application对象
     * @return  application
     */
    public LibApplication getLibApplication(){
        return (LibApplication) getApplication();
    }
    public void showMsg(String msg) {
        DataDefine.showErrorPrompt(this, msg);
    }
}
