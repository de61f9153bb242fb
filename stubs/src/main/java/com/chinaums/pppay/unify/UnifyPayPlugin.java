package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the ChinaUMS UnifyPay plugin. No payment app can be reached, so nothing is ever
 * paid: a request is answered on the main thread with "2000" (failed: no payment app) to the
 * listener set at that time, and a WeChat mini-program response passed to the WeChat listener is answered "1000"
 * when the user cancelled there and "2000" (failed) otherwise. A result goes to the listener once;
 * the listener is dropped after it. The "0000" (paid) code is never reported.
 */
public class UnifyPayPlugin {
    private static final String TAG = "UnifyPayPlugin";

    public static final String CODE_CANCEL = "1000";
    public static final String CODE_FAIL = "2000";

    private static UnifyPayPlugin instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UnifyPayListener listener;

    /**
     * Receives the response WeChat gives for a mini-program payment.
     */
    public interface WXResponseListener {
        void onResponse(Context context, BaseResp resp);
    }

    private final WXResponseListener wxListener = new WXResponseListener() {
        @Override
        public void onResponse(Context context, BaseResp resp) {
            Log.d(TAG, "WeChat response type " + resp.getType() + ", errCode " + resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                deliver(CODE_CANCEL, "用户取消");
            } else {
                deliver(CODE_FAIL, "支付未完成");
            }
        }
    };

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public UnifyPayPlugin setListener(UnifyPayListener listener) {
        this.listener = listener;
        return this;
    }

    public WXResponseListener getWXListener() {
        return wxListener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.d(TAG, "sendPayRequest channel " + request.payChannel + ": no payment app, not paid");
        deliver(CODE_FAIL, "无法拉起支付");
    }

    private void deliver(final String code, final String info) {
        final UnifyPayListener target = listener;
        listener = null;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onResult(code, info);
            }
        });
    }
}
