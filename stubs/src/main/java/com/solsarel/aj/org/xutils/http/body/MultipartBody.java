// Stand-in for the missing parts of the app's own copy of xUtils 3 (com.solsarel.aj.org.xutils):
// a multipart/form-data body; File values become file parts, other values text parts in the
// given charset. It is an OkHttp RequestBody, and OkHttp's multipart writer does the encoding;
// with no values it is the closing delimiter alone, as xUtils 3 sends it (OkHttp builds no such body).
package com.solsarel.aj.org.xutils.http.body;

import com.solsarel.aj.org.xutils.common.util.KeyValue;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class MultipartBody extends RequestBody {

    private final List<KeyValue> multipartParams;
    private final String charset;
    private final okhttp3.MultipartBody body;
    private final String boundary = java.util.UUID.randomUUID().toString();

    public MultipartBody(List<KeyValue> multipartParams, String charset) {
        this.multipartParams = multipartParams;
        this.charset = charset;
        okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM);
        for (KeyValue kv : multipartParams) {
            if (kv.value instanceof File) {
                File file = (File) kv.value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                builder.addFormDataPart(kv.key, file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            } else {
                try {
                    builder.addFormDataPart(kv.key, null,
                            RequestBody.create(null, String.valueOf(kv.value).getBytes(charset)));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        body = multipartParams.isEmpty() ? null : builder.build();
    }

    public List<KeyValue> getMultipartParams() {
        return multipartParams;
    }

    public String getCharset() {
        return charset;
    }

    public long getContentLength() {
        try {
            return contentLength();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public MediaType contentType() {
        return body != null ? body.contentType() : MediaType.parse("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public long contentLength() throws IOException {
        return body != null ? body.contentLength() : closing().length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (body != null) {
            body.writeTo(sink);
        } else {
            sink.write(closing());
        }
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes();
    }
}
