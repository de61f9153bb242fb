package com.renvivex.network.decoder;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * 文本解码器, 响应体按字符串返回
 * <p/>
 * The charset comes from the Content-Type header, UTF-8 when it names none.
 */
public class TextDecoder implements Decoder {

    @Override
    public Object decode(ResponseBody responseBody) throws IOException {
        return responseBody.string();
    }

    @Override
    public String desc(Object data) {
        return String.valueOf(data);
    }
}
