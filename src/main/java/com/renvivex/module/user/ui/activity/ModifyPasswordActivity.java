/*
 * Lets a signed-in user change the password. onCreate binds the three text fields and the loading
 * overlay, marks the result as cancelled, and finishes at once if UserModule has no user. onClick
 * either closes the screen or checks the two new-password entries and then hands the old and new
 * passwords to UserModule.modifyPassword. The anonymous ModuleHandler reports the outcome: success
 * sets RESULT_OK and finishes, while failure or exception hides the loading overlay so the form
 * can be sent again.
 */
package com.renvivex.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;

public class ModifyPasswordActivity extends CBSActivity implements View.OnClickListener {
    private static final String TAG = "com.renvivex.module.user.ui.activity.ModifyPasswordActivity";

    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText newPasswordView2;
    private LoadingFrameLayout loadingView;
    /**
     * Minimum trimmed length for a new password, applied to both entries: "12345" is rejected and
     * "123456" passes.
     */
    private static final int PasswordLength = 6;


    protected int getContentView() {
        return R.layout.cbs_user_modifypassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the cancelled result first means that leaving by the back button, or any
        // finish() without a success, reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);


        // Goes to the superclass directly because this class's own setContentView override always
        // throws; the layout id comes from getContentView.
        super.setContentView(getContentView());
        this.oldPasswordView = (EditText) findViewById(R.id.cbs_user_modifypassword_oldpassword);
        this.newPasswordView = (EditText) findViewById(R.id.cbs_user_modifypassword_newpassword);
        this.newPasswordView2 = (EditText) findViewById(R.id.cbs_user_modifypassword_newpassword2);
        this.loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_modifypassword_loading);

        findViewById(R.id.cbs_user_modifypassword_back).setOnClickListener(this);
        findViewById(R.id.cbs_user_modifypassword_submit).setOnClickListener(this);

        if (UserModule.getUser() == null) {
            Intent okIntent = new Intent();
            // The caller can read the reason from the "message" extra of the cancelled result.
            okIntent.putExtra("message", "用户尚未注册");
            setResult(Activity.RESULT_CANCELED, okIntent);
            finish();
        }

    }


    @Override
    public void setContentView(int layoutResID) {
        // Forces the layout to come only from getContentView; onCreate reaches the real method
        // through super.
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cbs_user_modifypassword_back) {
            finish();
        } else if (v.getId() == R.id.cbs_user_modifypassword_submit) {
            String newpassword = this.newPasswordView.getText().toString().trim();
            String newpassword2 = this.newPasswordView2.getText().toString().trim();
            // The checks run in the order mismatch, empty, too short, and the first one that fails
            // shows its toast and returns. Two empty fields are equal, so they pass this check and
            // stop at the empty check.
            if (!newpassword.equals(newpassword2)) {
                Toast.show("两次密码输入不一致");
                return;
            }
            if (newpassword.equals("") || newpassword2.equals("")) {
                Toast.show("密码不能为空");
                return;
            }
            if (newpassword.length() < PasswordLength || newpassword2.length() < PasswordLength) {
                Toast.show("密码长度不能小于" + PasswordLength + "位");
                return;
            }


            // The overlay stays up until a callback arrives: failure and exception stop it, and
            // success finishes the activity instead.
            loadingView.startLoading();
            UserModule.modifyPassword(this.oldPasswordView.getText().toString().trim(), this.newPasswordView.getText().toString().trim(), new ModuleHandler() {
                @Override
                public void onSuccess(Object obj) {
                    setResult(Activity.RESULT_OK);
                    Toast.show("修改成功");
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    loadingView.stopLoading();
                    try {
                        // The failure message is expected to be a JSON error body parsed with
                        // F.getGson() into ErrorResponse. If parsing or getErrorMsg throws, no
                        // toast is shown, but the warning below is still logged.
                        ErrorResponse errorResponse = F.getGson().fromJson(message, ErrorResponse.class);
                        Toast.show(errorResponse.getErrorMsg());
                    } catch (Exception e) {
                    }
                    L.w(TAG, "code: " + code + "\tmessage: " + message);
                }

                @Override
                public void onException(Exception e) {
                    loadingView.stopLoading();
                    L.w(TAG, "", e);
                }
            });
        }
    }


}
