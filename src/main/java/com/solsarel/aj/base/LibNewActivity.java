/*
 * Base screen for asynchronous calls: background work reports back through sendMessage, which
 * packs the function id, result code and payload into a Message for the handler created with the
 * activity, so the handler replays it on that thread's looper. callbackHandler then closes any
 * progress dialog, passes the three values to the subclass callback and raises a generic error
 * prompt for most non-zero codes. showProgressDialog marks the screen busy through isExecing, and
 * the handler clears that flag once the callback has run. The overridden activity hooks are empty
 * defaults for subclasses to replace.
 */
package com.solsarel.aj.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solsarel.util.GlobalStatic;

/**
 * 提供通用Activity
 */

public abstract class LibNewActivity extends BaseActivity {
    /**
     * Shared by showProgressDialog and cancelProgressDialog; null means no dialog is open, so the
     * next show builds a new one instead of reusing it.
     */
    protected ProgressDialog progressDialog;
    protected Boolean isExecing = false;

    @Override
    public void onClick(View view) {

    }

    @Override
    public int getContentViewId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void addEvent() {
    }

    @Override
    public boolean loadScope(Bundle savedInstanceState) {
        return false;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            callbackHandler(msg);
            isExecing = false;
        }
    };

    /**
     * 子类必须实现的回调函数
     */
    public abstract void callback(int funId, int errCode, Object object);

    /**
     * 处理异步返回结果
     */
    protected void callbackHandler(Message msg) {
        // callback always runs after the dialog is dismissed; the error prompt is then skipped for
        // codes 0, -100, 3004 and -15, and for every result of function 1015.
        synchronized (isExecing) {
            int funId = msg.what;
            int errCode = msg.arg1;
            Object object = msg.obj;
            //关闭进度条
            cancelProgressDialog();
            //回调
            callback(funId, errCode, object);
            //统一抛出异常提示
            if (errCode != 0
                    && errCode != -100
                    && errCode != 3004
                    && errCode != -15
                    && funId != 1015) {
                showMsgByErrCode(errCode);
            }
        }
    }

    public void sendMessage(int funId, int errCode, Object object) {
        Message message = handler.obtainMessage();
        message.what = funId;
        message.arg1 = errCode;
        message.obj = object;
        handler.sendMessage(message);
    }


    public void showProgressDialog(CharSequence message) {
        // Defaults to a dialog the user can cancel; pass false to the two-argument form to block
        // that.
        showProgressDialog(message, true);
    }

    public void showProgressDialog(CharSequence message, boolean canneled) {

        // A null message leaves any dialog untouched but still marks the screen busy below.
        if (message != null) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", message, false, canneled);
            } else {
                //重复使用之前
                progressDialog.setCancelable(canneled);
                progressDialog.setMessage(message);
            }
        }
        synchronized (isExecing) {
            if (!isExecing) {
                isExecing = true;
            }
        }
    }


    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public String getUserName() {
        return GlobalStatic.getLoginUser(this);
    }

}
