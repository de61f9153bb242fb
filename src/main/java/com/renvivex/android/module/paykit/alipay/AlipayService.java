/*
 * Runs an Alipay payment in three steps: posts goods type, goods id and pay type to the server to
 * create an order, hands the returned order parameter to the Alipay SDK on a background thread,
 * then reports the outcome to the PayHandler on the main thread and posts the raw SDK result back
 * to the server. The class is itself the response handler for the order request, so its onSuccess,
 * onFailure and onException callbacks drive the flow. One HttpClient sends both requests, so
 * setDebug affects both.
 */
package com.renvivex.android.module.paykit.alipay;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.android.module.paykit.alipay.entity.AlipayOrder;
import com.renvivex.android.module.paykit.entity.Order;
import com.renvivex.android.module.paykit.entity.PayType;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * 支付宝支付
 *
 */
public class AlipayService extends SimpleResponseHandler<AlipayOrder> {

    private static final String OrderUrl = "/pay/api/v1/users/{uid}/alipayorders";
    private static final String AsyncResultUrl = "/pay/api/v1/users/{uid}/alipaysyncresults";

    private Gson gson = new Gson();

    protected CBSActivity activity;

    protected PayHandler payHandler;

    protected int goodstype;
    protected int goodsid;

    protected HttpClient httpClient = new HttpClient();

    public AlipayService(CBSActivity activity, int goodstype, int goodsid, PayHandler payHandler) {
        this.activity = activity;
        this.goodstype = goodstype;
        this.goodsid = goodsid;
        this.payHandler = payHandler;
    }

    public void setDebug(boolean debug) {
        httpClient.setDebug(debug);
    }

    public void pay() {

        // Numbers become strings by concatenation with an empty string; paytype is fixed to
        // PayType.Alipay, so the form sends paytype=1.
        RequestBody formBody = new FormEncodingBuilder()
                .add("goodstype", "" + goodstype)
                .add("paytype", "" + PayType.Alipay)
                .add("goodsid", "" + goodsid)
                .build();
        // Because this object is the response handler, the decoded AlipayOrder arrives in
        // onSuccess below and errors in onFailure or onException.
        Request request = new CBSUserUIRequest(activity, Global.getServerHost() + OrderUrl).post(formBody)
                .setDecoder(new GsonDecoder<AlipayOrder>(AlipayOrder.class))
                .setResponseHandler(this);
        httpClient.send(request);
    }

    @Override
    public void onSuccess(AlipayOrder obj) {
        // The SDK's payV2 call is kept off the calling thread by running it in an AsyncTask.
        new AliPayAsyncTask().execute(obj);
    }

    @Override
    public void onFailure(int code, String message) {
        payHandler.onFailure(code, message);
    }

    @Override
    public void onException(Request request, Exception e) {
        // The base handling runs first, then the exception is forwarded to the caller.
        super.onException(request, e);
        payHandler.onException(e);
    }

    private class AliPayAsyncTask extends AsyncTask<AlipayOrder, Object, AliPayAsyncTask.AsyncResult> {

        public AliPayAsyncTask() {
        }

        @Override
        protected AsyncResult doInBackground(AlipayOrder... payInfo) {

            PayTask alipay = new PayTask(activity);
            AlipayOrder alipayOrder = payInfo[0];
            // The second argument asks the SDK to show its loading indicator while it works.
            Map<String, String> result = alipay.payV2(alipayOrder.getParam(), true);

            AsyncResult asyncResult = new AsyncResult();
            asyncResult.order = alipayOrder;
            asyncResult.result = result;

            return asyncResult;
        }

        @Override
        protected void onPostExecute(AsyncResult asyncResult) {

            if (asyncResult.result != null) {

                // Only resultStatus "9000" counts as success; any other status is parsed as the
                // int code and memo is used as the message, so "6001" becomes onFailure(6001,
                // memo).
                if (TextUtils.equals(asyncResult.result.get("resultStatus"), "9000")) {
                    payHandler.onSuccess(asyncResult.order);
                } else {
                    payHandler.onFailure(
                            Integer.parseInt(asyncResult.result.get("resultStatus")),
                            asyncResult.result.get("memo"));
                }

                // 支付结果同步到服务器
                RequestBody formBody = new FormEncodingBuilder()
                        .add("orderid", "" + asyncResult.order.getId())
                        .add("value", gson.toJson(asyncResult.result))
                        .build();
                // Sent after the handler callback for success and failure alike, carrying the
                // order id and the whole result map as JSON; no decoder or response handler is
                // attached.
                Request request = new CBSUserUIRequest(activity, Global.getServerHost() + AsyncResultUrl).post(formBody);
                httpClient.send(request);

            } else {
                // When the result map is null nothing is synced to the server, and the caller gets
                // the fixed code 999.
                payHandler.onFailure(999, "未知错误, 请稍后再试");
            }
        }

        /**
         * Carries the order and the SDK result map from doInBackground to onPostExecute.
         */
        class AsyncResult {
            private Map<String, String> result;
            public Order order;
        }
    }

}
