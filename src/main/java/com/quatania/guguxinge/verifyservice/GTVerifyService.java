/*
 * Runs a behaviour captcha before asking the server to send an SMS verification code. The shared
 * instance first requests a captcha id from the server and stores it in a field, and at the same
 * time shows the captcha dialog. When the user passes, the validation token, the stored id and the
 * phone number are posted to the v2 send endpoint, and the outcome goes to the caller's
 * VerifyServiceHandler. destory releases the captcha and clears the instance, so the next
 * getInstance builds a new one.
 */
package com.quatania.guguxinge.verifyservice;

import android.app.Activity;
import android.text.TextUtils;

import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.verifyservice.VerifyServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.entry.GTApi1Result;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.squareup.okhttp.FormEncodingBuilder;

public class GTVerifyService {
    /**
     * Cleared by destory, after which getInstance creates a new object.
     */
    private static GTVerifyService instance;
    /**
     * Holds the id from the latest successful generate response, or 0 before any has arrived; it
     * is sent as bcid.
     */
    private int GTValidateId;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GTVerifyService getInstance() {
        if (instance == null) {
            instance = new GTVerifyService();
        }
        return instance;
    }

    private GTVerifyService() {
    }

    private static final String TAG = "NisVerifyService";

    /**
     * 获取验证码
     */
    public void sendVerifyCode(final Activity activity, final String phone, final VerifyServiceHandler handler) {


        String url = Global.getServerHost() + "/behaviorcaptcha/api/v1/generate";
        Request request = new CBSUserRequest(url);
        // Decodes the JSON body into GTApi1Result, so onSuccess receives a typed object.
        request.setDecoder(new GsonDecoder(new TypeToken<GTApi1Result>() {
        }.getType()));

        request.setResponseHandler(new SimpleResponseHandler<GTApi1Result>() {

            @Override
            public void onSuccess(GTApi1Result result) {
                GTValidateId = result.getId();
            }

            // Failures of the id request are ignored; the captcha dialog still opens and bcid
            // keeps its previous value.
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onException(Request request, Exception exception) {

            }
        });

        // Sent without waiting; the captcha below is built and shown straight away, in parallel
        // with this request.
        Global.getHttpClient().send(request);

        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")
                .listener(new CaptchaListener() {

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onError(int i, String s) {
                        Toast.show("验证失败");
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onValidate(String result, String validate,
                                           String message) {
                        // Only a non-empty token triggers the send; with an empty one the handler
                        // is never called.
                        if (!TextUtils.isEmpty(validate)) {

                            String url = Global.getServerHost() + "/verifycode/api/v2/verifycode/send";
                            CBSUserRequest request = new CBSUserRequest(url);
                            FormEncodingBuilder builder = new FormEncodingBuilder();
                            // bcparams carries the captcha token, and bcid carries the value
                            // GTValidateId holds at the moment the user passes.
                            builder.add("bcparams", validate).add("bcid", GTValidateId + "").add("phone", phone);
                            request.post(builder.build());
                            request.setResponseHandler(new SimpleResponseHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The response body is not read; an empty string is passed as
                                    // the code.
                                    handler.onCodeReceived("");
                                }

                                @Override
                                public void onFailure(int code, String result) {
                                    String message = "网络出错，请稍后重试";
                                    // Tries to read the server's error message from the failure
                                    // body; if parsing throws, for example on a non-JSON body, the
                                    // generic message is kept.
                                    try {
                                        Gson gson = new Gson();
                                        ErrorResponse errorResponse = gson.fromJson(result, ErrorResponse.class);
                                        message = errorResponse.getErrorMsg();
                                    } catch (Exception e) {
                                    }
                                    Toast.show(message);
                                    handler.onFailure(code, message);
                                }

                                @Override
                                public void onException(Request request, Exception ex) {
                                    Toast.show("网络出错，请稍后重试");
                                    // 99999 is the code for transport exceptions, the same value
                                    // MyVerifyService uses.
                                    handler.onFailure(99999, ex.getMessage());
                                }
                            });
                            Global.getHttpClient().send(request);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build(activity);

        // The captcha must be initialised with the configuration before validate shows it.
        Captcha.getInstance().init(configuration).validate();


    }

    public void destory() {

        Captcha.getInstance().destroy();
        // Releases the singleton, so the captcha id stored in it is not reused by the next
        // instance.
        instance = null;

    }

}
