/*
 * Builds OkHttp requests from an OkhttpParam and runs them: GET as a query string, other verbs as
 * a form body, either enqueued or executed on the calling thread. Each entry point first calls
 * setOkhttpParams, which overwrites the per-request fields that the builders and later callbacks
 * read. Results always go back through MainHandler; when OkhttpManager.responseListener has a JSON
 * class, the body is parsed by reflection and one field is handed on as data. downloadFile resumes
 * into an existing file with a Range header and wraps the body to report progress. Every call is
 * kept in OkhttpManager.callMap under its url while it runs.
 */
package com.miretix.okhttplib;

import android.net.Uri;
import android.text.TextUtils;

import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * All clients are built from the static OkhttpManager.clientBuilder, so settings on it apply to
 * every instance.
 */
public class OkhttpRequest implements OkhttpMethodManager {
    //接口地址
    private String interfaceUrl;
    //response回调
    private OkhttpResponseListener responseListener;
    //参数集合
    private HashMap<String, Object> paramMap;
    /**
     * Used both as the request address and as the key for this call in OkhttpManager.callMap.
     */
    private String url;
    /**
     * Replaced by a new builder on every request in setOkhttpParams, so headers from an earlier
     * request never carry over.
     */
    private Request.Builder okhttpBuilder;

    /**
     * Only the first instance creates the shared client builder; later ones reuse whatever is
     * already stored in OkhttpManager.
     */
    OkhttpRequest() {
        if (OkhttpManager.clientBuilder == null) {
            setOkhttpConfig();
        }
    }

    /**
     * Params must be set before building, because getGetRequest and getFormBodyRequest read
     * paramMap, url and okhttpBuilder. Every way other than GET takes the form-body path, where it
     * is matched against PUT, DELETE, PATCH and POST.
     */
    private Request getRequestWay(int way, final OkhttpParam okhttpParam) {
        setOkhttpParams(okhttpParam);
        if (way == HttpMethod.GET) {
            return getGetRequest();
        } else {
            return getFormBodyRequest(way);
        }
    }

    /**
     * savePath is split at its last '/'. For example, "/sdcard/a/b.apk" gives the directory
     * "/sdcard/a/" and the name "b.apk". A path with no slash gives an empty directory part and
     * the whole path as the name.
     */
    @Override
    public void downloadFile(OkhttpParam okhttpParam, String savePath, final OkhttpCallback.DownloadResult downloadListener) {
        final String fileDir = savePath.substring(0, savePath.lastIndexOf("/") + 1);
        final String fileName = savePath.substring(savePath.lastIndexOf("/") + 1);
        File dir = new File(fileDir);
        // The result of mkdirs is only logged, and the download goes ahead even if the directory
        // could not be made.
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                LogUtil.e("\u6587\u4ef6\u4e0b\u8f7d\u8def\u5f84\u751f\u6210\u6210\u529f");
            } else {
                LogUtil.e("\u6587\u4ef6\u4e0b\u8f7d\u8def\u5f84\u751f\u6210\u5931\u8d25");
            }
        }
        final String filePath = String.format("%s%s", fileDir, fileName);
        final File file = new File(filePath);
        setOkhttpParams(okhttpParam);
        // The range starts at the current file size, so a missing file asks for "bytes=0-" and a
        // 400-byte file asks for "bytes=400-".
        Request request = okhttpBuilder
                .url(url)
                .addHeader("Connection", "close")
                .header("RANGE", "bytes=" + file.length() + "-")
                .build();

        // For a range answer (206) the progress wrapper adds the existing file length to both total
        // and downloaded counts, so progress is reported against the whole file, not only the
        // remaining range; any other answer carries the whole file and adds nothing.
        final Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // file.length() is read when the response arrives, before anything is written. For
                // example, 400 bytes on disk and a 206 with 600 bytes left gives progress against
                // 1000.
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, originalResponse.code() == 206 ? file.length() : 0, downloadListener))
                        .build();
            }
        };
        // Only the client built for this one call carries the interceptor; the shared builder stays
        // as it was.
        Call call = OkhttpManager.clientBuilder.build().newBuilder().addNetworkInterceptor(interceptor).build()
                .newCall(request);
        // The url key is overwritten if another call uses the same url before this one ends.
        OkhttpManager.callMap.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Removal is by value, so a newer call stored under the same url is left in the
                // map.
                OkhttpManager.callMap.values().remove(call);
                // The listener runs through MainHandler, not on OkHttp's callback thread.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                OkhttpManager.callMap.values().remove(call);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                RandomAccessFile savedFile = null;
                try {
                    // An error status is reported as an error; its page is never written to the file.
                    if (!response.isSuccessful()) {
                        // The response is closed before throwing; the catch below then posts
                        // onError with the status code and message.
                        response.close();
                        throw new IOException(response.code() + " " + response.message());
                    }
                    ResponseBody body = response.body();
                    // With a null body the method returns without posting either onSuccess or
                    // onError.
                    if (body == null) {
                        return;
                    }
                    // A whole-file answer (not 206) whose length equals the local size is taken as
                    // already complete, and success is reported without writing anything.
                    if (response.code() != 206 && body.contentLength() == file.length()) {
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                downloadListener.onSuccess(file, filePath);
                            }
                        });
                        return;
                    }
                    is = body.byteStream();
                    // "rwd" writes content synchronously to storage, and seeking to the end
                    // appends the new range after the bytes already saved; a whole-file answer
                    // (not 206) replaces them.
                    savedFile = new RandomAccessFile(file, "rwd");
                    if (response.code() != 206) {
                        // After truncation file.length() is 0, so the seek below starts at the
                        // beginning of the file.
                        savedFile.setLength(0);
                    }
                    //跳过已经下载的字节
                    savedFile.seek(file.length());
                    // body is the DownloadResponseBody set by the interceptor, so each read here
                    // also fires onProgress.
                    while ((len = is.read(buf)) != -1) {
                        savedFile.write(buf, 0, len);
                    }
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onSuccess(file, filePath);
                        }
                    });
                } catch (final Exception e) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onError(call, e);
                        }
                    });
                } finally {
                    // The stream and file are closed on every path; a failure while closing is
                    // only printed and never reaches the listener.
                    try {
                        if (is != null)
                            is.close();
                        if (savedFile != null)
                            savedFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void get(OkhttpParam okhttpParam, OkhttpCallback.Callback totalBack) {
        asyncTaskCallback(totalBack, getRequestWay(HttpMethod.GET, okhttpParam));
    }

    @Override
    public void post(OkhttpParam okhttpParam, OkhttpCallback.Callback totalBack) {
        asyncTaskCallback(totalBack, getRequestWay(HttpMethod.POST, okhttpParam));
    }

    /**
     * way is compared with the HttpMethod constants in getRequestWay.
     */
    @Override
    public void request(int way, OkhttpParam okhttpParam, OkhttpCallback.Callback totalBack) {
        asyncTaskCallback(totalBack, getRequestWay(way, okhttpParam));
    }

    /**
     * Each request builds a new client from the shared builder, so changes to the builder apply to
     * later calls.
     */
    private void asyncTaskCallback(final OkhttpCallback.Callback totalBack, Request request) {
        Call call = OkhttpManager.clientBuilder.build().newCall(request);
        OkhttpManager.callMap.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                OkhttpManager.callMap.values().remove(call);
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // When the response has no body, neither callback is fired; an
                        // IOException while reading goes to totalBack.onError.
                        final String result = body.string();
                        // With a listener and JSON class, the body is parsed. If onResponse
                        // returns true, the field named by getDataField is read and passed on as a
                        // string. String.valueOf turns a null field value into "null".
                        MainHandler.getInstance().post(() -> {
                            if (responseListener != null && responseListener.getJsonCls() != null) {
                                try {
                                    Object jsonObj = parseFirstJson(result, responseListener.getJsonCls());
                                    if (responseListener.onResponse(interfaceUrl, result, jsonObj)) {
                                        // getDeclaredField sees only fields declared on that class
                                        // itself. A missing name throws, lands in the catch below
                                        // and is reported with the parse-failure message.
                                        Field dataField = jsonObj.getClass().getDeclaredField(responseListener.getDataField());
                                        dataField.setAccessible(true);
                                        String value = String.valueOf(dataField.get(jsonObj));
                                        totalBack.onSuccess(result, value);
                                    } else {
                                        responseListener.onError(interfaceUrl, result, "\u540e\u53f0\u8fd4\u56de\u9519\u8bef\u4fe1\u606f");
                                        totalBack.onError(call, new Exception(result));
                                    }
                                } catch (Exception e) {
                                    // The listener's return value decides the outcome: true gives
                                    // onSuccess with null data, false gives onError carrying the
                                    // raw body.
                                    boolean error = responseListener.onError(interfaceUrl, result, "json\u89e3\u6790\u5f02\u5e38,\u54cd\u5e94\u6570\u636e\u7ed3\u6784\u683c\u5f0f\u4e0d\u4e00\u6837");
                                    if (error) {
                                        totalBack.onSuccess(result, null);
                                    } else {
                                        totalBack.onError(call, new Exception(result));
                                    }
                                }
                            } else {
                                // With no listener or no JSON class, the raw body is passed on and
                                // data is null.
                                totalBack.onSuccess(result, null);
                            }
                        });
                    }
                } catch (IOException e) {
                    MainHandler.getInstance().post(() -> totalBack.onError(call, e));
                }
            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                OkhttpManager.callMap.values().remove(call);
                MainHandler.getInstance().post(() -> totalBack.onError(call, e));
            }
        });
    }

    @Override
    public void getSync(OkhttpParam okhttpParam, OkhttpCallback.Callback totalBack) {
        syncRequest(totalBack, getRequestWay(HttpMethod.GET, okhttpParam));
    }

    @Override
    public void postSync(OkhttpParam okhttpParam, OkhttpCallback.Callback totalBack) {
        syncRequest(totalBack, getRequestWay(HttpMethod.POST, okhttpParam));
    }

    @Override
    public void requestSync(int way, OkhttpParam okhttpParam, OkhttpCallback.Callback totalBack) {
        syncRequest(totalBack, getRequestWay(way, okhttpParam));
    }

    /**
     * execute blocks the calling thread, but the callbacks are still posted through MainHandler,
     * so they run after this method has returned.
     */
    private void syncRequest(final OkhttpCallback.Callback totalBack, Request request) {
        final Call call = OkhttpManager.clientBuilder.build().newCall(request);
        OkhttpManager.callMap.put(url, call);
        try {
            Response response = call.execute();
            OkhttpManager.callMap.values().remove(call);
            ResponseBody body = response.body();
            // A null body posts no callback at all, and the call stays removed from the map.
            if (body != null) {
                final String result = body.string();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (responseListener != null && responseListener.getJsonCls() != null) {
                            try {
                                Object jsonObj = parseFirstJson(result, responseListener.getJsonCls());
                                if (responseListener.onResponse(interfaceUrl, result, jsonObj)) {
                                    Field dataField = jsonObj.getClass().getDeclaredField(responseListener.getDataField());
                                    dataField.setAccessible(true);
                                    String value = String.valueOf(dataField.get(jsonObj));
                                    totalBack.onSuccess(result, value);
                                } else {
                                    responseListener.onError(interfaceUrl, result, "\u540e\u53f0\u8fd4\u56de\u9519\u8bef\u4fe1\u606f");
                                    totalBack.onError(call, new Exception(result));
                                }
                            } catch (Exception e) {
                                boolean error = responseListener.onError(interfaceUrl, result, "json\u89e3\u6790\u5f02\u5e38,\u54cd\u5e94\u6570\u636e\u7ed3\u6784\u683c\u5f0f\u4e0d\u4e00\u6837");
                                if (error) {
                                    totalBack.onSuccess(result, null);
                                } else {
                                    totalBack.onError(call, new Exception(result));
                                }
                            }
                        } else {
                            totalBack.onSuccess(result, null);
                        }
                    }
                });
            }
        } catch (final IOException e) {
            // A failure from execute or from reading the body also removes the call by value
            // before reporting.
            OkhttpManager.callMap.values().remove(call);
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    totalBack.onError(call, e);
                }
            });
        }
    }

    /**
     * Creates T through its public no-argument constructor, then fills every declared field from
     * the JSON key of the same name. A missing key makes getInt, getString, getBoolean or get
     * throw. The type name is lowercased, so "boolean" and "Boolean" both use getBoolean, while
     * "Integer" falls to default. The default case assigns whatever get returns, and field.set
     * throws if that value does not fit the field.
     */
    public <T> T parseFirstJson(String json, Class<T> tClass) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        T t = tClass.getConstructor().newInstance();
        Field[] fields = tClass.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String type = field.getType().getSimpleName();
            switch (type.toLowerCase()) {
                case "int":
                    field.set(t, jsonObject.getInt(field.getName()));
                    break;
                case "string":
                    field.set(t, jsonObject.getString(field.getName()));
                    break;
                case "boolean":
                    field.set(t, jsonObject.getBoolean(field.getName()));
                    break;
                default:
                    field.set(t, jsonObject.get(field.getName()));
                    break;
            }
        }
        return t;
    }

    /**
     * interfaceUrl and responseListener stay in fields that the async callbacks read when they
     * run, so they hold the values from the most recent request on this instance.
     */
    private void setOkhttpParams(OkhttpParam okhttpParam) {
        interfaceUrl = okhttpParam.interfaceUrl;
        responseListener = OkhttpManager.responseListener;
        paramMap = okhttpParam.getParamMap();
        url = okhttpParam.getUrl();
        okhttpBuilder = new Request.Builder();
        HashMap<String, Object> headerMap = okhttpParam.getHeaderMap();
        // addHeader keeps duplicates, so a key from the header map and the token key can both
        // appear.
        for (String key : headerMap.keySet()) {
            Object value = headerMap.get(key);
            okhttpBuilder.addHeader(key, String.valueOf(value));
        }
        // The token goes into a header only when isHeaderForToken is set. Otherwise getGetRequest
        // or getFormBodyRequest puts it in the query or the body.
        if (OkhttpParam.tokenKey != null && OkhttpParam.tokenValue != null && OkhttpParam.isHeaderForToken) {
            okhttpBuilder.addHeader(OkhttpParam.tokenKey, OkhttpParam.tokenValue);
        }
    }

    /**
     * Replaces the shared builder, so every later call on any instance builds clients with these
     * timeouts.
     */
    private void setOkhttpConfig() {
        OkhttpManager.clientBuilder = new OkHttpClient.Builder();
        OkhttpManager.clientBuilder.readTimeout(20, TimeUnit.SECONDS);
        OkhttpManager.clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        OkhttpManager.clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        // 唤醒等待客户端配置完成的线程
        synchronized (OkhttpManager.clientLock) {
            OkhttpManager.clientLock.notifyAll();
        }
    }

    private Request getGetRequest() {
        StringBuilder urlBuilder = new StringBuilder(url);
        // With an empty map the url is left as it is, apart from the token.
        if (paramMap.size() > 0) {
            if (!url.contains("?")) {
                urlBuilder.append("?");
            }
            for (String key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                // Skips null values, empty strings and the literal "null"; values are URL-encoded.
                if (value != null && !TextUtils.isEmpty(String.valueOf(value)) && !TextUtils.equals(String.valueOf(value), "null")) {
                    // The separator is chosen from the built text, so the first kept value follows
                    // the "?" directly and later ones get "&".
                    if (!urlBuilder.toString().endsWith("?")) {
                        urlBuilder.append("&");
                    }
                    urlBuilder.append(key).append("=").append(Uri.encode(String.valueOf(value)));
                }
            }
        }
        // The token goes into the URL with or without other parameters.
        if (OkhttpParam.tokenKey != null && OkhttpParam.tokenValue != null && !OkhttpParam.isHeaderForToken) {
            urlBuilder.append(urlBuilder.indexOf("?") < 0 ? "?" : "&")
                    .append(OkhttpParam.tokenKey).append("=").append(Uri.encode(OkhttpParam.tokenValue));
        }
        return okhttpBuilder.url(urlBuilder.toString()).get().build();
    }

    /**
     * Null values, empty strings and "null" are dropped from the body here as well. Parameters go
     * only into the body, never into the url.
     */
    private Request getFormBodyRequest(int method) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (String key : paramMap.keySet()) {
            Object value = paramMap.get(key);
            if (value != null && !TextUtils.isEmpty(String.valueOf(value)) && !TextUtils.equals(String.valueOf(value), "null")) {
                formBodyBuilder.add(key, String.valueOf(value));
            }
        }
        if (OkhttpParam.tokenKey != null && OkhttpParam.tokenValue != null && !OkhttpParam.isHeaderForToken) {
            formBodyBuilder.add(OkhttpParam.tokenKey, OkhttpParam.tokenValue);
        }
        FormBody formBody = formBodyBuilder.build();
        Request.Builder requestBuilder = okhttpBuilder.url(url);
        // A method value matching none of these cases sets no body, and the builder keeps its
        // default method.
        switch (method) {
            case HttpMethod.PUT:
                requestBuilder.put(formBody);
                break;
            case HttpMethod.DELETE:
                requestBuilder.delete(formBody);
                break;
            case HttpMethod.PATCH:
                requestBuilder.patch(formBody);
                break;
            case HttpMethod.POST:
                requestBuilder.post(formBody);
                break;
        }
        return requestBuilder.build();
    }

    /**
     * Passes type and length through from the wrapped body, and counts bytes as they are read so
     * it can report progress.
     */
    private static class DownloadResponseBody extends ResponseBody {
        private Response originalResponse;
        private OkhttpCallback.DownloadResult downloadListener;
        /**
         * This holds the bytes already on disk for a 206 response, and 0 otherwise.
         */
        private long oldPoint;

        public DownloadResponseBody(Response originalResponse, long oldContentLength, OkhttpCallback.DownloadResult downloadListener) {
            this.originalResponse = originalResponse;
            this.downloadListener = downloadListener;
            this.oldPoint = oldContentLength;
        }

        @Override
        public MediaType contentType() {
            // A null wrapped body throws NullPointerException here instead of later.
            Objects.requireNonNull(originalResponse.body());
            return originalResponse.body().contentType();
        }

        @Override
        public long contentLength() {
            Objects.requireNonNull(originalResponse.body());
            return originalResponse.body().contentLength();
        }

        @Override
        public BufferedSource source() {
            Objects.requireNonNull(originalResponse.body());
            BufferedSource source = originalResponse.body().source();
            // Each call to source() wraps the stream anew with its own counter starting at zero.
            return Okio.buffer(new ForwardingSource(source) {
                private long totalBytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // End of stream (-1) adds nothing, but onProgress still fires once more with
                    // the final count.
                    totalBytesRead += bytesRead == -1 ? 0 : bytesRead;
                    if (downloadListener != null) {
                        // For example, with contentLength 600 and oldPoint 400, reading 200 bytes
                        // reports (1000, 600). If the length is unknown (-1), the total is
                        // oldPoint minus one.
                        downloadListener.onProgress(contentLength() + oldPoint, totalBytesRead + oldPoint);
                    }
                    return bytesRead;
                }
            });
        }
    }
}
