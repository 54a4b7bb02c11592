/*
 * Lets the logged-in user move their account to a new phone number by first requesting an SMS code
 * for that number, then submitting the number, the password and the code. authCode validates the
 * number, starts the 120-second countdown on the code button and posts the code request through
 * sendRegistNum. register validates all three inputs and hands them to updatePhone, which posts
 * the change together with the uid read in initView. On a success reply, updatePhone calls
 * sendMessage(38, 0, null). callback's branch for funId 38 with errCode 0 stores the new number as
 * the login user and may update the local user table through savaConfig. initView must run before
 * any click, since it binds the widgets and fills mobile and uid.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.model.response.Response;
import com.solsarel.util.CheckTools;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.HttpTools;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：更改手机码
 */
public class ChangePhoneActivity extends LibNewActivity {
    private TextView title_text, left_text;
    private EditText input_phone_edit, auth_code_edit, old_phone_no_edit, input_password_edit;
    private Button captcha_button, confirm_button;
    /**
     * Currently logged-in number, read in initView; savaConfig uses it as the lookup key for the
     * local user row.
     */
    private String mobile;
    private String password, auth_code;
    private String token;
    /**
     * Server-side user id from the application's user detail, sent as "uid" in the change request.
     */
    private long uid;
    /**
     * Holds the new phone number typed by the user, not a login name; register sets it and
     * callback reads it after the server confirms.
     */
    private String userName;

    @Override
    public int getContentViewId() {
        return R.layout.activity_changephone;
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initWidget reach this switch; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.left_text:
                finish();
                break;
            case R.id.auth_code_button:
                authCode();
                break;
            case R.id.confirm_button:
                register();
                break;

        }
    }


    private void authCode() {
        // This local shadows the field mobile, so the field keeps the old login number while this
        // one is the new number.
        String mobile = input_phone_edit.getText().toString().trim();

        if ("".equals(mobile)) {
            showMsg(getString(R.string.the_phone_no_cannot_be_empty));
        } else {
            if (!CheckTools.isMobileNO(mobile)) {
                showMsg(getString(R.string.validate_err_phone));
            } else {
                showProgressDialog("正在向该手机发送验证码");
                // The countdown starts before the request is sent, so the button stays locked for
                // the full 120 seconds even if sending fails.
                cdt.start();
                // Clears any earlier code and puts the cursor in the code box ready for the SMS.
                auth_code_edit.setText("");
                auth_code_edit.requestFocus();
                sendRegistNum(mobile);
            }
        }
    }

    /**
     * 校验输入并提交号码变更
     */
    private void register() {
        // Checks run in a fixed order (each field non-empty, then phone format, then password
        // rule), and only the first failing check shows its message.
        userName = input_phone_edit.getText().toString().trim();
        password = input_password_edit.getText().toString().trim();
        auth_code = auth_code_edit.getText().toString().trim();
        if ("".equals(userName)) {
            showMsg(getString(R.string.the_phone_no_cannot_be_empty));
        } else if ("".equals(password)) {
            showMsg(getString(R.string.password_can_not_be_empty));
        } else if ("".equals(auth_code)) {
            showMsg(getString(R.string.auth_code_cannot_be_empty));
        } else if (!CheckTools.isMobileNO(userName)) {
            showMsg(getString(R.string.validate_err_phone));
        } else if (!CheckTools.isPassword(password)) {
            showMsg(getString(R.string.validate_err_password));
        } else {
            // The dialog is closed by updatePhone's callbacks on every outcome: success, error
            // reply, empty body or network failure.
            showProgressDialog("正在变更号码");
            updatePhone(userName, password, auth_code);
        }
    }

    private void updatePhone(String s_username, String s_password, String s_auth_code) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("uid", uid);
        data.put("newnum", s_username);
        // Template id sent as-is with the new number, code and password.
        data.put("template", "SMS_109740614");
        data.put("code", s_auth_code);
        data.put("pwd", s_password);

        // HttpTools combines the map, the function code and the platform into one JSON string,
        // which is posted as the "content" body field.
        String requestJson = HttpTools.getRequestJson(data, "APP00002", "Android");
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestJson);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/erp/app/api", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty reply body only closes the dialog and gives the user no message.
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response response = new Response();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    // A succflag of 1 marks success; any other value shows the server's error text
                    // and leaves the screen open.
                    if (response.getHeader().getSuccflag() == 1) {
                        cancelProgressDialog();
                        // 38 is the funId that callback treats as a completed number change.
                        sendMessage(38, 0, null);
                    } else {
                        cancelProgressDialog();
                        MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
                    }
                } else {
                    cancelProgressDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures are only logged; the user sees the dialog close with no
                // message.
                Log.i("requstError,reply: ", msg);
                cancelProgressDialog();
            }
        });
    }


    /**
     * Runs 120000 ms in 1000 ms ticks. Each tick locks the button and shows the whole seconds
     * left; for example, 119 600 ms left shows "119秒" because the division truncates.
     */
    CountDownTimer cdt = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            captcha_button.setClickable(false);
            captcha_button.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.btn_click_style));
            captcha_button.setText("" + millisUntilFinished / 1000 + "秒");

        }

        @Override
        public void onFinish() {
            // Restores the clickable state, the normal style and the original label, so a new code
            // can be requested.
            captcha_button.setClickable(true);//设为可操作
            captcha_button.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_style));
            captcha_button.setText(R.string.forget_get_captcha);
        }
    };
    /**
     * Asks the server to send a code to the given number. A successful reply only closes the
     * dialog; the code itself arrives by SMS.
     */
    private void sendRegistNum(String mobile) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("num", mobile);
        data.put("template", "SMS_109740615");
        String requestJson = HttpTools.getRequestJson(data, "APP00000", "Android");
        Log.i("ReqJson", requestJson);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", requestJson);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/erp/app/api", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    Response response = new Response();
                    Log.i("requstSuc,reply: ", responseInfo.result);
                    response = JSON.parseObject(responseInfo.result, Response.class);
                    if (response.getHeader().getSuccflag() == 1) {
                        cancelProgressDialog();
                    } else {
                        cancelProgressDialog();
                        MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
                    }
                } else {
                    cancelProgressDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                cancelProgressDialog();
                Log.i("requstErr,reply: ", msg);
            }
        });
    }

    @Override
    public void callback(int funId, int errCode, Object object) {
        // Only errCode 0 is handled; any other value is ignored.
        if (errCode == 0) {
            if (funId == 38) {
                // The new number becomes the stored login user before it is compared with
                // getUserName().
                GlobalStatic.savaLoginUserConfig(this, userName);
                showMsg("重置成功");
                // savaConfig runs only when getUserName() equals the new number.
                if(getUserName().equals(userName)) {
                    savaConfig();
                }
                finish();
            }
            // funId 12 restarts the code-button countdown.
            if (funId == 12) {
                cdt.start();
            }

        }
    }

    /**
     * 功能：若变更的号码是当前登陆的账号，保存本地用户信息
     */
    void savaConfig() {
        // This flag value is passed to both the insert and the update.
        int flag = 2;

        try {
            // The USER_INFO table is created if absent, so the lookup below always has a table to
            // query.
            boolean isExists = new DatabaseHelper().tabIsExist(this,
                    "USER_INFO");
            if (!isExists) {
                DatabaseOperate.CreateUserInfo(this);
            }

            // Looks up the row by the old login number. A missing row is inserted with the typed
            // password; an existing row is updated to the new number.
            boolean hasUser = DatabaseOperate.hasUser(this, mobile);
            if (!hasUser) {
                DatabaseOperate.insertUserInfo(this, "", mobile, password,
                        "123456", flag, "true", "", 1);
            } else {
                DatabaseOperate.updateUserInfo(this,
                        mobile, userName, flag);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("ModifyPasswordActivity", "savaConfig is exception :"
                    + ex.getMessage());
        }
    }

    @Override
    protected void initView() {
        initWidget();
        title_text.setText(R.string.change_phone);
        mobile = GlobalStatic.getLoginUser(this);
        StringBuilder stringBuilder = new StringBuilder(mobile);
        // Masks the characters at indexes 3 to 7 with five asterisks, so 12345678901 shows as
        // 123*****901.
        old_phone_no_edit.setText(stringBuilder.replace(3, 8, "*****"));
        uid = getLibApplication().getUserDetail().getUid();
    }

    private void initWidget() {
        title_text = (TextView) findViewById(R.id.title_text);
        left_text = (TextView) findViewById(R.id.left_text);
        left_text.setOnClickListener(this);
        confirm_button = (Button) findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(this);
        captcha_button = (Button) findViewById(R.id.auth_code_button);
        captcha_button.setOnClickListener(this);
        auth_code_edit = (EditText) findViewById(R.id.auth_code_edit);
        input_password_edit = (EditText) findViewById(R.id.input_password_edit);
        old_phone_no_edit = (EditText) findViewById(R.id.old_phone_no_edit);
        input_phone_edit = (EditText) findViewById(R.id.input_phone_edit);
    }

    @Override
    public void addEvent() {

    }

    @Override
    public boolean loadScope(Bundle savedInstanceState) {
        return true;
    }
}
