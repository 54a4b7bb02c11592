/*
 * Contract for sending HTTP requests described by MyRequestParams. The asynchronous forms return a
 * Cancelable and report to a CommonCallback. The Sync forms block and return a result built from a
 * result class or a TypedCallback, and they may throw on failure. get and post fix the HTTP
 * method, while the request forms take it as a MyHttpMethod.
 */
package com.solsarel.aj.org.xutils;

import com.solsarel.aj.org.xutils.common.Callback;
import com.solsarel.aj.utils.MyHttpMethod;
import com.solsarel.aj.utils.MyRequestParams;

public interface HttpManager {

    <T> Callback.Cancelable get(MyRequestParams params, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable post(MyRequestParams params, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable request(MyHttpMethod method, MyRequestParams params, Callback.CommonCallback<T> callback);

    <T> T getSync(MyRequestParams params, Class<T> resultType) throws Throwable;

    <T> T postSync(MyRequestParams params, Class<T> resultType) throws Throwable;

    <T> T requestSync(MyHttpMethod method, MyRequestParams params, Class<T> resultType) throws Throwable;

    <T> T requestSync(MyHttpMethod method, MyRequestParams params, Callback.TypedCallback<T> callback) throws Throwable;
}
