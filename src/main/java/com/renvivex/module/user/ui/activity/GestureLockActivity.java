/*
 * Shows a full-screen gesture pattern lock that closes itself once the user draws the stored
 * pattern. onCreate wires a GestureLock adapter that serves the current password array and failure
 * limit, then starts an asynchronous load of the "gesturepassword" setting that replaces that
 * array through initPassword. Drawn gestures are judged in onGestureEvent against a lockout window
 * that onUnmatchedExceedBoundary opens once the failure limit is hit. Static timestamps let other
 * code ask needShow whether the lock should appear again.
 */
package com.renvivex.module.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.sevenheaven.gesturelock.GestureLock;
import com.sevenheaven.gesturelock.GestureLockView;
import com.sevenheaven.gesturelock.widget.MyStyleLockView;

public class GestureLockActivity extends CBSActivity {

    private GestureLock gestureLockView;
    /**
     * Static, so it is shared by all instances and read by needShow; it stays 0 until the first
     * successful unlock.
     */
    private static long lastUnLockTimestamp;
    private long lastExceededTimestamp = 0l;
    /**
     * Static copy of getExceedLockPeriod(), in seconds, refreshed on each onCreate; it is both the
     * lockout length after too many failures and the quiet time needShow allows after an unlock.
     */
    private static int exceedLockPeriod;
    /**
     * A length of 99 marks "not loaded yet": onGestureEvent rejects gestures while the array still
     * has this length, and initPassword always replaces it with a shorter array.
     */
    private int[] password = new int[99];
    private int maxCount = 6;

    public static boolean needShow() {
        // With a 30 second period and an unlock at 100000 ms, this is false until 130000 ms; with
        // the default period of 0 it is always true.
        return System.currentTimeMillis() - lastUnLockTimestamp >= exceedLockPeriod * 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbs_user_gesturelock);
        gestureLockView = (GestureLock) findViewById(R.id.cbs_user_gesturelock);
        maxCount = getMaxCount();
        exceedLockPeriod = getExceedLockPeriod();
        gestureLockView.setAdapter(new GestureLock.GestureLockAdapter() {
            @Override
            public int[] getCorrectGestures() {
                return password;
            }

            @Override
            public int getUnmatchedBoundary() {
                return maxCount;
            }

            @Override
            public GestureLockView getGestureLockViewInstance(Context context, int index) {
                return new MyStyleLockView(context);
            }

            @Override
            public int getBlockGapSize() {
                return 80;
            }

            @Override
            public int getDepth() {
                return 3;
            }
        });
        gestureLockView.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {

            @Override
            public void onBlockSelected(int cId) {
            }

            @Override
            public void onGestureEvent(boolean matched) {
                // Ignores the gesture until loadPassword has delivered the stored pattern.
                if (password.length == 99) {
                    Toast.show("加载中, 请稍后");
                    return;
                }
                long now = System.currentTimeMillis();
                // Outside the lockout window the match result counts. For example, with a 30
                // second period and lastExceededTimestamp 10000, a gesture at 25000 is still
                // inside the window.
                if (now - lastExceededTimestamp > exceedLockPeriod * 1000) {
                    if (matched) {
                        lastUnLockTimestamp = now;
                        finish();
                    } else
                        Toast.show("密码不正确");
                } else {
                    // Reports the seconds left, truncated: (10000 + 30000 - 25000) / 1000 = 15 in
                    // the example above.
                    Toast.show(String.format("输入%d次密码错误, 请%d秒后重试", maxCount, (lastExceededTimestamp + exceedLockPeriod * 1000 - now) / 1000));
                    // Clears the failure count so that attempts made during the lockout do not
                    // count toward the next limit.
                    gestureLockView.resetUnmatchedCount();
                }
            }

            @Override
            public void onUnmatchedExceedBoundary() {
                // Opens the lockout window that onGestureEvent checks.
                lastExceededTimestamp = System.currentTimeMillis();
                Toast.show(String.format("输入%d次密码错误, 请%d秒后重试", maxCount, exceedLockPeriod));
            }
        });
        findViewById(R.id.cbs_user_gesturelock_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GestureLockActivity.this, ForgotGesturePasswordActivity.class);
                // Request code 0 is what onActivityResult uses to reload the password after the
                // forgot-password flow.
                startActivityForResult(intent, 0);
            }

        });
        loadPassword();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    protected int getMaxCount() {
        return 6;
    }

    /**
     * A period of 0 makes the lockout window empty and makes needShow always true; subclasses
     * override this to change both.
     */
    protected int getExceedLockPeriod() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0)
            loadPassword();
    }

    private void loadPassword() {
        UserModule.getSetting("gesturepassword", new ModuleHandler<Setting>() {
            @Override
            public void onSuccess(Setting t) {
                if (t != null && t.getValue() != null)
                    initPassword(t.getValue());
                else
                    initPassword("");
            }

            @Override
            public void onFailure(int code, String error) {
                initPassword("");
            }

            @Override
            public void onException(Exception oops) {
                initPassword("");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so that the lock cannot be dismissed without a matching
            // gesture.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPassword(String value) {
        // A missing or empty setting falls back to the single-element pattern {0}, which also
        // clears the loading marker.
        if (value == null || value.equals(""))
            password = new int[]{0};
        else {
            password = new int[value.length()];
            // Each character becomes its digit value, e.g. "0148" gives {0, 1, 4, 8}.
            for (int i = 0; i < value.length(); i++)
                password[i] = value.charAt(i) - '0';
        }
        // Makes the lock view query the adapter again, so that it picks up the new array.
        gestureLockView.notifyDataChanged();
    }
}
