/*
 * Fragment-host counterpart of the same asynchronous pattern: sendMessage posts the function id,
 * result code and payload to a handler bound to the creating thread, and callbackHandler dismisses
 * the progress dialog, runs the subclass callback, then shows a generic error message for non-zero
 * codes outside a small exempt set. showProgressDialog flags the screen busy and the handler
 * clears the flag after each callback.
 */
package com.solsarel.aj.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.solsarel.aj.util.GlobalStatic;

/**
 * 实现了通用的Fragement工具
 */

public abstract class LibNewFragmentActivity extends BaseFragementActivity {

    protected ProgressDialog progressDialog;
    protected Boolean isExecing = false;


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
     *
     * @param msgWhat  操作类型
     * @param msgArg1  处理结果代码
     * @param msgObject 接收到的数据
     */
    public abstract void callback(int msgWhat, int msgArg1, Object msgObject);

    /**
     * 处理异步返回结果
     */
    protected void callbackHandler(Message msg) {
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
                ) {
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
        // Defaults to a dialog the user cannot cancel; pass true to the two-argument form to allow
        // it.
        showProgressDialog(message, false);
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
