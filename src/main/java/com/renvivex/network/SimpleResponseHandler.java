package com.renvivex.network;

import com.renvivex.log.L;

/**
 * 简单响应处理
 * <p/>
 * Splits a response by status: 2xx goes to {@link #onSuccess(Object)} with the decoded result,
 * any other status to {@link #onFailure(int, String)} with the status code and the body text
 * (the server's ErrorResponse JSON). A failure while reading or decoding the body goes to
 * {@link #onException(Request, Exception)}, as do network failures.
 *
 * @param <T> 解码结果类型
 */
public abstract class SimpleResponseHandler<T> implements ResponseHandler<T> {
    private static final String TAG = SimpleResponseHandler.class.getName();

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Response response) {
        if (response.getException() != null) {
            onException(response.getRequest(), response.getException());
        } else if (response.isSuccessful()) {
            onSuccess((T) response.getResult());
        } else {
            Object result = response.getResult();
            onFailure(response.getCode(), result == null ? "" : result.toString());
        }
    }

    /**
     * 请求成功
     *
     * @param data 解码结果, 空响应体时为null
     */
    public abstract void onSuccess(T data);

    /**
     * 服务器返回非2xx状态
     *
     * @param code    HTTP状态码
     * @param message 响应体文本
     */
    public abstract void onFailure(int code, String message);

    /**
     * 请求异常, 缺省只记录日志
     */
    @Override
    public void onException(Request<T> request, Exception e) {
        String url = request != null ? request.url : "";
        L.e(TAG, "request failed: " + url, e);
    }
}
