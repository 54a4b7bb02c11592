/*
 * Downloads a file for XUpdate through the shared OkHttpClient of OkHttpUtils and reports back on
 * the main thread. download calls onStart on the caller's thread and enqueues the request. The
 * OkHttp worker thread then streams the body to path/fileName. Progress, success and errors are
 * all posted through one main-looper Handler, so the callbacks run in the order they were posted.
 */
package com.solsarel.aj.service;

import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * XUpdate 的网络请求服务: 用 OkHttpUtils 的 OkHttpClient 下载 apk, 回调在主线程.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread even
     * though the download runs on an OkHttp worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void download(String url, final String path, final String fileName, final DownloadCallback callback) {
        callback.onStart();
        Request request = new Request.Builder().url(url).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it reaches onError through the
                    // same catch as network and file errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    File dir = new File(path);
                    dir.mkdirs();
                    final File file = new File(dir, fileName);
                    // contentLength is -1 when the server sends no length, and progress then stays
                    // 0.
                    final long total = response.body().contentLength();
                    long sum = 0;
                    int lastPercent = -1;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            // 进度每变化 1% 通知一次
                            final float progress = total > 0 ? sum * 1.0f / total : 0;
                            // Posts only when the whole percent changes. With total 100000, a
                            // first read of 8192 bytes gives 0.08192, which is percent 8, and is
                            // posted; later reads still at percent 8 are skipped. With no length,
                            // percent 0 is posted once.
                            if ((int) (progress * 100) != lastPercent) {
                                lastPercent = (int) (progress * 100);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress, total);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Closes the file even when a read or write fails, before the catch below
                        // reports the error.
                        out.close();
                    }
                    // Posted after the last progress update, so onSuccess arrives after all the
                    // progress callbacks.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    error(callback, e);
                } finally {
                    // Releases the response body on success and on failure alike.
                    response.close();
                }
            }
        });
    }

    private void error(final DownloadCallback callback, final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
