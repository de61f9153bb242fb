package com.renvivex.network.decoder;

import com.renvivex.utils.F;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson解码器, 响应体按JSON解析为指定类型
 * <p/>
 * An empty body decodes to null. A body that is not JSON of the given type makes decode throw
 * Gson's JsonParseException.
 *
 * @param <T> 解码结果类型
 */
public class GsonDecoder<T> implements Decoder {
    private final Type type;

    /**
     * @param type 结果类型, 泛型类型用 TypeToken 取得, 如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()
     */
    public GsonDecoder(Type type) {
        this.type = type;
    }

    /**
     * @param clazz 结果类
     */
    public GsonDecoder(Class<T> clazz) {
        this.type = clazz;
    }

    @Override
    public Object decode(ResponseBody responseBody) throws IOException {
        String text = responseBody.string();
        T result = F.getGson().fromJson(text, type);
        return result;
    }

    @Override
    public String desc(Object data) {
        return F.getGson().toJson(data);
    }
}
