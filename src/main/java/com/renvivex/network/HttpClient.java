package com.renvivex.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvivex.log.L;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * http连接客户端
 * <p/>
 * 基于OkHttp，提供缓存、超时、证书以及cookie的配置
 */
public class HttpClient {
    private final static String TAG = HttpClient.class.getName();

    /**
     * getOkHttpClient() exposes this instance, so changes made through it also affect this
     * wrapper.
     */
    private OkHttpClient client = null;
    private boolean debug = false;

    /**
     * 缺省默认构造函数
     */
    public HttpClient() {
        // Defaults are 5000 ms to connect and 10000 ms each for read and write. Cookies are
        // accepted only from the server that set them and are held by a CookieManager with no
        // store given.
        client = new OkHttpClient();

        //set Timeout
        client.setConnectTimeout(CONNECTTIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(READTIMEOUT, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(WRITETIMEOUT, TimeUnit.MILLISECONDS);

        //cookie
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    }

    /**
     * 复制
     * @param other 被复制的客户端
     */
    private HttpClient(HttpClient other) {
        client = other.client.clone();
        // The debug flag is carried over together with the cloned OkHttp client.
        debug = other.debug;
    }

    /**
     * 构造函数,传入context，使用缓存
     *
     * @param context   上下文
     * @param cacheName 缓存名称
     */
    public HttpClient(Context context, String cacheName) {
        // Running this() first applies timeouts and cookie handling before the cache is added.
        this();
        // A cacheName of "http" gives the directory <app cache dir>/http.
        File directory = context.getCacheDir();
        //Cache Directory
        File cacheDir = new File(directory.getPath() + "/" + cacheName);
        if (!cacheDir.exists()) {
            boolean bCacheCreated = cacheDir.mkdirs();
            if (!bCacheCreated) {
                // A failed mkdirs only logs a warning, and the Cache below is still created on
                // that path.
                L.w(TAG, "cache create failed, no cache used");
            }
        }

        // 设置缓存路径和缓存大小 20M
        Cache cache = new Cache(cacheDir, 20 * 1024 * 1024);
        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes.
        client.setCache(cache);
    }

    /**
     * http 连接超时，单位毫秒
     */
    private static final int CONNECTTIMEOUT = 5 * 1000;

    /**
     * http 读取超时，单位毫秒
     */
    private static final int READTIMEOUT = 10 * 1000;
    /**
     * http 写超时，单位毫秒
     */
    private static final int WRITETIMEOUT = 10 * 1000;
    /**
     * 获取OkHttpClient
     *
     * @return OkHttpClient
     */
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * 修改证书文件, 使用res下的raw目录中的证书文件
     *
     * @param context  上下文
     * @param rawResid 证书文件的资源id
     */
    public void setSslCert(Context context, int rawResid) {
        // The raw resource stream is closed by setSslCert(InputStream).
        setSslCert(context.getResources().openRawResource(rawResid));
    }

    /**
     * 修改证书文件, inputStream 为证书文件流, 读取后关闭
     *
     * @param inputStream 证书文件流
     */
    public void setSslCert(InputStream inputStream) {
        // Only the single certificate read from the stream ends up in the KeyStore, so this client
        // trusts that certificate alone instead of the system CAs. Any exception is logged and the
        // previous socket factory is left in place.
        try {
            Certificate ca;
            // X509 standrands
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // X509 certificate
            ca = certFactory.generateCertificate(inputStream);

            // create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null makes an empty KeyStore. It has to be initialized like this before
            // setCertificateEntry.
            keyStore.load(null, null);

            //set alias
            keyStore.setCertificateEntry("ca", ca);

            // create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            context.init(null, tmf.getTrustManagers(), null);

            client.setSslSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            L.e(TAG, "", e);
        } finally {
            try {
                // The stream is closed on success and on failure alike.
                inputStream.close();
            } catch (IOException e) {
                L.e(TAG, "", e);
            }
        }
    }


    /**
     * responseHandler
     */
    private static class MyHandler extends Handler {
        /**
         * msg.what 1 carries a Response. Any other value carries Object[]{Request, Exception} in
         * the order MyCallback.onFailure builds it.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Response response = (Response) msg.obj;
                Request request = response.getRequest();

                // With no ResponseHandler set, the result is dropped.
                if (request.getResponseHandler() != null) {
                    request.getResponseHandler().onResponse(response);
                }
            } else {
                Object[] obj = (Object[]) msg.obj;
                Request request = (Request) obj[0];
                Exception e = (Exception) obj[1];

                if (request.getResponseHandler() != null) {
                    request.getResponseHandler().onException(request, e);
                }

            }

        }
    }

    /**
     * A no-arg Handler binds to the Looper of the thread that creates it. Here that is the thread
     * that first loads HttpClient, so that thread needs a Looper, and all async callbacks run on
     * it.
     */
    private static final MyHandler handler = new MyHandler();

    /**
     * 响应回调，转发到handler处理
     */
    private class MyCallback implements com.squareup.okhttp.Callback {
        /**
         * The wrapper Request is kept here because OkHttp passes back only its own raw request,
         * while the ResponseHandler lives on the wrapper.
         */
        private Request request = null;

        public MyCallback(Request request) {
            this.request = request;
        }

        @Override
        public void onFailure(com.squareup.okhttp.Request request, IOException e) {
            if (debug) {
                L.ws(TAG);
                L.w(TAG, String.format("response: error (%s) %s", request.method(),
                        request.urlString()));
            }
            Object[] obj = new Object[2];
            obj[0] = this.request;
            obj[1] = e;
            handler.obtainMessage(0, obj).sendToTarget();
        }

        @Override
        public void onResponse(com.squareup.okhttp.Response rawResponse) throws IOException {
            // This runs on OkHttp's worker thread. Logging happens there, and only then is the
            // response posted to the handler thread.
            Response response = new Response(rawResponse, request);
            printResponse(response);
            handler.obtainMessage(1, response).sendToTarget();
        }
    }

    /**
     * 发送异步请求
     *
     * @param request 请求
     */
    public void send(final Request request) {
        com.squareup.okhttp.Request rawRequest = request.build();
        printRequest(rawRequest);
        // This returns at once. The ResponseHandler is invoked later through the static handler,
        // and a tag set on the request lets cancel() stop the call.
        client.newCall(rawRequest).enqueue(new MyCallback(request));
    }

    /**
     * 发送同步请求
     *
     * @param request 请求
     * @return 响应
     */
    public Response sendSync(final Request request) throws IOException {
        com.squareup.okhttp.Request rawRequest = request.build();
        printRequest(rawRequest);

        // This blocks the calling thread and never invokes the ResponseHandler. IOException goes
        // to the caller.
        com.squareup.okhttp.Response rawResponse = client.newCall(rawRequest).execute();
        Response response = new Response(rawResponse, request);
        printResponse(response);
        return response;
    }

    /**
     * 获取缓存
     *
     * @param request 请求
     * @return 缓存
     */
    public Response sendForCache(Request request) {
        Response response = null;
        // Working on a copy leaves the caller's cache control unchanged. With FORCE_CACHE and no
        // cached entry, OkHttp answers with a 504 response instead of going to the network. An
        // IOException makes this return null.
        Request request1 = new Request(request).cacheControl(CacheControl.FORCE_CACHE);
        try {
            response = sendSync(request1);
        } catch (IOException e) {
            L.w(TAG, "", e);
        }
        return response;
    }


    /**
     * 取消请求
     *
     * @param tag 任意tag
     */
    public void cancel(Object tag) {
        // This cancels every queued or running call whose tag equals this one.
        client.cancel(tag);
    }

    /**
     * 删除连接缓存,他删除全部请求路径的的cache,
     * 如果有某些请求路径使用了特殊的缓存,就不要使用该方法清理
     */
    public void clearCache() {
        Cache cache = client.getCache();
        //获取缓存路径
        if (cache != null) {
            // The directory is read before delete() so a new cache can be placed on the same path.
            File path = cache.getDirectory();
            try {
                //清理缓存
                cache.delete();
            } catch (IOException e) {
                L.w(TAG, "", e);
            }
            // 配置最大缓存长度100KB
            cache = new Cache(path, 100 * 1024L);
            // After clearing, the limit is 100 * 1024 = 102,400 bytes, not the 20 MB set in the
            // constructor, and getCacheMaxSize() reports the new value.
            client.setCache(cache);
        }

    }

    /**
     * 获取缓存大小
     *
     * @return 缓存大小，无缓存时为0
     */
    public long getCacheSize() {
        long size = 0;

        Cache cache = client.getCache();
        if (cache != null) {
            try {
                // An IOException leaves size at 0, the same as having no cache.
                size = cache.getSize();
            } catch (IOException e) {
                L.e(TAG, "", e);
            }
        }
        return size;
    }

    /**
     * 获取缓存的最大容量，设置时配置
     * @return 最大容量，无缓存时为0
     */
    public long getCacheMaxSize(){
        long size = 0;

        Cache cache = client.getCache();
        if (cache != null) {
            size = cache.getMaxSize();
        }
        return size;
    }

    /**
     * Sets the default connect timeout for new connections. A value of 0 means no timeout, otherwise
     * values must be between 1 and {@link Integer#MAX_VALUE} when converted to milliseconds.
     */
    public final void setConnectTimeout(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    /**
     * Default connect timeout (in milliseconds).
     */
    public final int getConnectTimeout() {
        return client.getConnectTimeout();
    }

    /**
     * Sets the default read timeout for new connections. A value of 0 means no timeout, otherwise
     * values must be between 1 and {@link Integer#MAX_VALUE} when converted to milliseconds.
     */
    public final void setReadTimeout(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    /** Default read timeout (in milliseconds). */
    public final int getReadTimeout() {
        return client.getReadTimeout();
    }

    /**
     * Sets the default write timeout for new connections. A value of 0 means no timeout, otherwise
     * values must be between 1 and {@link Integer#MAX_VALUE} when converted to milliseconds.
     */
    public final void setWriteTimeout(long timeout, TimeUnit unit) {
        client.setWriteTimeout(timeout, unit);
    }

    /**
     * Default write timeout (in milliseconds).
     */
    public final int getWriteTimeout() {
        return client.getWriteTimeout();
    }

    /** Configure this client to follow redirects. */
    public void setFollowRedirects(boolean followProtocolRedirects) {
        client.setFollowRedirects(followProtocolRedirects);
    }

    /** Returns true if redirects will be followed. */
    public boolean getFollowRedirects() {
        return client.getFollowRedirects();
    }

    /**
     * Sets the cookie handler to be used to read outgoing cookies and write incoming cookies.
     */
    public HttpClient setCookieHandler(CookieHandler cookieHandler) {
        client.setCookieHandler(cookieHandler);
        return this;
    }

    /**
     * Returns the cookie handler used to read outgoing cookies and write incoming cookies.
     */
    public CookieHandler getCookieHandler() {
        return client.getCookieHandler();
    }

    /**
     * DEBUG模式
     * @return 是否为DEBUG模式
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 设置DEBUG方式
     * @param debug 是否为DEBUG模式
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }


    /**
     * 复制
     * @return 新的客户端
     */
    @Override
    public HttpClient clone(){
        return new HttpClient(this);
    }

    /**
     * 返回头内容
     * @param rawHeader 头
     * @return 头内容字符串
     */
    private String getHeaderString(final Headers rawHeader){
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = rawHeader.size(); i < size; i++) {
            builder.append(rawHeader.name(i)).append(": ").append(rawHeader.value(i)).append("\t");
        }
        return builder.toString();
    }

    /**
     * 打印请求信息
     * @param rawRequest 请求
     */
    private void printRequest(com.squareup.okhttp.Request rawRequest){
        if (debug) {
            L.ws(TAG);
            L.w(TAG, String.format("request: (%s) %s", rawRequest.method(),
                    rawRequest.urlString()));
            L.w(TAG, "header: " + getHeaderString(rawRequest.headers()));

            if (rawRequest.body() != null) {
                DebugBufferedSink debugBufferedSink = new DebugBufferedSink();
                try {
                    // The body is written into the debug sink here, in addition to when the call
                    // actually sends it.
                    rawRequest.body().writeTo(debugBufferedSink);
                    L.w(TAG, "body: " + debugBufferedSink.getContent());
                } catch (IOException e) {
                    L.i(TAG, "", e);
                }
            }

        }
    }

    /**
     * 打印响应信息
     * @param response 响应
     */
    private void printResponse(Response response){
        if (debug) {
            com.squareup.okhttp.Response rawResponse = response.getRawResponse();

            L.ws(TAG);
            L.w(TAG, String.format("response: %d (%s) %s",
                    rawResponse.code(), rawResponse.request().method(),
                    rawResponse.request().url()));

            L.w(TAG, String.format("header: %s",
                    getHeaderString(rawResponse.headers())));

            // The result line is logged only when the response carries a decoded result.
            if (response.getResult() != null ) {
                L.w(TAG, String.format("result %s", response.desc()));
            }
        }
    }

}
