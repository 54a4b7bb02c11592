/*
 * Plays a splash animation and, when it ends, either logs in automatically with stored credentials
 * or opens LoginActivity. The stored login type is set to "1" and saved when none exists, and "1"
 * leads to the automatic login. Automatic login needs a non-zero uid and a non-empty token and
 * posts the stored user name and token to the auth endpoint. A successful reply fills the shared
 * LibApplication state before MainActivity starts; missing credentials, a network failure, a false
 * success flag or unparseable JSON all open the login screen instead.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.response.RegisterResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;
import com.mob.MobSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements Animation.AnimationListener {

    private ImageView splash_img;
    private AnimationSet animationSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    /**
     * 加载控件
     */
    protected void initView() {
        // The listener has to be set, because onAnimationEnd is what moves the app past the splash
        // screen.
        splash_img = (ImageView) findViewById(R.id.splash_img);
        animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.set_splash);
        splash_img.setAnimation(animationSet);
        animationSet.setAnimationListener(this);
    }

    /**
     * 动画结束之后开转下一页
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        // An empty stored type is replaced by "1" and saved, so a first launch tries automatic
        // login, which then opens the login screen anyway when no uid or token is stored.
        String logType=GlobalStatic.getLogType(this);
        if (StringUtils.isEmpty(logType)) {
            logType="1";
            GlobalStatic.SaveLoginData(this,logType);
        }
        if (logType.equals("1")) {
            login();
        }
        else{
            OpenLoginUI();
        }
    }

    //系统自动登陆
    private void login() {
        long uid = GlobalStatic.getUid(this);
        if (uid == 0) {
            OpenLoginUI();
            return;
        }
        String token= GlobalStatic.getToken(this);
        if (StringUtils.isEmpty(token)) {
            OpenLoginUI();
            return;
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("num", GlobalStatic.getUserName(this));
        bodyBuilder.add("token", token);
        FormBody formBody = bodyBuilder.build();
        Request request = new Request.Builder()
                .url("https://wx.example/wxDev/auth/login")
                .post(formBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call cPost = okHttpClient.newCall(request);
        // The callbacks run on OkHttp's background thread, so each outcome posts its navigation
        // back to the UI thread.
        cPost.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("login failed",StringUtils.isEmpty(e.getMessage())?"":e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenLoginUI();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("FUNLIST", jsonObject.toString());
                    // Only a true success flag goes on: MobSDK is given the privacy policy grant,
                    // and the data string is passed to getResult on the UI thread.
                    if (jsonObject.getBoolean("success")) {
                        final String allData = jsonObject.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MobSDK.submitPolicyGrantResult(true);
                                getResult(allData);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OpenLoginUI();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OpenLoginUI();
                        }
                    });
                }
            }
        });
    }


    /**
     * Copies the user base, user detail and khdm from the response into LibApplication and marks
     * the user as logged in, then starts MainActivity.
     */
    private void getResult(String jsonStr){
        RegisterResponse res = new RegisterResponse();
        res = JSON.parseObject(jsonStr, RegisterResponse.class);

        ((LibApplication) getApplication()).setUserBase(res.getUserbase());
        ((LibApplication) getApplication()).setUserDetail(res.getUserdetail());
        ((LibApplication) getApplication()).setLogin(true);
        ((LibApplication) getApplication()).setKhdm(res.getKhdm());
        Log.i("requst,reply: ", "welcomActivity goto mainactivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public String getUserName() {
        return GlobalStatic.getLoginUser(this);
    }

    /**
     * 跳转到登陆页面
     */
    private void OpenLoginUI() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    /**
     * Finishing in onStop removes the splash once the next activity covers it, so Back does not
     * return to it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

}
