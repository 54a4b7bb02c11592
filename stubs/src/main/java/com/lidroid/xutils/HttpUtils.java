// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils.send, done with OkHttp; the callback runs
// on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        Request request;
        try {
            request = buildRequest(method, url, params);
        } catch (IllegalArgumentException e) { // not a http(s) URL
            deliverFailure(callBack, new HttpException(0, e.getMessage(), e), String.valueOf(e.getMessage()));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(0, e.toString(), e), e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    @SuppressWarnings("unchecked")
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } else {
                    // For a reply that is not 2xx, msg is the reply body. xUtils 2 hands on the
                    // exception's message, which is the status reason phrase.
                    deliverFailure(callBack, new HttpException(response.code(), response.message(), null), body);
                }
            }
        });
    }

    private static Request buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        if (method == HttpRequest.HttpMethod.GET) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> p : params.getBodyParams()) {
                    u.addQueryParameter(p.getKey(), p.getValue());
                }
            }
            return new Request.Builder().url(u.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.getBodyParams()) {
                form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        main().post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
