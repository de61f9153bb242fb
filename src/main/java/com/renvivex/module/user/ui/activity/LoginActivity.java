/*
 * A login screen that collects a user name and password and sends them through UserModule.login.
 * On success it finishes with RESULT_OK; any other exit keeps the RESULT_CANCELED set at start. It
 * also starts the forgot-password and registration flows through UserKit, and a successful
 * registration closes this screen as a successful login. The layout comes only from getContentView
 * because the one-argument setContentView is blocked. The loading overlay covers the form while a
 * login request is pending.
 */
package com.renvivex.module.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.ui.R;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;

public class LoginActivity extends CBSActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = LoginActivity.class.getName();

    private EditText userNameView;
    private EditText passwordView;
    private CheckBox showPasswordView;
    private LoadingFrameLayout loadingView;

    protected int getContentView() {
        return R.layout.cbs_user_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is set to cancelled first, so pressing back, or any exit that does not reach
        // a success path, reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        // Calls the superclass method directly, because this class's own override throws. A
        // different layout must come from overriding getContentView.
        super.setContentView(getContentView());

        userNameView = (EditText)findViewById(R.id.cbs_user_login_username);
        passwordView = (EditText)findViewById(R.id.cbs_user_login_password);
        showPasswordView = (CheckBox)findViewById(R.id.cbs_user_login_showpassword);
        loadingView = (LoadingFrameLayout)findViewById(R.id.cbs_user_login_loading);
        findViewById(R.id.cbs_user_login_back).setOnClickListener(this);
        findViewById(R.id.cbs_user_login_forgotpassword).setOnClickListener(this);
        findViewById(R.id.cbs_user_login_register).setOnClickListener(this);
        findViewById(R.id.cbs_user_login_submit).setOnClickListener(this);
        showPasswordView.setOnCheckedChangeListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cbs_user_login_back) {
            finish();
        } else if (id == R.id.cbs_user_login_submit) {
            loadingView.startLoading();
            // Both fields are trimmed before they are sent, so leading or trailing spaces typed in
            // the password are not sent.
            UserModule.login(userNameView.getText().toString().trim(), passwordView.getText().toString().trim(), new ModuleHandler<User>() {
                @Override
                public void onSuccess(User o) {
                    // The overlay is not stopped here because the activity finishes right away.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    loadingView.stopLoading();
                    // The failure message is read as JSON into an ErrorResponse, and its error
                    // text is shown. The raw code and message are logged afterwards.
                    Toast.show(F.getGson().fromJson(message, ErrorResponse.class).getErrorMsg());
                    L.e(TAG, "code: " + errorCode + "\tmessage: " + message);
                }

                @Override
                public void onException(Exception e) {
                    loadingView.stopLoading();
                    Toast.show("登录失败, 请重新登录");
                    L.e(TAG, "", e);
                }
            });
        } else if (id == R.id.cbs_user_login_forgotpassword) {
            // The result handler is empty, so coming back from the forgot-password flow leaves
            // this form as it was.
            UserKit.forgotPassword(this, new CBSActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                }
            });
        } else if (id == R.id.cbs_user_login_register) {
            // A successful registration finishes login with RESULT_OK. Cancelling registration
            // simply returns to the form.
            UserKit.register(this, new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onCancel(int requestCode, Intent data) {

                }
            });
        }
    }

    /**
     * Switches the password field between visible and masked input, then moves the cursor to the
     * end of the text so typing carries on after the last character.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable text = passwordView.getText();
        Selection.setSelection(text, text.length());
    }
}
