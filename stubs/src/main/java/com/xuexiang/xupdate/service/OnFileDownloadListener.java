// Stand-in for XUpdate (com.xuexiang.xupdate): listener of UpdateManager.download, called on the
// main thread.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {

    void onStart();

    /** progress from 0 to 1 of total bytes. */
    void onProgress(float progress, long total);

    /** Returns true to let XUpdate install the file (the install screen), false to handle it yourself. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
