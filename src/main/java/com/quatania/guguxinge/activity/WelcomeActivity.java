/*
 * Runs the launch screen: it checks the user has accepted the service agreement and privacy
 * policy, then shows an optional timed advert before closing itself. checkPolicy either shows a
 * policy dialog or goes straight to checkPermission. checkPermission schedules a 3-second close
 * and calls loadData, which fetches adverts and passes the first one to display. If the advert
 * image loads, the cancel flag stops the scheduled close and a per-second skip countdown takes
 * over closing. Leaving the policy dialog any way other than accepting finishes the screen and
 * exits the app.
 */
package com.quatania.guguxinge.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.utils.S;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.PolicyCache;
import com.quatania.guguxinge.dialog.PolicyDialogFragment;
import com.quatania.guguxinge.entry.Policy;
import com.quatania.guguxinge.entry.WelcomeAdvert;
import com.quatania.guguxinge.event.PolicyMessageEvent;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *  欢迎页
 *  
 */
public class WelcomeActivity extends CBSActivity {

	private ImageView adImageView;
	private TextView adTextView;
	private LinearLayout skipContainerView;
	private TextView countView;
	
	private WelcomeAdvert welcomeAdvert;
	
	/**
	 * The %s is filled with Global.getServerHost() in loadData.
	 */
	private String url = "%s/welcomeadvert/api/v1/welcomeadverts";

	/**
	 * Set true once an advert image is shown, so the 3-second close scheduled in checkPermission
	 * does nothing and the countdown decides when to finish.
	 */
	private boolean cancel = false;
	/** 间隔数（秒） **/
	private int count = 3;

	/** 对话框是否显示 **/
	private boolean isDialogShow = false;
	/**
	 * Guards checkPolicy so that repeated calls from a root tap or onRestart don't stack a second
	 * policy dialog while one is open.
	 */
	private boolean isPolicyShow = false;

	/** 运行时缓存数据 **/
	private RuntimeCache runtimeCache;

	/** 是否已进入广告加载流程 **/
	private boolean isSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);

		adTextView = (TextView) findViewById(R.id.welcome_tv_ad);
		skipContainerView = (LinearLayout) findViewById(R.id.welcome_ll_skip);
		countView = (TextView) findViewById(R.id.welcome_ll_tv_skip);
		adImageView = (ImageView) findViewById(R.id.welcome_iv_ad);
		// Accepted-policy records are written to this cache under the name "policy" when the user
		// confirms.
		runtimeCache = new RuntimeCache(this, "policy");
		// 统计初始化
        StatisticsUtils.startUp();
		checkPolicy();

		// A tap anywhere re-runs the policy check, which reopens the dialog if the policy has
		// still not been accepted.
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPolicy();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the agreement or policy pages restarts this activity, so the check runs
		// again here.
		checkPolicy();
	}

	private void checkPolicy() {
		if (isPolicyShow) {
			return;
		}

		final int versioncode = S.getVersionCode(this);
		final String versionname = S.getVersionName(this);

		/**服务政策检测**/
		if (!ProjectGlobal.isPolicyPass(this)) {
			// Shown only while the policy has not been accepted; once accepted, the else branch
			// skips the dialog.
			PolicyDialogFragment policyDialogFragment = new PolicyDialogFragment();
			// 服务协议和隐私政策响应
			policyDialogFragment.setOnConfirmListener(new PolicyDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm(CBSDialogFragment dialogFragment) {
					dialogFragment.dismiss();
					List<Policy> list = new ArrayList<Policy>();
					Policy policy = new Policy();
					policy.setIschecked(true);
					policy.setVersioncode(versioncode);
					policy.setVersionname(versionname);
					list.add(policy);
					// Stores one Policy marked as checked, with the current version code and name,
					// replacing the list under PolicyCache.
					runtimeCache.setValue(PolicyCache.class,list);
					isPolicyShow = false;
					checkPermission();
					EventBus.getDefault().post(new PolicyMessageEvent());
				}
				@Override
				public void toAgreement(CBSDialogFragment dialogFragment) {
					final Intent intent = new Intent(WelcomeActivity.this,RegisterAgreementActivity.class);
					startActivity(intent);
				}
				@Override
				public void toPolicy(CBSDialogFragment dialogFragment) {
					final Intent intent = new Intent(WelcomeActivity.this,PolicyActivity.class);
					startActivity(intent);
				}
			});
			policyDialogFragment.setOnCancelClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
				@Override
				public void onClick(CBSDialogFragment dialogFragment) {
					dialogFragment.dismiss();
					isPolicyShow = false;
					// Declining closes the screen without animation and then exits the app.
					finish(0, 0);
					exitApp();
				}
			});
			isPolicyShow = true;
			policyDialogFragment.show(getSupportFragmentManager(), "policy");
		} else {
			checkPermission();
		}
	}

	/**
	 * 延迟关闭欢迎页并加载广告
	 */
	private void checkPermission() {
		// Each call schedules its own close and its own advert request, so every tap or restart
		// after acceptance starts both again.
		doDelayed(new DelayedTask() {
			@Override
			public void doDelayed(Bundle result) {
				if (!cancel) {
					finish(0, 0);
				}
			}
		}, 3000);
		isSuccess = true;
		loadData();
	}


	private void loadData() {
		Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));
		request.setDecoder(new GsonDecoder(new TypeToken<List<WelcomeAdvert>>() {}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<List<WelcomeAdvert>>() {

			@Override
			public void onSuccess(List<WelcomeAdvert> result) {
				// An empty list leaves the screen blank until the 3-second close; when there are
				// several adverts, only the first is used.
				if (result.size()>0){
					welcomeAdvert = result.get(0);
					display();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {}
		});
		Global.getHttpClient().send(request);
	}

	private void display(){
		// The advert is skipped when the current timestamp falls before its start time or after
		// its end time.
		if (S.getTimeStamp() < welcomeAdvert.getStarttime() || S.getTimeStamp() > welcomeAdvert.getEndtime()){
			return;
		}
		Glide.with(this).load(QiniuPath.getQiniuPath(welcomeAdvert.getImage())).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				adImageView.setImageBitmap(resource);

				adTextView.setVisibility(View.VISIBLE);
				skipContainerView.setVisibility(View.VISIBLE);
				// The countdown starts at 3. Each 1-second tick shows 2, 1 and then 0, and the
				// fourth tick brings count to -1 and finishes the screen, so an advert stays about
				// 4 seconds unless Skip is pressed.
				countView.setText(count+"");
				skipContainerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish(0,0);
					}
				});
				final Handler handler = new Handler();
				// The runnable posts itself again each second until count reaches -1.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						count--;
						if (count == -1){
							finish(0,0);
						}else {
							countView.setText(count+"");
							handler.postDelayed(this,1000);
						}
					}
				},1000);
				cancel = true;
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
			}
		});
	}

	/**
	 * Offers two choices: close, which exits the app, or go to settings. It can't be dismissed any
	 * other way, and isDialogShow stops a second copy from opening.
	 */
	private void showPreDialog(final Boolean hasAlwaysDeniedPermission) {
		if (isDialogShow) {
			return;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您未允许应用获取必要权限，请点击“去设置”同意开启");
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDialogShow = false;
				finish(0, 0);
				exitApp();
			}
		});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDialogShow = false;
				// If a permission was permanently denied, this opens the app's system settings
				// page; otherwise it runs checkPermission again.
				if (hasAlwaysDeniedPermission) {
					// 应用详情
					Uri packageURI = Uri.parse("package:" + getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
				} else {
					checkPermission();
				}
			}
		});
		isDialogShow = true;
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so it can't close the launch screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean enableGesture() {
		return false;
	}
}
