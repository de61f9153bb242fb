package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment plugin's payment screen: it shows nothing and at once returns
 * RESULT_OK with "pay_result" = "fail" (not paid) to the activity that started it.
 */
public class UPPayResultActivity extends Activity {

    public static final String EXTRA_PAY_RESULT = "pay_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
