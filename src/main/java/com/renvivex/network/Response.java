package com.renvivex.network;

import com.renvivex.log.L;
import com.renvivex.network.decoder.Decoder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.ResponseBody;

/**
 * HTTP响应
 * <p/>
 * Wraps the OkHttp response together with the {@link Request} that produced it. The body is read
 * once, when the response is built: a 2xx body goes through the request's {@link Decoder}, any
 * other body is kept as its plain text (for the server's {@code {"errorno":..,"errormsg":..}}).
 * A failure while reading or decoding the body is kept and returned by {@link #getException()},
 * and the result is then null.
 */
public class Response {
    private static final String TAG = Response.class.getName();

    private final com.squareup.okhttp.Response rawResponse;
    private final Request request;
    private Object result = null;
    private Exception exception = null;

    /**
     * 构造并读取响应体
     *
     * @param rawResponse OkHttp响应
     * @param request     请求
     */
    public Response(com.squareup.okhttp.Response rawResponse, Request request) {
        this.rawResponse = rawResponse;
        this.request = request;

        ResponseBody body = rawResponse.body();
        if (body == null) {
            return;
        }
        try {
            if (rawResponse.isSuccessful()) {
                Decoder decoder = request.getDecoder();
                result = decoder != null ? decoder.decode(body) : body.string();
            } else {
                result = body.string();
            }
        } catch (Exception e) {
            L.w(TAG, "", e);
            exception = e;
            result = null;
        } finally {
            try {
                body.close();
            } catch (Exception e) {
                L.w(TAG, "", e);
            }
        }
    }

    public Request getRequest() {
        return request;
    }

    public com.squareup.okhttp.Response getRawResponse() {
        return rawResponse;
    }

    /**
     * 结果: 成功时为解码后的对象, 失败时为响应体文本
     *
     * @return 结果, 响应体读取或解码失败时为null
     */
    public Object getResult() {
        return result;
    }

    /**
     * 读取或解码响应体时发生的异常
     *
     * @return 异常, 无异常时为null
     */
    public Exception getException() {
        return exception;
    }

    /**
     * HTTP状态码
     */
    public int getCode() {
        return rawResponse.code();
    }

    /**
     * HTTP状态信息
     */
    public String getMessage() {
        return rawResponse.message();
    }

    /**
     * 状态码是否为2xx
     */
    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    /**
     * 响应头, 同名多个时取最后一个, 没有时为null
     */
    public String getHeader(String name) {
        return rawResponse.header(name);
    }

    public Headers getHeaders() {
        return rawResponse.headers();
    }

    /**
     * 结果描述, 用于调试日志
     */
    public String desc() {
        if (isSuccessful() && request.getDecoder() != null) {
            return request.getDecoder().desc(result);
        }
        return String.valueOf(result);
    }
}
