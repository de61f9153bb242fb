/*
 * Static entry point that picks a payment service by pay type or by method, checks that the
 * matching payment app is installed, and starts the payment. The install check runs on every path
 * except the plain Alipay one. Results reach the caller only through its PayHandler; a missing app
 * is reported at once as onFailure(-3, message), before any service is created. The shared debug
 * flag is read when a payment starts and only reaches the Alipay service's HTTP client.
 */
package com.renvivex.android.module.paykit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvivex.android.module.paykit.alipay.AlipayService;
import com.renvivex.android.module.paykit.entity.PayType;
import com.renvivex.android.module.paykit.qmf.alipaymini.QmfAlipayMiniService;
import com.renvivex.android.module.paykit.qmf.union.QmfUnionService;
import com.renvivex.android.module.paykit.qmf.weixinmini.QmfWeixinMiniService;
import com.renvivex.android.module.paykit.weixin.WeixinService;
import com.renvivex.application.activity.CBSActivity;

import java.util.Map;

/**
 * 支付
 *
 */
public class PayKit {

    /**
     * Process-wide setting; a change affects only Alipay payments started after it.
     */
    private static boolean debug = false;

    /**
     * 设置是否开启调试模式
     */
    public static void setDebug(boolean debug) {
        PayKit.debug = debug;
    }

    /**
     * 发起支付（支付宝）
     */
    public static void pay(CBSActivity activity, int payType, int goodstype, int goodsid, PayHandler payHandler) {
        // Any payType other than PayType.Alipay is ignored silently: no service is created and
        // payHandler gets no callback.
        if (payType == PayType.Alipay) {
            AlipayService alipayService = new AlipayService(activity, goodstype, goodsid, payHandler);
            alipayService.setDebug(debug);
            alipayService.pay();
        }
    }

    /**
     * 发起支付（微信）
     */
    public static void pay(CBSActivity activity, int payType, Map<String, String> params, PayHandler payHandler) {
        // As above, a payType other than PayType.Weixin does nothing and never calls payHandler.
        if (payType == PayType.Weixin) {
            if (isWeixinAvilible(activity)) {
                WeixinService weixinService = new WeixinService(activity, params, payHandler);
                weixinService.pay();
            } else {
                // -3 is the code this class uses for a missing client app, shared by all four
                // install checks.
                payHandler.onFailure(-3, "微信未安装");
            }
        }
    }

    /**
     * 发起支付（Qmf微信小程序支付）
     */
    public static void payQmfWeixinMini(CBSActivity activity, String params, PayHandler payHandler) {
        // Unlike the two pay overloads, the Qmf methods take no pay type; they start as soon as
        // the app is found, and params is passed to the service unparsed.
        if (isWeixinAvilible(activity)) {
            QmfWeixinMiniService weixinMiniService = new QmfWeixinMiniService(activity, params, payHandler);
            weixinMiniService.pay();
        } else {
            payHandler.onFailure(-3, "微信未安装");
        }
    }

    /**
     * 发起支付（Qmf支付宝小程序支付）
     */
    public static void payQmfAlipayMini(CBSActivity activity, String params, PayHandler payHandler) {
        if (isAlipayAvilible(activity)) {
            QmfAlipayMiniService alipayMiniService = new QmfAlipayMiniService(activity, params, payHandler);
            alipayMiniService.pay();
        } else {
            payHandler.onFailure(-3, "支付宝未安装");
        }
    }

    /**
     * 发起支付（Qmf云闪付支付）
     */
    public static void payQmfUnion(CBSActivity activity, String params, PayHandler payHandler) {
        if (isUnionAvilible(activity)) {
            QmfUnionService unionService = new QmfUnionService(activity, params, payHandler);
            unionService.pay();
        } else {
            payHandler.onFailure(-3, "云闪付未安装");
        }
    }

    /**
     * 判断微信是否安装
     */
    private static boolean isWeixinAvilible(CBSActivity ctx) {
        return isAppAvilible(ctx, "com.tencent.mm");
    }

    /**
     * 判断云闪付是否安装
     */
    private static boolean isUnionAvilible(CBSActivity ctx) {
        return isAppAvilible(ctx, "com.unionpay");
    }

    /**
     * 判断支付宝是否安装
     */
    private static boolean isAlipayAvilible(CBSActivity ctx) {
        return isAppAvilible(ctx, "com.eg.android.AlipayGphone");
    }

    /**
     * 判断客户端是否安装
     */
    private static boolean isAppAvilible(Context ctx, String pack) {
        // Returns true only when the package manager resolves the package name; the not-found
        // exception is printed and mapped to false.
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pack, 0);
            if (info == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
