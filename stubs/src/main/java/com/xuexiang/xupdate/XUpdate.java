// Stand-in for XUpdate (com.xuexiang.xupdate): XUpdate, the global settings (XUpdate.get()...init)
// and XUpdate.newBuild(context) for an UpdateManager. Only APK downloads are done here, through
// the IUpdateHttpService set; this stand-in makes no update checks, so the settings that only
// shape those checks (debug, Wi-Fi only, GET, auto mode, params, silent install) are taken and
// not kept. The failure listener is told of a failed download (UpdateError 4000).
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public class XUpdate {

    private static final XUpdate INSTANCE = new XUpdate();

    private IUpdateHttpService updateHttpService;
    private OnUpdateFailureListener onUpdateFailureListener;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean debug) {
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        return this;
    }

    public XUpdate isGet(boolean get) {
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        return this;
    }

    public XUpdate param(String key, Object value) {
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.onUpdateFailureListener = listener;
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService updateHttpService) {
        this.updateHttpService = updateHttpService;
        return this;
    }

    public void init(Application application) {
    }

    IUpdateHttpService getIUpdateHttpService() {
        return updateHttpService;
    }

    OnUpdateFailureListener getOnUpdateFailureListener() {
        return onUpdateFailureListener;
    }
}
