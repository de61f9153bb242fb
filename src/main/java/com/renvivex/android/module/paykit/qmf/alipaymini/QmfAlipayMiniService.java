/*
 * Starts an Alipay mini-program payment through UnifyPayPlugin with the caller's params, then
 * waits for the PayMessage that the callback activity posts on EventBus and maps its errCode to a
 * PayHandler call. The instance registers itself after sending the request and unregisters after
 * the first message it handles, so each instance reports one result.
 */
package com.renvivex.android.module.paykit.qmf.alipaymini;

import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.application.activity.CBSActivity;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付宝小程序支付
 *
 */
public class QmfAlipayMiniService {

    protected CBSActivity activity;
    protected String params;
    protected PayHandler payHandler;

    public QmfAlipayMiniService(CBSActivity activity, String params, PayHandler payHandler) {
        this.activity = activity;
        this.params = params;
        this.payHandler = payHandler;
    }

    public void pay() {
        UnifyPayRequest req = new UnifyPayRequest();
        req.payChannel = "03";// 支付链接类型
        req.payData = params; // 拉起支付参数
        UnifyPayPlugin.getInstance(activity).sendPayRequest(req);

        // The subscriber must be registered before the callback activity posts, or that message
        // never reaches this instance.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(PayMessage payMessage) {
        // Only "0000" counts as success and "1000" is reported as a user cancel with code -2; any
        // other code gives -1.
        switch (payMessage.errCode) {
            case "0000":
                payHandler.onSuccess();
                break;
            case "1000":
                payHandler.onFailure(-2, "用户取消");
                break;
            default:
                payHandler.onFailure(-1, "未知错误");
                break;
        }

        // Unregistering here means later PayMessage posts are ignored by this instance.
        EventBus.getDefault().unregister(this);
    }

}
