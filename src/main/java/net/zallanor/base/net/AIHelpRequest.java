/*
 * Each request runs on the shared cached thread pool. It opens an HttpURLConnection, sends its
 * body and reads the answer through readBody, which turns any non-2xx status into a
 * RequestException and disconnects on every path. POST and upload answers go through parseAnswer,
 * which checks the flag envelope, while GET text goes straight to convert. Both derive T from the
 * callback's declared type argument. A result goes to postSuccess; any exception goes to
 * postFailure, which maps it to a code and description.
 */
package net.zallanor.base.net;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.callback.UploadCallback;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.utils.DeviceUuidFactory;
import net.zallanor.utils.TLog;

import org.json.JSONObject;

/**
 * 网络请求：POST JSON、GET 原始文本、multipart 文件上传。
 * 请求在工作线程执行；成功先在工作线程回调 onAsyncReqSuccess，再在主线程回调 onReqSuccess；
 * 失败在主线程回调 onFailure(code, desc)。
 */
public class AIHelpRequest {

    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Code for failures that are not a RequestException, and for a false flag whose answer carries
     * no code.
     */
    private static final int ERROR_CODE_EXCEPTION = -1;
    private static final Gson GSON = new Gson();

    private AIHelpRequest() {
    }

    public static AIHelpRequest getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final AIHelpRequest INSTANCE = new AIHelpRequest();
    }

    /**
     * POST params（为 null 时发送 {}）到 REQUEST_SCHEME + HOST_URL + path，应答的 data 转成 T
     */
    public <T> void requestPostByJson(final String path, final JSONObject params, final ReqCallback<T> callback) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    HttpURLConnection conn = openPost(path, "application/json; charset=utf-8");
                    byte[] body = (params == null ? "{}" : params.toString()).getBytes(StandardCharsets.UTF_8);
                    writeBody(conn, body);
                    result = parseAnswer(readBody(conn), callback);
                } catch (Exception e) {
                    postFailure(callback, e);
                    return;
                }
                // Because success is posted outside the try, an exception while dispatching it
                // never also leads to onFailure.
                postSuccess(callback, result);
            }
        });
    }

    /**
     * GET 完整地址，应答原文（UTF-8，不做任何修改）作为 T 回调
     */
    public <T> void requestGetByAsync(final String url, final JSONObject params, final ReqCallback<T> callback) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MILLIS);
                    conn.setReadTimeout(TIMEOUT_MILLIS);
                    conn.setRequestMethod("GET");
                    // There is no flag envelope here: the whole body goes to convert, so any
                    // non-String T is Gson-mapped from the full text.
                    result = convert(readBody(conn), callback);
                } catch (Exception e) {
                    postFailure(callback, e);
                    return;
                }
                postSuccess(callback, result);
            }
        });
    }

    /**
     * multipart/form-data 上传一个文件（字段名 file），应答的 data 转成 T
     */
    public <T> void requestUpLoadFile(final String path, final File file, final UploadCallback<T> callback) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // The boundary comes from the current time, so each upload gets a fresh one.
                    String boundary = "----zallaNor" + System.currentTimeMillis();
                    HttpURLConnection conn = openPost(path, "multipart/form-data; boundary=" + boundary);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    String head = "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n";
                    body.write(head.getBytes(StandardCharsets.UTF_8));
                    // The whole file is copied into memory first, because writeBody needs the
                    // exact length before sending.
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, body);
                    }
                    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    writeBody(conn, body.toByteArray());
                    result = parseAnswer(readBody(conn), callback);
                } catch (Exception e) {
                    postFailure(callback, e);
                    return;
                }
                postSuccess(callback, result);
            }
        });
    }

    private HttpURLConnection openPost(String path, String contentType) throws IOException {
        // HOST_URL is read at call time, so a change to API's fields applies to the next request;
        // path is appended as is.
        HttpURLConnection conn = (HttpURLConnection) new URL(API.REQUEST_SCHEME + API.HOST_URL + path).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("appKey", Const.APP_KEY);
        conn.setRequestProperty("targetLanguage", Const.TARGET_LAN);
        conn.setRequestProperty("sdkVersion", Const.SDK_VERSION);
        conn.setRequestProperty("sdkPlatform", Const.SDK_PLATFORM);
        conn.setRequestProperty("appVersion", Const.APP_VERSION);
        conn.setRequestProperty("buildType", Const.BUILD_TYPE);
        conn.setRequestProperty("deviceId", DeviceUuidFactory.id(zallaNorContext.getInstance().getContext()));
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, byte[] body) throws IOException {
        // Fixed-length streaming sends a Content-Length header and writes the body without
        // chunking it.
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException, RequestException {
        try {
            // getResponseCode performs the request if that has not happened yet. A status outside
            // 200 to 299 becomes a RequestException whose code is that status; for example, 404
            // gives code 404 and a desc of "HTTP 404 " plus the server's message.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new RequestException(status, "HTTP " + status + " " + conn.getResponseMessage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, out);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
    }

    /**
     * {"flag","code","desc","data"}：flag 为 false 时抛出 code/desc，否则把 data 转成 T
     */
    private static <T> T parseAnswer(String body, ReqCallback<T> callback) throws Exception {
        JSONObject answer = new JSONObject(body);
        // A missing flag reads as false, so an answer without one is a failure, with code -1
        // unless the answer has a code.
        if (!answer.optBoolean("flag")) {
            throw new RequestException(answer.optInt("code", ERROR_CODE_EXCEPTION), answer.optString("desc"));
        }
        Object data = answer.opt("data");
        // Absent or JSON-null data becomes null text. Otherwise an object like {"id":1} becomes
        // its JSON text, and a string value becomes its plain text.
        String text = (data == null || data == JSONObject.NULL) ? null : data.toString();
        return convert(text, callback);
    }

    /**
     * T 为 String 时原样返回文本（data 为空时为 ""），否则用 Gson 映射（data 为空时为 null）
     */
    @SuppressWarnings("unchecked")
    private static <T> T convert(String text, ReqCallback<T> callback) {
        // Without a callback there is nothing to take the type from, so the result is null.
        if (callback == null) return null;
        Type type = String.class;
        // For new ReqCallback<UploadEntity>() {...} the generic superclass is
        // ReqCallback<UploadEntity>, which gives UploadEntity. If the callback's direct superclass
        // has no type argument, the type falls back to String.
        Type superType = callback.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            type = ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        if (type == String.class) return (T) (text == null ? "" : text);
        if (text == null) return null;
        return GSON.fromJson(text, type);
    }

    private static <T> void postSuccess(final ReqCallback<T> callback, final T result) {
        if (callback == null) return;
        // An exception from onAsyncReqSuccess is only logged, so onReqSuccess is still posted to
        // the main thread.
        try {
            callback.onAsyncReqSuccess(result);
        } catch (Exception e) {
            TLog.e("AIHelpRequest", "onAsyncReqSuccess failed: " + e);
        }
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onReqSuccess(result);
            }
        });
    }

    private static void postFailure(final ReqCallback<?> callback, Exception e) {
        // A RequestException keeps its code and message; anything else becomes -1 with
        // e.toString(), for example "java.net.SocketTimeoutException: ..." for a timeout.
        final int code = e instanceof RequestException ? ((RequestException) e).code : ERROR_CODE_EXCEPTION;
        final String desc = e instanceof RequestException ? e.getMessage() : e.toString();
        // With no callback, the failure is only logged, on the worker thread.
        if (callback == null) {
            TLog.e("AIHelpRequest", "request failed, code: " + code + ", msg: " + desc);
            return;
        }
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, desc);
            }
        });
    }

    /**
     * Carries a server code from the envelope, or an HTTP status, through to postFailure.
     */
    private static class RequestException extends Exception {
        final int code;

        RequestException(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }
}
