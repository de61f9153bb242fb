/*
 * Shows the signed-in user's profile and lets each field be edited from this screen. onCreate
 * fills the views from UserModule.getUser() and hands every tap to onClick. For text, sex and
 * birthday edits, onClick opens a dialog fragment class supplied by UserKit's UI settings and
 * sends only the changed field through UserModule.setUserInformation. For images, it captures a
 * picture, shows it right away, and uploads a bitmap that loadBitmap has rotated upright from its
 * EXIF orientation. Username, password, QR code and gesture-password actions hand off to other
 * screens.
 */
package com.renvivex.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.capture.CaptureModule;
import com.renvivex.log.L;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.ui.R;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.sensitivewords.SensitiveWords;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class InformationActivity extends CBSActivity implements View.OnClickListener {
    /**
     * Log tag shared by the static image helpers and the error handlers.
     */
    private static final String TAG = InformationActivity.class.getName();

    private TextView nickNameView;
    private TextView realNameView;
    private TextView sexView;
    private TextView birthdayView;
    private ImageView avatarView;
    private ImageView homeView;

    /**
     * Subclasses override this to supply another layout; it is the only supported way to pick the
     * layout, since setContentView(int) throws.
     */
    protected int getContentView() {
        return R.layout.cbs_user_information;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the result to cancelled first, so that any exit from this screen reports
        // cancellation unless a later call changes it.
        setResult(Activity.RESULT_CANCELED);
        // Calls the superclass directly because this class's own setContentView(int) always
        // throws.
        super.setContentView(getContentView());
        nickNameView = (TextView) findViewById(R.id.cbs_user_information_nickname);
        realNameView = (TextView) findViewById(R.id.cbs_user_information_realname);
        sexView = (TextView) findViewById(R.id.cbs_user_information_sex);
        birthdayView = (TextView) findViewById(R.id.cbs_user_information_birthday);
        avatarView = (ImageView) findViewById(R.id.cbs_user_information_avatar);
        homeView = (ImageView) findViewById(R.id.cbs_user_information_homeimage);
        findViewById(R.id.cbs_user_information_back).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_nicknameclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_realnameclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_sexclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_birthdayclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_avatarclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_homeimageclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_qrcodeclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_modifyusernameclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_modifypasswordclick).setOnClickListener(this);
        findViewById(R.id.cbs_user_information_modifygesturepasswordclick).setOnClickListener(this);
        User user = UserModule.getUser();
        // With no signed-in user the screen closes at once, returning a "message" extra that
        // callers can show.
        if (user == null) {
            Intent data = new Intent();
            data.putExtra("message", "用户尚未注册");
            setResult(Activity.RESULT_CANCELED, data);
            finish();
            return;
        }
        nickNameView.setText(user.getNickName());
        realNameView.setText(user.getRealName());
        // Sex code 0 shows the female label; any other value shows the male label.
        sexView.setText(user.getSex() == 0 ? "女" : "男");
        birthdayView.setText(user.getBirthday());
        String avatar = user.getAvatar();
        String home = user.getHomeImage();
        // When a translator is configured, raw avatar and home image values are mapped to loadable
        // paths before they reach Glide.
        if (UserKit.getUISetting().getImagePathTranslator() != null) {
            avatar = UserKit.getUISetting().getImagePathTranslator().avatarPath(avatar);
            home = UserKit.getUISetting().getImagePathTranslator().homeImagePath(home);
        }
        // The avatar is cropped to a circle and falls back to the default avatar drawable on load
        // failure; the home image has no fallback.
        CBSGlide.with(InformationActivity.this)
                .load(avatar)
                .error(R.drawable.cbs_user_defaultavatar)
                .transform(new GlideCircleTransform(InformationActivity.this))
                .into(avatarView);
        CBSGlide.with(InformationActivity.this)
                .load(home)
                .into(homeView);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Always throws, so the layout must come from getContentView().
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }

    @Override
    public void onClick(View v) {
        // Each clickable view has its own branch, matched by view id.
        if (v.getId() == R.id.cbs_user_information_back)
            finish();
        else if (v.getId() == R.id.cbs_user_information_avatarclick)
            CaptureModule.capture(this, UserKit.getUISetting().getAvatarWidth(), UserKit.getUISetting().getAvatarHeight(), new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    Uri uri = data.getData();
                    // Shows the captured image before the upload, so the view can display an
                    // avatar the server never stored if the upload fails.
                    Glide.with(InformationActivity.this).load(uri)
                            .transform(new GlideCircleTransform(InformationActivity.this))
                            .into(avatarView);
                    // The upload uses the file path of the returned URI, decoded and rotated to
                    // match its EXIF orientation.
                    Bitmap bitmap = loadBitmap(uri.getPath());
                    UserModule.setUserAvatar(bitmap, new ModuleHandler<User>() {
                        @Override
                        public void onSuccess(User t) {
                            Toast.show("设置成功");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Toast.show("设置失败");
                            // Only the avatar failure path logs the server code and message; the
                            // home image path just shows a toast.
                            L.e(TAG, String.format("code: %d\tmessage: %s", code, msg));
                        }

                        @Override
                        public void onException(Exception ex) {
                            Toast.show("设置失败");
                            L.e(TAG, "", ex);
                        }
                    });
                }

                @Override
                public void onCancel(int requestCode, Intent data) {

                }
            });
        else if (v.getId() == R.id.cbs_user_information_homeimageclick) {
            // Same flow as the avatar, at the home image size and without the circle crop.
            CaptureModule.capture(this, UserKit.getUISetting().getHomeWidth(), UserKit.getUISetting().getHomeHeight(), new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    Uri uri = data.getData();
                    Glide.with(InformationActivity.this).load(uri).into(homeView);
                    Bitmap bitmap = loadBitmap(uri.getPath());
                    UserModule.setUserHomeImage(bitmap, new ModuleHandler<User>() {
                        @Override
                        public void onSuccess(User t) {
                            Toast.show("设置成功");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Toast.show("设置失败");
                        }

                        @Override
                        public void onException(Exception ex) {
                            Toast.show("设置失败");
                        }
                    });
                }

                @Override
                public void onCancel(int requestCode, Intent data) {

                }
            });
        } else if (v.getId() == R.id.cbs_user_information_nicknameclick) {
            // The dialog class comes from the UI settings and is built by reflection; if it cannot
            // be built, the error is logged and nothing is shown.
            try {
                ((InformationInputDialogFragment) UserKit.getUISetting().getInformationInputDialogFragmentClass().newInstance())
                        .setTitle("设置昵称")
                        .setContent(UserModule.getUser() == null ? "" : UserModule.getUser().getNickName())
                        .setOnConfirmListener(new InformationInputDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment, String content) {
                                // Rejected input keeps the dialog open, because dismiss is reached
                                // only after every check passes.
                                String word = SensitiveWords.verify(content);
                                if (!StringUtils.isEmpty(word)) {
                                    Toast.show("内容包含敏感词: " + word);
                                    return;
                                }
                                // Nicknames are limited to 10 characters, so an 11-character entry
                                // is refused with a toast.
                                if (content.length() > 10) {
                                    Toast.show("长度不得超过10个字符");
                                    return;
                                }
                                if (content == null || content.equals(""))
                                    return;
                                dialogFragment.dismiss();
                                // Sends a User holding only the new nickname, and on success shows
                                // the value returned by the server.
                                User user = new User().setNickName(content);
                                UserModule.setUserInformation(user, new ModuleHandler<User>() {
                                    @Override
                                    public void onSuccess(User t) {
                                        Toast.show("设置成功");
                                        nickNameView.setText(t.getNickName());
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Toast.show("设置失败");
                                    }

                                    @Override
                                    public void onException(Exception ex) {
                                        Toast.show("设置失败");
                                    }
                                });
                            }
                        }).show(getSupportFragmentManager(), "confirm");
            } catch (InstantiationException e) {
                L.e(TAG, "", e);
            } catch (IllegalAccessException e) {
                L.e(TAG, "", e);
            }
        } else if (v.getId() == R.id.cbs_user_information_realnameclick) {
            try {
                ((InformationInputDialogFragment) UserKit.getUISetting().getInformationInputDialogFragmentClass().newInstance())
                        .setTitle("设置姓名")
                        .setContent(UserModule.getUser() == null ? "" : UserModule.getUser().getRealName())
                        .setOnConfirmListener(new InformationInputDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment, String content) {
                                // Real names are only checked for being empty; there is no
                                // sensitive-word or length check here.
                                if (content == null || content.equals(""))
                                    return;
                                dialogFragment.dismiss();
                                User user = new User().setRealName(content);
                                UserModule.setUserInformation(user, new ModuleHandler<User>() {
                                    @Override
                                    public void onSuccess(User t) {
                                        Toast.show("设置成功");
                                        realNameView.setText(t.getRealName());
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Toast.show("设置失败");
                                    }

                                    @Override
                                    public void onException(Exception ex) {
                                        Toast.show("设置失败");
                                    }
                                });
                            }
                        }).show(getSupportFragmentManager(), "confirm");
            } catch (InstantiationException e) {
                L.e(TAG, "", e);
            } catch (IllegalAccessException e) {
                L.e(TAG, "", e);
            }
        } else if (v.getId() == R.id.cbs_user_information_sexclick) {
            try {
                ((InformationSexDialogFragment) UserKit.getUISetting().getInformationSexDialogFragmentClass().newInstance())
                        .setTitle("设置性别")
                        .setSex(UserModule.getUser() == null ? 0 : UserModule.getUser().getSex())
                        .setOnConfirmListener(new InformationSexDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment, final int sex) {
                                // A negative sex value means nothing was chosen, so the dialog
                                // stays open.
                                if (sex < 0)
                                    return;
                                dialogFragment.dismiss();
                                User user = new User();
                                user.setSex(sex);
                                UserModule.setUserInformation(user, new ModuleHandler<User>() {
                                    @Override
                                    public void onSuccess(User t) {
                                        Toast.show("设置成功");
                                        sexView.setText(t.getSex() == 0 ? "女" : "男");
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Toast.show("设置失败");
                                    }

                                    @Override
                                    public void onException(Exception ex) {
                                        Toast.show("设置失败");
                                    }
                                });
                            }
                        }).show(getSupportFragmentManager(), "confirm");
            } catch (InstantiationException e) {
                L.e(TAG, "", e);
            } catch (IllegalAccessException e) {
                L.e(TAG, "", e);
            }
        } else if (v.getId() == R.id.cbs_user_information_birthdayclick) {
            try {
                ((InformationBirthdayDialogFragment) UserKit.getUISetting()
                        .getInformationBirthdayDialogFragmentClass()
                        .newInstance())
                        .setTitle("设置生日")
                        .setBirthday(UserModule.getUser() == null ? "" : UserModule.getUser().getBirthday())
                        .setOnConfirmListener(new InformationBirthdayDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment, String birthday) {
                                // An empty birthday keeps the dialog open; otherwise the string is
                                // sent as given.
                                if (birthday == null || birthday.equals(""))
                                    return;
                                dialogFragment.dismiss();
                                User user = new User();
                                user.setBirthday(birthday);
                                UserModule.setUserInformation(user, new ModuleHandler<User>() {
                                    @Override
                                    public void onSuccess(User t) {
                                        Toast.show("设置成功");
                                        birthdayView.setText(t.getBirthday());
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Toast.show("设置失败");
                                    }

                                    @Override
                                    public void onException(Exception ex) {
                                        Toast.show("设置失败");
                                    }
                                });
                            }
                        }).show(getSupportFragmentManager(), "confirm");
            } catch (InstantiationException e) {
                L.e(TAG, "", e);
            } catch (IllegalAccessException e) {
                L.e(TAG, "", e);
            }
        } else if (v.getId() == R.id.cbs_user_information_qrcodeclick)
            startActivity(new Intent(this, UserKit.getUISetting().getQrCodeActivityClass()));
        else if (v.getId() == R.id.cbs_user_information_modifyusernameclick) {
            // Only success is reported; this screen does not refresh any shown field after a
            // username change.
            UserKit.modifyUserName(this, new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    Toast.show("修改成功");
                }

                @Override
                public void onCancel(int requestCode, Intent data) {

                }
            });
        } else if (v.getId() == R.id.cbs_user_information_modifypasswordclick) {
            UserKit.modifyPassword(this, new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    Toast.show("修改成功");
                }

                @Override
                public void onCancel(int requestCode, Intent data) {

                }
            });
        } else if (v.getId() == R.id.cbs_user_information_modifygesturepasswordclick)
            startActivity(new Intent(this, UserKit.getUISetting().getGesturePasswordActivityClass()));
    }

    /**
     * Decodes the file and, when EXIF asks for a turn, replaces it with a rotated copy and
     * recycles the unrotated original to free its memory.
     */
    private static Bitmap loadBitmap(String filename) {
        Bitmap ret = BitmapFactory.decodeFile(filename);

        int rotate = getExifRotation(filename);
        if (rotate != 0) {
            Bitmap oldBitmap = ret;
            ret = rotateBitmap(ret, rotate);
            oldBitmap.recycle();
        }
        return ret;
    }

    private static int getExifRotation(String filename) {
        // An unreadable EXIF block is logged and treated as no rotation.
        try {
            ExifInterface exif = new ExifInterface(filename);
            int ret = getExifRotation(exif);
            return ret;
        } catch (IOException ex) {
            L.e(TAG, "Error getting Exif data", ex);
        }
        return 0;
    }

    private static int getExifRotation(ExifInterface exif) {
        // A missing orientation tag reads as normal; only the three pure rotations map to degrees,
        // and every other value, including mirrored ones, gives 0.
        int orientation =  exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        return rotate;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotateDegree);
        // The filtered copy covers the whole source; a 90 or 270 degree turn swaps its sides, so a
        // 400x300 bitmap becomes 300x400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap;
    }
}
