package com.renvivex.network;

import com.renvivex.network.decoder.Decoder;
import com.renvivex.network.decoder.TextDecoder;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

/**
 * HTTP请求，
 * 与okhttp的request基本一致,只是拆分了{@link com.squareup.okhttp.RequestBody}，
 * 新增了{@link ResponseHandler}响应处理
 * 新增对url中"+"号的转换
 */
public class Request<T> {
    public static CacheControl DefaultCacheControl = new CacheControl.Builder().
            maxAge(5, TimeUnit.SECONDS).build();
    protected com.squareup.okhttp.Request.Builder    builder         = null;
    protected ResponseHandler                        responseHandler = null;
    protected com.squareup.okhttp.Request            rawRequest      = null;
    /**
     * Responses are decoded as text unless setDecoder() replaces this.
     */
    protected Decoder                                decoder         = new TextDecoder();
    protected boolean                                plusTranslate   = true;
    protected String                                 url             = "";
    public Request(Request other){
        builder = new com.squareup.okhttp.Request.Builder();

        // This reads from other's builder, which only gets a url inside build(). OkHttp's build()
        // throws without a url, so other must have been built before. plusTranslate is not copied,
        // so the copy starts at true.
        com.squareup.okhttp.Request raw = other.builder.build();
        url = raw.urlString();
        builder.method(raw.method(), raw.body()); //RequestBody为同一实例，并未拷贝
        builder.tag(raw.tag());
        builder.headers(raw.headers());
        builder.cacheControl(raw.cacheControl());

        responseHandler = other.responseHandler;
        decoder = other.decoder;
    }
    public Request(String url) {
        builder = new com.squareup.okhttp.Request.Builder();

        this.url = url;
        // New requests bypass the cache unless cacheControl() is called.
        builder.cacheControl(CacheControl.FORCE_NETWORK);

    }

    /**
     * The builder only sees the url when build() runs.
     */
    public Request setUrl(String url) {
        this.url = url;
        return this;
    }
    /**
     * Sets the header named {@code name} to {@code value}. If this request already has any headers
     * with that name, they are all replaced.
     */
    public Request header(String name, String value) {
        builder.header(name, value);
        return this;
    }

    /**
     * Adds a header with {@code name} and {@code value}. Prefer this method for multiply-valued
     * headers like "Cookie".
     */
    public Request addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    /**
     * Removes all headers named {@code name}.
     */
    public Request removeHeader(String name) {
        builder.removeHeader(name);
        return this;
    }

    /**
     * Removes all headers on this builder and adds {@code headers}.
     */
    public Request headers(Headers headers) {
        builder.headers(headers);
        return this;
    }

    /**
     * Sets this request's cache control directive.
     */
    public Request cacheControl(CacheControl cacheControl) {
        builder.cacheControl(cacheControl);
        return this;
    }

    public Request get() {
        builder.get();
        return this;
    }

    public Request head() {
        builder.head();
        return this;
    }

    public Request post(RequestBody body) {
        builder.post(body);
        return this;
    }

    public Request delete() {
        builder.delete();
        return this;
    }

    public Request delete(RequestBody body) {
        builder.delete(body);
        return this;
    }

    public Request put(RequestBody body) {
        builder.put(body);
        return this;
    }

    public Request patch(RequestBody body) {
        builder.patch(body);
        return this;
    }

    /**
     * Attaches {@code tag} to the request. It can be used to cancel in-flight calls.
     * */
    public Request setTag(Object tag) {
        builder.tag(tag);
        return this;
    }

    /**
     * Sets responseHandler
     * @param responseHandler 响应处理
     * @return this
     */
    public Request setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    /**
     * Gets responseHandler, Nullable
     * @return 响应处理
     */
    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * 设置Decoder
     * @param decoder 解码器
     * @return this
     */
    public Request setDecoder(Decoder decoder) {
        this.decoder = decoder;
        return this;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public boolean isPlusTranslate() {
        return plusTranslate;
    }

    /**
     * 为true时，build时将url中的"+"转换为"%2B"，默认为true
     * @param plusTranslate 是否转换
     * @return this
     */
    public Request setPlusTranslate(boolean plusTranslate) {
        this.plusTranslate = plusTranslate;
        return this;
    }

    public com.squareup.okhttp.Request build() {
        // For example, "a?q=1+2" becomes "a?q=1%2B2". The field is overwritten, and since the
        // result has no "+", a later build() does not encode it again.
        if (isPlusTranslate() && url.contains("+")) {
            url = url.replace("+", "%2B");
        }
        builder.url(url);
        // The built request is kept for getRawRequest(), which returns null until build() has run.
        rawRequest = builder.build();
        return rawRequest;
    }

    public com.squareup.okhttp.Request getRawRequest(){
        return rawRequest;
    }
    @Override
    protected Request clone() throws CloneNotSupportedException {
        return new Request(this);
    }
}
