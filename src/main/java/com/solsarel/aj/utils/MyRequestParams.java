/*
 * Mutable request description for x.http(). uri is fixed at construction, while form parameters,
 * the multipart flag and the multipart body are set afterwards.
 */
package com.solsarel.aj.utils;

import com.solsarel.aj.org.xutils.common.util.KeyValue;
import com.solsarel.aj.org.xutils.http.body.MultipartBody;

import java.util.ArrayList;
import java.util.List;

/**
 * x.http() 的请求参数: 地址, 表单参数, 是否 multipart, 以及上传文件的 MultipartBody.
 * multipart 时表单参数和 MultipartBody 的内容一起发送.
 */
public class MyRequestParams {

    private final String uri;
    private boolean multipart;
    /**
     * Kept in insertion order, and the same name may appear more than once.
     */
    private final List<KeyValue> bodyParams = new ArrayList<KeyValue>();
    /**
     * Null until setRequestBody is called.
     */
    private MultipartBody requestBody;

    public MyRequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addBodyParameter(String name, String value) {
        // Appends rather than replaces, so every value added under a repeated name is kept.
        bodyParams.add(new KeyValue(name, value));
    }

    public List<KeyValue> getBodyParams() {
        return bodyParams;
    }

    public MultipartBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(MultipartBody requestBody) {
        this.requestBody = requestBody;
    }
}
