// Stand-in for the missing parts of the app's own copy of xUtils 3 (com.solsarel.aj.org.xutils):
// the HttpManager behind x.http(), done with OkHttp. Asynchronous callbacks run on the main
// thread; results are the reply text (a String), or for the Sync calls the text parsed into
// resultType by fastjson.
package com.solsarel.aj.org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.org.xutils.HttpManager;
import com.solsarel.aj.org.xutils.common.Callback;
import com.solsarel.aj.org.xutils.common.util.KeyValue;
import com.solsarel.aj.org.xutils.http.body.MultipartBody;
import com.solsarel.aj.utils.MyHttpMethod;
import com.solsarel.aj.utils.MyRequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManagerImpl implements HttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public <T> Callback.Cancelable get(MyRequestParams params, Callback.CommonCallback<T> callback) {
        return request(MyHttpMethod.GET, params, callback);
    }

    @Override
    public <T> Callback.Cancelable post(MyRequestParams params, Callback.CommonCallback<T> callback) {
        return request(MyHttpMethod.POST, params, callback);
    }

    @Override
    public <T> Callback.Cancelable request(MyHttpMethod method, MyRequestParams params, Callback.CommonCallback<T> callback) {
        Task<T> task = new Task<T>(callback);
        try {
            task.call = CLIENT.newCall(buildRequest(method, params));
        } catch (IllegalArgumentException e) { // not a http(s) URL
            task.finish(null, e);
            return task;
        }
        task.call.enqueue(task);
        return task;
    }

    @Override
    public <T> T getSync(MyRequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(MyHttpMethod.GET, params, resultType);
    }

    @Override
    public <T> T postSync(MyRequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(MyHttpMethod.POST, params, resultType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T requestSync(MyHttpMethod method, MyRequestParams params, Class<T> resultType) throws Throwable {
        String text = execute(method, params);
        return resultType == String.class ? (T) text : JSON.parseObject(text, resultType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T requestSync(MyHttpMethod method, MyRequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
        T result;
        try {
            result = (T) execute(method, params);
        } catch (Throwable ex) {
            callback.onError(ex, false);
            callback.onFinished();
            throw ex;
        }
        callback.onSuccess(result);
        callback.onFinished();
        return result;
    }

    private static String execute(MyHttpMethod method, MyRequestParams params) throws IOException {
        try (Response response = CLIENT.newCall(buildRequest(method, params)).execute()) {
            return read(response);
        }
    }

    /** GET sends the body parameters as the query; POST as a form, or multipart together with the request body. */
    private static Request buildRequest(MyHttpMethod method, MyRequestParams params) {
        if (method == MyHttpMethod.GET) {
            HttpUrl.Builder url = HttpUrl.get(params.getUri()).newBuilder();
            for (KeyValue kv : params.getBodyParams()) {
                url.addQueryParameter(kv.key, String.valueOf(kv.value));
            }
            return new Request.Builder().url(url.build()).get().build();
        }
        RequestBody body;
        MultipartBody files = params.getRequestBody();
        if (params.isMultipart() || files != null) {
            List<KeyValue> parts = new ArrayList<KeyValue>(params.getBodyParams());
            if (files != null) {
                parts.addAll(files.getMultipartParams());
            }
            body = new MultipartBody(parts, files != null ? files.getCharset() : "UTF-8");
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (KeyValue kv : params.getBodyParams()) {
                form.add(kv.key, String.valueOf(kv.value));
            }
            body = form.build();
        }
        return new Request.Builder().url(params.getUri()).post(body).build();
    }

    private static String read(Response response) throws IOException {
        String text = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message() + ": " + text);
        }
        return text;
    }

    private static final class Task<T> implements Callback.Cancelable, okhttp3.Callback {

        private final Callback.CommonCallback<T> callback;
        private Call call;
        private volatile boolean cancelled;

        Task(Callback.CommonCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            finish(null, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                finish(read(response), null);
            } catch (IOException e) {
                finish(null, e);
            } finally {
                response.close();
            }
        }

        void finish(final String result, final Throwable error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    try {
                        if (cancelled) {
                            callback.onCancelled(new Callback.CancelledException("cancelled"));
                        } else if (error != null) {
                            callback.onError(error, false);
                        } else {
                            try {
                                // The reply text is passed whatever T is, while xUtils 3 converts
                                // the reply to the callback's declared result type. With a
                                // callback typed as anything but String, the bridge method's cast
                                // inside onSuccess throws ClassCastException, which arrives as
                                // onError(ex, true).
                                callback.onSuccess((T) result);
                            } catch (Throwable ex) {
                                callback.onError(ex, true);
                            }
                        }
                    } finally {
                        callback.onFinished();
                    }
                }
            });
        }
    }
}
