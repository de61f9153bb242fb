package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the UnionPay payment plugin. No UnionPay app can be reached, so nothing is ever
 * paid: startPay starts UPPayResultActivity for a result, which comes back to the caller's
 * onActivityResult with the extra "pay_result" = "fail".
 */
public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";

    public static final int REQUEST_CODE = 10;
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    /**
     * Returns 0 once the payment screen is started.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.d(TAG, "startPay tn " + tn + ", mode " + mode);
        Intent intent = new Intent(activity, UPPayResultActivity.class);
        intent.putExtra(EXTRA_TN, tn);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
