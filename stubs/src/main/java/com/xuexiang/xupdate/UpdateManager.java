// Stand-in for XUpdate (com.xuexiang.xupdate): UpdateManager, made by XUpdate.newBuild(context);
// download(url, listener) saves the APK into the cache dir through XUpdate's IUpdateHttpService and,
// if the listener's onCompleted returns true, opens the install screen; a failed download is
// reported to XUpdate's failure listener (UpdateError 4000) and to the listener.
package com.xuexiang.xupdate;

import android.content.Context;
import android.net.Uri;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

/**
 * Downloads go straight through the IUpdateHttpService set on XUpdate, with no background service
 * or notification, unlike XUpdate, which runs its own downloads in its DownloadService; each
 * callback is passed on to the listener as it comes.
 */
public class UpdateManager {

    private final Context context;
    private final String apkCacheDir;

    private UpdateManager(Builder builder) {
        this.context = builder.context;
        this.apkCacheDir = builder.apkCacheDir;
    }

    public void download(String downloadUrl, final OnFileDownloadListener listener) {
        String fileName = Uri.parse(downloadUrl).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            fileName = "update.apk";
        }
        String dir = apkCacheDir != null ? apkCacheDir : new File(context.getCacheDir(), "xupdate").getPath();
        XUpdate.get().getIUpdateHttpService().download(downloadUrl, dir, fileName,
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        listener.onProgress(progress, total);
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (listener.onCompleted(file)) {
                            _XUpdate.startInstallApk(context, file);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        _XUpdate.onUpdateError(4000, throwable.getMessage());
                        listener.onError(throwable);
                    }
                });
    }

    public static class Builder {

        private final Context context;
        private String apkCacheDir;

        Builder(Context context) {
            this.context = context;
        }

        public Builder apkCacheDir(String apkCacheDir) {
            this.apkCacheDir = apkCacheDir;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
