/*
 * Changes the gesture password over three rounds on a gesture grid: the user draws the old
 * pattern, then the new one, then the new one again. The grid listener adds each selected block
 * index to one of three lists, chosen by step, and each finger lift moves step forward. After the
 * third round, the two new patterns are compared. Then the stored "gesturepassword" setting is
 * fetched and compared with the first pattern, and the new pattern is saved only when both checks
 * match. A mismatch or failed request clears the grid and lists and goes back a round; success
 * finishes with RESULT_OK.
 */
package com.renvivex.module.user.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.sevenheaven.gesturelock.GestureLock;
import com.sevenheaven.gesturelock.GestureLockView;
import com.sevenheaven.gesturelock.widget.MyStyleLockView;

import java.util.ArrayList;
import java.util.List;

public class ModifyGesturePasswordActivity extends CBSActivity {
    private LoadingFrameLayout loadingView;
    private GestureLock gestureLockView;
    /**
     * These hold the block indexes drawn in each round: pwdList0 is the old pattern, pwdList1 the
     * new one, and pwdList2 its confirmation.
     */
    private List<Integer> pwdList0 = new ArrayList<Integer>();
    private List<Integer> pwdList1 = new ArrayList<Integer>();
    private List<Integer> pwdList2 = new ArrayList<Integer>();

    /**
     * The current round, from 0 to 2. It chooses which list receives blocks and what a finger lift
     * does.
     */
    private int step = 0;

    protected int getContentView() {
        return R.layout.cbs_user_gesturepassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass method is called directly because this class's override below throws.
        super.setContentView(getContentView());
        // The result defaults to cancelled, so leaving by the back button or before a save
        // succeeds reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        loadingView = (LoadingFrameLayout)findViewById(R.id.cbs_user_gesturepassword_loading);
        findViewById(R.id.cbs_user_gesturepassword_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gestureLockView = (GestureLock)findViewById(R.id.cbs_user_gesturepassword_password);
        gestureLockView.setAdapter(new GestureLock.GestureLockAdapter() {
            @Override
            public int[] getCorrectGestures() {
                return new int[0];
            }

            @Override
            public GestureLockView getGestureLockViewInstance(Context context, int blockIndex) {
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

            @Override
            public int getUnmatchedBoundary() {
                return 0;
            }
        });
        gestureLockView.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
            @Override
            public void onBlockSelected(int i) {
                // Each selected block goes to the list for the current round. At step 2, or any
                // higher value, it goes to pwdList2.
                if(step == 0) {
                    pwdList0.add(i);
                } else if(step == 1) {
                    pwdList1.add(i);
                } else {
                    pwdList2.add(i);
                }
            }

            @Override
            public void onGestureEvent(boolean b) {

            }

            @Override
            public void onUnmatchedExceedBoundary() {

            }
        });
        gestureLockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is handled, which is where a drawn pattern ends and the round
                // moves on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        // After the first lift the old pattern stays in pwdList0, and the grid is
                        // cleared for the new one.
                        if(step == 0) {
                            step = 1;
                            gestureLockView.clear();
                            Toast.show("请输入新密码");
                            break;
                        }
                        if(step == 1) {
                            step = 2;
                            gestureLockView.clear();
                            Toast.show("请再次输入密码");
                            break;
                        }
                        // Each list becomes a string of digit characters by adding the index to
                        // '0'; for example, blocks 0, 4, 8 give "048".
                        StringBuilder builder0 = new StringBuilder();
                        for(Integer i:pwdList0) {
                            builder0.append((char)('0' + i));
                        }
                        StringBuilder builder1 = new StringBuilder();
                        for(Integer i:pwdList1) {
                            builder1.append((char)('0' + i));
                        }
                        StringBuilder builder2 = new StringBuilder();
                        for(Integer i:pwdList2) {
                            builder2.append((char)('0' + i));
                        }
                        // If the two new patterns differ, only rounds 1 and 2 are redone. The old
                        // pattern in pwdList0 is kept.
                        if(!builder1.toString().equals(builder2.toString())) {
                            Toast.show("两次输入密码不一致,请重新输入新密码");
                            gestureLockView.clear();
                            step = 1;
                            pwdList1.clear();
                            pwdList2.clear();
                            break;
                        }
                        // The old pattern is checked against the stored setting only after the new
                        // one is confirmed, so a wrong old pattern is reported after all three
                        // rounds.
                        loadingView.startLoading();
                        UserModule.getSetting("gesturepassword", new ModuleHandler<Setting>() {
                            @Override
                            public void onSuccess(Setting o) {
                                // A wrong old pattern restarts from round 0, with all three lists
                                // emptied and the overlay removed.
                                if(!builder0.toString().equals(o.getValue())) {
                                    Toast.show("原密码不正确,请重新输入原密码");
                                    step = 0;
                                    gestureLockView.clear();
                                    pwdList0.clear();
                                    pwdList1.clear();
                                    pwdList2.clear();
                                    loadingView.stopLoading();
                                } else {
                                    // On a match the overlay stays up, and updatePassword stops it
                                    // when the save finishes.
                                    updatePassword(builder1.toString());
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                // If the stored setting cannot be read, the flow resets fully to
                                // round 0, just as for a wrong old pattern.
                                Toast.show("密码设置失败, 请重新输入原密码");
                                step = 0;
                                gestureLockView.clear();
                                pwdList0.clear();
                                pwdList1.clear();
                                pwdList2.clear();
                                loadingView.stopLoading();
                            }

                            @Override
                            public void onException(Exception e) {
                                Toast.show("密码设置失败, 请重新输入原密码");
                                step = 0;
                                gestureLockView.clear();
                                pwdList0.clear();
                                pwdList1.clear();
                                pwdList2.clear();
                                loadingView.stopLoading();
                            }
                        });
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the grid's own touch handling
                // still follows the finger.
                return false;
            }
        });
        // Prompts for the old pattern first, which matches step 0.
        Toast.show("请输入原密码");
    }

    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("can not call this method directly, override getContentView() instead");
    }

    /**
     * Saves the new digit string as the "gesturepassword" setting. Success finishes with
     * RESULT_OK. Any failure resets to round 0 and clears every list, so all three patterns must
     * be drawn again.
     */
    private void updatePassword(String newPassword) {
        UserModule.setSetting("gesturepassword", newPassword, new ModuleHandler() {
            @Override
            public void onSuccess(Object o) {
                loadingView.stopLoading();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Toast.show("密码设置失败, 请重新输入原密码");
                step = 0;
                gestureLockView.clear();
                pwdList0.clear();
                pwdList1.clear();
                pwdList2.clear();
                loadingView.stopLoading();
            }

            @Override
            public void onException(Exception e) {
                Toast.show("密码设置失败, 请重新输入原密码");
                step = 0;
                gestureLockView.clear();
                pwdList0.clear();
                pwdList1.clear();
                pwdList2.clear();
                loadingView.stopLoading();
            }
        });
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }
}
