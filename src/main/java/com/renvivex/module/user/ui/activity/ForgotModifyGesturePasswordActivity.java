/*
 * Collects a new gesture pattern twice and saves it as the "gesturepassword" setting. A step
 * counter drives the flow: block selections go to pwdList0 while step is 0 and to pwdList1 while
 * step is 1, and each finger lift advances the step. The first lift ends entry, and the second
 * triggers the comparison. Matching patterns are sent through UserModule.setSetting; a mismatch or
 * a failed save clears both lists and the grid and returns to step 0. The activity reports
 * RESULT_OK only after a successful save.
 */
package com.renvivex.module.user.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.R;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.sevenheaven.gesturelock.GestureLock;
import com.sevenheaven.gesturelock.GestureLockView;
import com.sevenheaven.gesturelock.widget.MyStyleLockView;

import java.util.ArrayList;
import java.util.List;

public class ForgotModifyGesturePasswordActivity extends CBSActivity {

	private LoadingFrameLayout loadingView;
	private List<Integer> pwdList0 = new ArrayList<Integer>();
	private List<Integer> pwdList1 = new ArrayList<Integer>();
	private GestureLock gestureLockView;
	/**
	 * 0 is the first entry, 1 is the confirmation, and 2 means comparing or saving. In step 2,
	 * selections and lifts are ignored until a failure resets the step to 0.
	 */
	private int step = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cbs_user_gesturepassword);
		// Set up front so that leaving by the back button reports a cancel; only a successful save
		// replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		loadingView = (LoadingFrameLayout) findViewById(R.id.cbs_user_gesturepassword_loading);

		findViewById(R.id.cbs_user_gesturepassword_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gestureLockView = (GestureLock) findViewById(R.id.cbs_user_gesturepassword_password);
		gestureLockView.setAdapter(new GestureLock.GestureLockAdapter() {
			
			@Override
			public int getUnmatchedBoundary() {
				return 0;
			}
			
			@Override
			public int getDepth() {
				return 3;
			}
			
			@Override
			public GestureLockView getGestureLockViewInstance(Context context, int depth) {
				return new MyStyleLockView(context);
			}
			
			// No stored pattern is given to match against, so the match and boundary events below
			// carry nothing useful and are left empty.
			@Override
			public int[] getCorrectGestures() {
				return new int[]{};
			}
			
			@Override
			public int getBlockGapSize() {
				return 80;
			}
		});
		
		gestureLockView.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
			
			@Override
			public void onUnmatchedExceedBoundary() {
			}
			
			@Override
			public void onGestureEvent(boolean matched) {
			}
			
			@Override
			public void onBlockSelected(int cId) {
				// Block ids are appended in touch order, so the order of the path is part of the
				// password, not just the set of blocks.
				if(step == 0) {
					pwdList0.add(cId);
				}
				else if(step == 1) {
					pwdList1.add(cId);
				}
			}
		});
		
		gestureLockView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below leaves the touch unconsumed, so the lock view still
				// receives the event and handles it itself.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(step == 0) {
						// Clearing the grid lets the user draw the confirmation pattern on an
						// empty board.
						step = 1;
						gestureLockView.clear();
						Toast.show("请再次输入密码");
					}
					else if(step == 1) {
						step = 2;
						// encode each selected block index as a digit character
						StringBuilder sb = new StringBuilder();
						for(Integer v1 : pwdList0) {
							// Adding 48 maps ids 0 to 9 onto the characters '0' to '9'; for
							// example, ids 0, 4, 8 become "048".
							sb.append((char)(v1 + 48));
						}
						StringBuilder sb2 = new StringBuilder();
						for(Integer v1 : pwdList1) {
							sb2.append((char)(v1 + 48));
						}
						// A mismatch restarts the flow from the first entry, not just the
						// confirmation.
						if(!sb.toString().equals(sb2.toString())) {
							Toast.show("两次输入密码不一致,请重新输入新密码");
							gestureLockView.clear();
							step = 0;
							pwdList0.clear();
							pwdList1.clear();
						}
						else {
							loadingView.startLoading();
							updatePassword(sb2.toString());
						}
					}
				}
				return false;
			}
		});
		Toast.show("请输入新密码");
	}
	
	/**
	 * Sends the encoded pattern as the value of the "gesturepassword" setting. Both failure paths
	 * undo everything back to step 0, so the user must draw the new pattern twice again.
	 */
	private void updatePassword(String password) {
		UserModule.setSetting("gesturepassword", password, new ModuleHandler() {					
			
			@Override
			public void onSuccess(Object object) {
				loadingView.stopLoading();
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailure(int code, String text) {
				Toast.show("密码设置失败, 请重新输入密码");
				step = 0;
				gestureLockView.clear();
				pwdList0.clear();
				pwdList1.clear();
				loadingView.stopLoading();
			}
			
			@Override
			public void onException(Exception e) {
				Toast.show("密码设置失败, 请重新输入密码");
				step = 0;
				gestureLockView.clear();
				pwdList0.clear();
				pwdList1.clear();
				loadingView.stopLoading();
			}
		});
	}
	
	@Override
    protected boolean enableGesture() {
    	return false;
    }
}
