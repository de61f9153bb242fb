package com.renvivex.module.user.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.qrcodegen.QRCodeGenerator;
import com.renvivex.utils.F;

public class QrCodeActivity extends CBSActivity {

    protected int getContentView() {
        return R.layout.cbs_user_qrcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(getContentView());
        findViewById(R.id.cbs_user_qrcode_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ImageView qrcode = (ImageView) findViewById(R.id.cbs_user_qrcode_code);
        // The user from UserModule.getUser() is used without a check, so this screen expects a
        // signed-in user when it starts.
        QRCodeGenerator.fillQRCode("user://" + new String(F.Base64.base64Encode(String.valueOf(UserModule.getUser().getId()).getBytes())), qrcode);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Same guard as the other screens: the layout must come from getContentView.
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }
}
