// Stand-in for XUpdate (com.xuexiang.xupdate): the HTTP service the app hands to XUpdate, through
// which XUpdate downloads; its callbacks are expected on the main thread.
package com.xuexiang.xupdate.proxy;

import java.io.File;

/**
 * Only download here; XUpdate's also has asyncGet, asyncPost, cancelDownload.
 */
public interface IUpdateHttpService {

    /** Downloads url into the file fileName of directory path. */
    void download(String url, String path, String fileName, DownloadCallback callback);

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
