package com.renvivex.network;

/**
 * 响应处理
 * <p/>
 * HttpClient.send delivers exactly one of the two calls, on the thread whose Looper HttpClient
 * was loaded on (the main thread in the app).
 *
 * @param <T> 请求结果类型
 */
public interface ResponseHandler<T> {
    /**
     * 收到响应, 任何状态码
     *
     * @param response 响应
     */
    void onResponse(Response response);

    /**
     * 请求失败, 如网络不通、超时或取消
     *
     * @param request 请求
     * @param e       异常
     */
    void onException(Request<T> request, Exception e);
}
