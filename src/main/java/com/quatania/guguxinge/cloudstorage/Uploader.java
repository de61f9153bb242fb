/*
 * Uploads one byte array to Qiniu in two steps. First it fetches an upload token from the server's
 * qiniustorage endpoint through CBSUserRequest. On HTTP 200 it puts the data under the given key
 * with UploadManager. Completion, progress and errors all go to the handler tagged with the
 * operation id. upload stores id, key, data and handler in fields for the callbacks, and cancel
 * flips isUploading, which the cancellation signal reads. Each instance serves a single upload.
 */
package com.quatania.guguxinge.cloudstorage;

import com.renvivex.cloudstorage.StoreServiceHandler;
import com.renvivex.cloudstorage.qiniu.entity.Uptoken;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.Hashtable;

import org.json.JSONObject;

public class Uploader {

    /**
     * The arguments are server, module, operation and the extra query string. For params {a=1} the
     * result ends in "operation=op&a=1&". With no params it ends in "operation=op&".
     */
    private static final String TokenUrlTpl = "%s/qiniustorage/api/v1/uptoken?module=%s&operation=%s&%s";

    private StoreServiceHandler handler;
    private String id;
    private String key;
    private byte[] data;
    private HttpClient httpClient = new HttpClient();
    private UploadManager uploadManager;
    private String server = "";
    private boolean debug = false;
    /**
     * This starts as true, so cancel works even before or during the token request. Once it is
     * false, cancel does nothing more and the cancellation signal reports true.
     */
    private boolean isUploading = true;

    public Uploader(String server) {
        // Sets a 10 connect timeout and a 60 response timeout, and fixes the upload zone to zone0.
        Configuration config = new Configuration.Builder()
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(Zone.zone0) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .build();
        uploadManager = new UploadManager(config);
        this.server = server;
    }

    public void upload(String operation, String name, String module, String action, Hashtable<String, String> params, byte[] source, StoreServiceHandler handler) {
        StringBuilder sb = new StringBuilder();
        // Each pair is appended as it is, followed by "&". Hashtable iteration order is not fixed,
        // so the order of the pairs can vary.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(params.get(key));
                sb.append("&");
            }
        }
        String tokenUrl = String.format(TokenUrlTpl, server, module, action, sb.toString());
        // These are kept in fields so that cancel and the anonymous callbacks can read them later.
        // Inside complete and progress, key means the callback's own parameter and not this field.
        this.id = operation;
        this.handler = handler;
        this.key = name;
        this.data = source;
        if (uploadManager != null) {
            // The request tag is the operation id, the same value that cancel passes to
            // httpClient.cancel.
            Request request = new CBSUserRequest(tokenUrl).setTag(operation).setDecoder(new GsonDecoder(Uptoken.class))
                    .setResponseHandler(new ResponseHandler() {
                @Override
                public void onResponse(Response response) {
                    // Only 200 counts as success. Any other code is reported with its code and
                    // message.
                    if (response.getCode() == 200) {
                        Uptoken uptoken = (Uptoken) response.getResult();
                        // On success, res.toString() is passed as the url argument, and
                        // QiniuService's UploaderHandler parses it as a QiniuResult.
                        uploadManager.put(data, key, uptoken.getUptoken(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                //res包含hash、key等信息，具体字段取决于上传策略的设置
                                if (info.isOK()) {
                                    if (handler != null) {
                                        handler.onSuccess(id, key, res.toString());
                                    }
                                } else {
                                    if (handler != null) {
                                        // The failure message is taken from the SDK's ResponseInfo
                                        // error text.
                                        handler.onException(id, key, new Exception(info.error));
                                    }
                                }
                            }
                        }, new UploadOptions(null, null, false, new UpProgressHandler() {
                            // The SDK's percent value is passed on as it is, under the upload id.
                            @Override
                            public void progress(String key, double percent) {
                                if (handler != null) {
                                    handler.onProgress(id, key, percent);
                                }
                            }
                        }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // The upload manager polls this signal, so a cancel() call made
                                // while the put is running makes it stop.
                                return !isUploading;
                            }
                        }));
                    } else {
                        if (handler != null) {
                            // For example, code 401 with message "Unauthorized" becomes "code:
                            // 401\tmessage: Unauthorized".
                            handler.onException(id, key, new Exception(String.format("code: %d\tmessage: %s", response.getCode(), response.getMessage())));
                        }
                    }
                }

                @Override
                public void onException(Request request, Exception e) {
                    if (handler != null) {
                        handler.onException(id, key, e);
                    }
                }
            });
            httpClient.setDebug(debug);
            httpClient.send(request);
        } else {
            if (handler != null) {
                // operation and name here hold the same values just stored in id and key.
                handler.onException(operation, name, new Exception("qiniu service is not inited"));
            }
        }
    }

    public void cancel() {
        // The guard means only the first cancel sends the request cancel and the "user canceled"
        // callback. Later calls do nothing.
        if (isUploading) {
            httpClient.cancel(id);
            // After this, isCancelled returns true, so an upload manager put that is already
            // running is asked to stop.
            isUploading = false;
            if (handler != null) {
                handler.onException(id, key, new Exception("user canceled"));
            }
        }
    }

    public void setDebug(boolean debug) {
        // The flag is also pushed to httpClient right away, so requests sent from now on use the
        // new setting.
        this.debug = debug;
        httpClient.setDebug(debug);
    }
}
