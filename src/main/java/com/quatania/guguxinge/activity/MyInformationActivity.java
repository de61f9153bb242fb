/*
 * Builds the signed-in user's profile screen on top of InformationActivity. onCreate wires the
 * click handlers and onResume refills the text views from the user cached by UserModule. Text
 * edits pass a sensitive-word check and a GBK byte-length cut before UserModule.setUserInformation
 * saves them, and each success callback writes the value the server returns back into its view.
 * Images come back from CaptureModuleHelper, are shown with Glide at once, and are uploaded as
 * bitmaps decoded from the file path and turned upright by their EXIF orientation. Account
 * deletion first sends a check request, then opens MyDeleteUserActivity, and only when that
 * returns RESULT_OK logs out, clears both cookie stores and finishes.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.module.user.ui.activity.InformationActivity;
import com.renvivex.module.user.ui.activity.InformationInputDialogFragment;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.Extra2DialogFragment;
import com.quatania.guguxinge.dialog.Extra4DialogFragment;
import com.quatania.guguxinge.permission.CaptureModuleHelper;
import com.quatania.guguxinge.utils.MyToast;
import com.quatania.guguxinge.utils.SensitiveWords;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

public class MyInformationActivity extends InformationActivity {
    private static final String TAG = MyInformationActivity.class.getName();
    /**
     * Request code shared by the startActivityForResult call in deleteUser and the check in
     * onActivityResult. Only a RESULT_OK reply under this code triggers the post-deletion logout.
     */
    private static final int REQUEST_CODE_DELETEUSER = 1;
    /**
     * Text views are cached in onCreate and read in onResume and in the save callbacks. onCreate
     * always runs before onResume, so they are set by the time they are read.
     */
    private TextView locationView;
    private TextView extra2TextView;
    private TextView extra3TextView;
    private TextView extra4TextView;
    /**
     * Format pattern whose %s is replaced by Global.getServerHost() inside deleteUser, so the host
     * is read at call time rather than fixed here.
     */
    private String url_deletecheck="%s/user/api/v1/users/deletecheck";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the superclass finishes its own setup before any view below is looked up
        // and wired.
        super.onCreate(savedInstanceState);
        locationView = findViewById(R.id.cbs_user_information_location);
        extra2TextView = (TextView) findViewById(R.id.cbs_user_information_extra_2_text);

        extra3TextView = (TextView) findViewById(R.id.cbs_user_information_extra_3_text);
        extra4TextView = (TextView) findViewById(R.id.cbs_user_information_extra_4_text);
        findViewById(R.id.cbs_user_information_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModule.logout(new ModuleHandler<User>() {
                    @Override
                    public void onSuccess(User object) {
                        // Clears cookies from both the platform WebView cookie store and the
                        // Tencent X5 one, flushing each so the removal is written out. Without
                        // this, a later web page could still send the signed-out user's cookies.
                        android.webkit.CookieManager cookieManager= CookieManager.getInstance();
                        cookieManager.removeAllCookies(null);
                        cookieManager.flush();
                        com.tencent.smtt.sdk.CookieManager cookieManager_x5=com.tencent.smtt.sdk.CookieManager.getInstance();
                        cookieManager_x5.removeAllCookies(null);
                        cookieManager_x5.flush();
                        Toast.show("退出登录成功");
                        // RESULT_OK tells the caller the user signed out. Failures and exceptions
                        // leave the screen open with no message.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int resultCode, String resultContent) {
                    }

                    @Override
                    public void onException(Exception exception) {
                    }
                });
            }
        });
        // Opens the location chooser with no result handling. Any change to the cached user made
        // there shows through onResume when this screen returns to the front.
        findViewById(R.id.cbs_user_information_locationclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInformationActivity.this, UserLocationChooseActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.cbs_user_information_extra_2_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with the cached extra_2 value, or with empty text when
                // no user is cached.
                new Extra2DialogFragment()
                        .setTitle("设置简介")
                        .setContent(UserModule.getUser() == null ? "" : UserModule.getUser().getExtra_2())
                        .setOnConfirmListener(new Extra2DialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(final CBSDialogFragment dialog, String result) {
                                // verify returns the offending words, or empty text when none were
                                // found. On a hit the toast names them and the dialog stays open
                                // so the text can be edited.
                                String sensitive = SensitiveWords.verify(result);
                                if (!StringUtils.isEmpty(sensitive)) {
                                    Toast.show("内容包含敏感词: "+sensitive);
                                }else{
                                    try {
                                        // Empty input is ignored and the dialog stays open, so
                                        // this field cannot be cleared from here.
                                        if(result != null && !result.equals("")){
                                            dialog.dismiss();

                                            // 截断到 GBK 编码 510 字节以内
                                            if(result.getBytes("gbk").length > 510){
                                                // The prefix starts at 255 characters and grows one
                                                // character at a time until it first exceeds 510 GBK
                                                // bytes; the result then keeps one character less.
                                                // Example: 300 Chinese characters are 600 bytes. At
                                                // i = 255 the prefix is 510 bytes and at 256 it is
                                                // 512, so the result becomes the first 255
                                                // characters. For 600 ASCII letters the cut falls at
                                                // i = 511, keeping 510.
                                                int i,x=255;
                                                for(i=x;i<=result.length();i++){
                                                    if(result.substring(0,i).getBytes("gbk").length > 510){
                                                        result = result.substring(0,i-1);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Only the extra_2 field is sent, in a fresh User. The
                                            // view is then set from the value the server returns,
                                            // not from the local text.
                                            UserModule.setUserInformation(new User().setExtra_2(result), new ModuleHandler<User>() {
                                                @Override
                                                public void onSuccess(User object) {
                                                    Toast.show("设置成功");
                                                    extra2TextView.setText(object.getExtra_2());
                                                }

                                                @Override
                                                public void onFailure(int resultCode, String resultContent) {
                                                    // resultContent is parsed as an ErrorResponse JSON
                                                    // body and its errorMsg is shown.
                                                    Toast.show(F.getGson().fromJson(resultContent, ErrorResponse.class).getErrorMsg());
                                                }

                                                @Override
                                                public void onException(Exception exception) {
                                                    Toast.show("设置失败");
                                                }
                                            });
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        // GBK is looked up by name. If the platform lacks it
                                        // nothing is saved, though the dialog has already been
                                        // dismissed.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .show(getSupportFragmentManager(), "confirm");
            }
        });
        findViewById(R.id.cbs_user_information_extra_4_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with the cached extra_4 value, or with empty text when
                // no user is cached.
                new Extra4DialogFragment()
                        .setTitle("设置详细地址")
                        .setContent(UserModule.getUser() == null ? "" : UserModule.getUser().getExtra_4())
                        .setOnConfirmListener(new Extra4DialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(final CBSDialogFragment dialog, String result) {
                                String sensitive = SensitiveWords.verify(result);
                                if (!StringUtils.isEmpty(sensitive)) {
                                    Toast.show("内容包含敏感词: "+sensitive);
                                }else {
                                    // Unlike the intro field, null becomes empty text and the
                                    // dialog closes before saving, so an empty detailed address is
                                    // still sent.
                                    if (result == null) {
                                        result = "";
                                    }
                                    dialog.dismiss();
                                    try {
                                        // 截断到 GBK 编码 510 字节以内
                                        if(result.getBytes("gbk").length > 510){
                                            // Same 510-byte GBK cut as the intro field: the prefix
                                            // grows from 255 characters until it first passes 510
                                            // bytes, then drops its last character.
                                            int i,x=255;
                                            for(i=x;i<=result.length();i++){
                                                if(result.substring(0,i).getBytes("gbk").length > 510){
                                                    result = result.substring(0,i-1);
                                                    break;
                                                }
                                            }
                                        }
                                        // Sends only extra_4. The success callback shows the
                                        // server's copy of the field.
                                        UserModule.setUserInformation(new User().setExtra_4(result), new ModuleHandler<User>() {
                                            @Override
                                            public void onSuccess(User object) {
                                                Toast.show("设置成功");
                                                extra4TextView.setText(object.getExtra_4());
                                            }

                                            @Override
                                            public void onFailure(int resultCode, String resultContent) {
                                                Toast.show(F.getGson().fromJson(resultContent, ErrorResponse.class).getErrorMsg());
                                            }

                                            @Override
                                            public void onException(Exception exception) {
                                                Toast.show("设置失败");
                                            }
                                        });
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .show(getSupportFragmentManager(), "confirm");
            }
        });
        findViewById(R.id.cbs_user_information_nicknameclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog class comes from UserKit's UI setting and is built by reflection with
                // its no-argument constructor. If that fails the error is logged and no dialog
                // appears.
                try {
                    ((InformationInputDialogFragment) UserKit.getUISetting().getInformationInputDialogFragmentClass().newInstance())
                            .setTitle("设置昵称")
                            .setContent(UserModule.getUser() == null ? "" : UserModule.getUser().getNickName())
                            .setOnConfirmListener(new InformationInputDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(final CBSDialogFragment dialog, String result) {
                                    String sensitive = SensitiveWords.verify(result);
                                     if (!StringUtils.isEmpty(sensitive)) {
                                        Toast.show("内容包含敏感词: "+sensitive);
                                    }else{
                                        // Rejects any space or '@' and returns early, leaving the
                                        // dialog open so the user can retry.
                                        boolean contain = result.contains(" ");
                                        boolean contain1 = result.contains("@");
                                        if (contain || contain1) {
                                            Toast.show("昵称中不能包含空格和特殊符号哦！");
                                            return;
                                        }
                                        // The minimum is counted in characters while the limit
                                        // below is counted in GBK bytes. Four Chinese characters
                                        // (8 bytes) therefore pass both checks.
                                        if (result.length() < 4) {
                                            Toast.show("昵称长度为4-30个字");
                                            return;
                                        }
                                        try {
                                            if(result != null && !result.equals("")){
                                                dialog.dismiss();
                                                // 截断到 GBK 编码 30 字节以内
                                                if(result.getBytes("gbk").length > 30){
                                                    // Example: 20 Chinese characters are 40 GBK bytes.
                                                    // At i = 15 the prefix is 30 bytes and at 16 it is
                                                    // 32, so the nickname becomes the first 15
                                                    // characters. A 35-letter ASCII name is cut at i =
                                                    // 31, keeping 30 letters.
                                                    int i,x=15;
                                                    for(i=x;i<=result.length();i++){
                                                        if(result.substring(0,i).getBytes("gbk").length > 30){
                                                            result = result.substring(0,i-1);
                                                            break;
                                                        }
                                                    }
                                                }
                                                UserModule.setUserInformation(new User().setNickName(result), new ModuleHandler<User>() {
                                                    @Override
                                                    public void onSuccess(User object) {
                                                        MyToast.show("设置成功");
                                                        // The nickname view is not cached as a field, so it
                                                        // is looked up on each success.
                                                        TextView nicknameTextView=findViewById(R.id.cbs_user_information_nickname);
                                                        nicknameTextView.setText(object.getNickName());
                                                    }

                                                    @Override
                                                    public void onFailure(int resultCode, String resultContent) {
                                                        // A body that is not valid JSON falls back to the
                                                        // generic failure message instead of throwing out of
                                                        // the callback.
                                                        try {
                                                            MyToast.show(F.getGson().fromJson(resultContent, ErrorResponse.class).getErrorMsg());
                                                        } catch (com.google.gson.JsonSyntaxException e) {
                                                            e.printStackTrace();
                                                            MyToast.show("设置失败");
                                                        }
                                                    }

                                                    @Override
                                                    public void onException(Exception exception) {
                                                        MyToast.show("设置失败");
                                                    }
                                                });
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .show(getSupportFragmentManager(), "confirm");
                } catch (InstantiationException e) {
                    L.e(TAG, "", e);
                } catch (IllegalAccessException e) {
                    L.e(TAG, "", e);
                }
            }
        });

        // Runs after the listeners above are attached, so clearing the nickname listener here
        // overrides it. For role ids 1 and 2 the nickname cannot be edited and two sections are
        // hidden. With no cached user nothing changes.
        if(UserModule.getUser() !=null && (UserModule.getUser().getRoleId() == 1 || UserModule.getUser().getRoleId() == 2)){
            findViewById(R.id.cbs_user_information_user).setVisibility(View.GONE);
            findViewById(R.id.cbs_user_information_extra_2).setVisibility(View.GONE);
            findViewById(R.id.cbs_user_information_nicknameclick).setOnClickListener(null);
        }

        findViewById(R.id.cbs_user_information_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation comes first. Only the confirm button calls deleteUser, and it
                // dismisses the dialog before the check request is sent.
                final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle("确认注销帐号")
                        .setContent("注销帐号后，您在“咕咕信鸽”平台内产生的数据都将被清除，并且数据无法恢复，是否确定要注销帐号?")
                        .setsubmitMsg("确定")
                        .setCancel(true)
                        .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment) {
                                confirmDialogFragment.dismiss();
                                deleteUser();
                            }
                        });
                confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        });
        findViewById(R.id.cbs_user_information_avatarclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a capture sized to the avatar width and height from UserKit's UI
                // setting. Cancelling does nothing.
                CaptureModuleHelper.capture(MyInformationActivity.this, UserKit.getUISetting().getAvatarWidth(), UserKit.getUISetting().getAvatarHeight(), new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onSuccess(int resultCode, Intent data) {
                        // The path of the returned URI is used directly as a file path when
                        // decoding below.
                        Uri uri = data.getData();
                        ImageView imageView = (ImageView) findViewById(R.id.cbs_user_information_avatar);

                        // The picked image is shown cropped to a circle before the upload
                        // finishes, and the view is not rolled back when the upload fails.
                        Glide.with(MyInformationActivity.this)
                                .load(uri)
                                .transform(new GlideCircleTransform(MyInformationActivity.this))
                                .into(imageView);
                        // The upload uses the bitmap from loadBitmap, so the image sent is turned
                        // upright by its EXIF orientation.
                        UserModule.setUserAvatar(loadBitmap(uri.getPath()), new ModuleHandler<User>() {
                            @Override
                            public void onSuccess(User object) {
                                Toast.show("设置成功");
                            }

                            @Override
                            public void onFailure(int resultCode, String resultContent) {
                                Toast.show("设置失败");
                                // Code and message are logged for diagnosis; the user only sees a
                                // generic toast.
                                L.e(TAG, String.format("code: %d\tmessage: %s", resultCode, resultContent));
                            }

                            @Override
                            public void onException(Exception exception) {
                                Toast.show("设置失败");
                                L.e(TAG, "", exception);
                            }
                        });

                    }

                    @Override
                    public void onCancel(int resultCode, Intent data) {
                    }
                });
            }
        });
        findViewById(R.id.cbs_user_information_homeimageclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the avatar, with the home image size and no circle transform.
                // Failures show a toast but are not logged.
                CaptureModuleHelper.capture(MyInformationActivity.this, UserKit.getUISetting().getHomeWidth(), UserKit.getUISetting().getHomeHeight(), new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onSuccess(int resultCode, Intent data) {
                        Uri uri = data.getData();
                        ImageView imageView = (ImageView) findViewById(R.id.cbs_user_information_homeimage);
                        Glide
                                .with(MyInformationActivity.this)
                                .load(uri)
                                .into(imageView);
                        UserModule.setUserHomeImage(loadBitmap(uri.getPath()), new ModuleHandler<User>() {
                            @Override
                            public void onSuccess(User object) {
                                Toast.show("设置成功");
                            }

                            @Override
                            public void onFailure(int resultCode, String resultContent) {
                                Toast.show("设置失败");
                            }

                            @Override
                            public void onException(Exception exception) {
                                Toast.show("设置失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel(int resultCode, Intent data) {
                    }
                });
            }
        });
        RuntimeCache runtimeCache = new RuntimeCache(this, "policy");
        RuntimeCache runtimeCache1 = new RuntimeCache(this, "username");
        findViewById(R.id.cbs_user_information_collectclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the collected-information screen with no result handling.
                Intent intent = new Intent(MyInformationActivity.this, UserCollectInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void deleteUser() {
        // Sends the check request only; what follows depends on the reply. On success
        // MyDeleteUserActivity is started under REQUEST_CODE_DELETEUSER, and its outcome is
        // handled in onActivityResult.
        @SuppressWarnings("deprecation") Request request = new CBSUserRequest(
                String.format(url_deletecheck, Global.getServerHost()));

        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object resultContent) {
                Intent intent = new Intent(MyInformationActivity.this, MyDeleteUserActivity.class);
                startActivityForResult(intent, REQUEST_CODE_DELETEUSER);
            }

            @Override
            public void onFailure(int resultCode, String resultContent) {
                // errorResponse stays null when the body is not valid JSON, which sends control to
                // the generic toast in the else branch.
                ErrorResponse errorResponse = null;
                try {
                    Gson gson = new Gson();
                    errorResponse = gson.fromJson(resultContent, ErrorResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("删除失败，请联系管理员");
                }
                // The server's errorMsg is shown in a dialog only when both the HTTP code and the
                // errorNo in the body are 412. For example, HTTP 412 with errorNo 500 only gets
                // the generic toast.
                if (resultCode == 412 && errorResponse != null && errorResponse.getErrorNo() == 412) {
                    final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    dialog.setTitle("暂时无法删除您的账号")
                            .setContent(errorResponse.getErrorMsg())
                            .setsubmitMsg("确定")
                            .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                }
                            });
                    dialog.show(getSupportFragmentManager(), "confirm");
                } else {
                    Toast.show("删除失败，请联系管理员");
                }
            }
        });
        // Sends through the shared HTTP client; the handler callbacks above run when the reply
        // arrives.
        Global.getHttpClient().send(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the views from the cached user each time the screen comes to the front. Empty
        // values get placeholder text, and the user-name view stays blank. With no cached user the
        // views keep their earlier text.
        if (UserModule.getUser() != null) {
            locationView.setText(TextUtils.isEmpty(UserModule.getUser().getExtra_1()) ? "未知" : UserModule.getUser().getExtra_1());
            extra2TextView.setText(TextUtils.isEmpty(UserModule.getUser().getExtra_2()) ? "暂无简介" : UserModule.getUser().getExtra_2());
            extra3TextView.setText(TextUtils.isEmpty(UserModule.getUser().getUserName()) ? "" : UserModule.getUser().getUserName());
            extra4TextView.setText(TextUtils.isEmpty(UserModule.getUser().getExtra_4()) ? "暂无详细地址" : UserModule.getUser().getExtra_4());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the deletion request leads here. Any other result leaves the
        // user signed in.
        if (requestCode == REQUEST_CODE_DELETEUSER && resultCode == RESULT_OK) {
            UserModule.logout(new ModuleHandler<User>() {
                @Override
                public void onSuccess(User object) {
                    // Same cookie clearing as the logout button, then RESULT_OK is passed on to
                    // this screen's own caller.
                    android.webkit.CookieManager cookieManager= CookieManager.getInstance();
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                    com.tencent.smtt.sdk.CookieManager cookieManager_x5=com.tencent.smtt.sdk.CookieManager.getInstance();
                    cookieManager_x5.removeAllCookies(null);
                    cookieManager_x5.flush();
                    Toast.show("账户删除成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int resultCode, String resultContent) {
                }

                @Override
                public void onException(Exception exception) {
                }
            });
        }
    }

    // function that loads the Bitmap from given path
    private static Bitmap loadBitmap(String path){
        // Decodes at full size, then rotates only when EXIF gives a non-zero angle. The unrotated
        // bitmap is recycled because only the rotated copy is returned. Example: a 4000×3000 photo
        // tagged ROTATE_90 comes back as 3000×4000.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = getExifRotation(path);
        if(orientation!=0){
            Bitmap m = rotateBitmap(bitmap, orientation);
            bitmap.recycle();
            bitmap=m;
        }
        return bitmap;
    }

    // function to get rotation info of the Bitmap

    private static int getExifRotation(String imgPath){
        try{
            // Any IOException while reading EXIF yields 0, so the image is used exactly as
            // decoded.
            ExifInterface exif=new ExifInterface(imgPath);
            return getExifRotation(exif);
        } catch (IOException e){ L.e(TAG, "Error getting Exif data", e); return 0; }
    }

    private static int getExifRotation(ExifInterface exif){
        // Only the three plain rotations map to degrees. Normal, a missing tag and every mirrored
        // or transposed orientation all give 0, so those images are left as decoded.
        switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL)){
            case ExifInterface.ORIENTATION_NORMAL:      // Nothing to do
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90; case ExifInterface.ORIENTATION_ROTATE_180:
                return 180; case ExifInterface.ORIENTATION_ROTATE_270:
                return 270; default: return 0;
        }
    }

    // function that actually rotates the Bitmap
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // createBitmap with the rotation matrix sizes the output to the rotated bounds, and filter
        // true smooths the resampling.
        int w = bitmap.getWidth(); int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }
}
