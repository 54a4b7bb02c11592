// Stand-in for XUpdate (com.xuexiang.xupdate): _XUpdate, the install of a downloaded APK, by the
// system's install screen (file shared through the app's FileProvider, "<package>.fileProvider"),
// and the report of an update error to the failure listener set on XUpdate.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

import java.io.File;

public class _XUpdate {

    public static void startInstallApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Tells the failure listener set on XUpdate (if any) of an error; 4000 is a failed download. */
    public static void onUpdateError(int code, String message) {
        OnUpdateFailureListener listener = XUpdate.get().getOnUpdateFailureListener();
        if (listener != null) {
            listener.onFailure(new UpdateError(code, message));
        }
    }
}
