package com.renvivex.network.decoder;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * 响应解码器
 * <p/>
 * Turns the body of a successful response into the object that
 * {@link com.renvivex.network.Response#getResult()} returns.
 */
public interface Decoder {
    /**
     * 解码响应体
     *
     * @param responseBody 响应体, 解码后由调用者关闭
     * @return 解码结果
     */
    Object decode(ResponseBody responseBody) throws IOException;

    /**
     * 结果描述, 用于调试日志
     *
     * @param data decode的结果
     * @return 描述
     */
    String desc(Object data);
}
