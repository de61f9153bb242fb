/*
 * Hosts the app's five bottom tabs, each backed by a fragment that is created lazily in
 * R.id.main_content and afterwards only shown or hidden. setFragment is the one path for
 * switching: it takes the pending transaction, hides every existing fragment, adds or shows the
 * chosen one, restyles the tab bar through resetTab and commits. Tabs 1, 3 and 4 need a logged-in
 * user; without one, the login screen opens and a successful result re-enters setFragment.
 * showPoint syncs the dot views with entries kept by ShitModule, which the tab listeners delete
 * when their tab opens. Each onCreate also starts an update check and a token check.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.AppVersion;
import com.quatania.guguxinge.event.PolicyMessageEvent;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.update.UpdateAgent.InfoParser;
import com.quatania.guguxinge.update.UpdateInfo;
import com.quatania.guguxinge.update.UpdateManager;
import com.quatania.guguxinge.utils.AppUtils;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends CBSActivity {

	private static final String TAG = MainActivity.class.getName();

	/**
	 * Null until the first onCreate; onCreate reads it before overwriting it, so a null value
	 * there means the welcome screen must be shown.
	 */
	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected boolean enableGesture() {
		return false;
	}

	private CompetitionH5Fragment competitionFragment;
	private DsFragment dsFragment;
	private MainFragment mainFragment;
	private MeFragment meFragment;
	private MomentsFragment momentsFragment;
	private FragmentManager fragmentManager;
	/**
	 * Shared pending transaction: setFragment and logout begin one only when it is null, and only
	 * setFragment commits it and sets it back to null.
	 */
	private FragmentTransaction transaction;
	private ImageView mainImageView, competitionImageView, momentsImageView, notificationImageView, meImageView;
	private ImageView competitionPointView, weiboPointView, notificationPointView, mePointView;
	private TextView mainTextView, competitionTextView, momentsTextView, notificationTextView, meTextView;

	/**
	 * Tab positions: 0 main, 1 competition, 2 moments, 3 notification (DsFragment), 4 me; saved
	 * and restored under the "position" key.
	 */
	private int fragmentIndex = 0;

	private Uri htmlUri;

	private boolean exitFlag = false;
	/**
	 * Clears exitFlag when the delayed message sent by onKeyDown arrives, which closes the
	 * one-second window for a second back press.
	 */
	private Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			exitFlag = false;
		}
	};
	private HostHandler hostHandler = new HostHandler();
	/**
	 * The %s is filled with Global.getServerHost() in validateToken.
	 */
	private static final String validatetokenUrl = "%s/user/api/v1/users/init";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AppUtils.setStatusBarMode(MainActivity.this, true, Color.parseColor("#00ffffff"), true);

		// The welcome screen opens on the first creation in the process or while the policy check
		// fails; when the launching intent carries a data Uri, it is started for a result under
		// REQUEST_CODE_FROMHTML so that the outcome comes back here.
		if (instance == null || !ProjectGlobal.isPolicyPass(MainActivity.this)) {
			htmlUri = getIntent().getData();
			Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
			if (htmlUri != null) {
				startActivityForResult(intent, REQUEST_CODE_FROMHTML, 0, 0);
			} else {
				startActivity(intent, 0, 0);
			}
		}
		// Assigned only after the check above, so the check sees the value from any earlier
		// creation.
		instance = MainActivity.this;

		fragmentManager = getSupportFragmentManager();
		mainImageView = (ImageView) findViewById(R.id.main_tab_main_image);
		competitionImageView = (ImageView) findViewById(R.id.main_tab_competition_image);
		momentsImageView = (ImageView) findViewById(R.id.main_tab_moments_image);
		notificationImageView = (ImageView) findViewById(R.id.main_tab_notification_image);
		meImageView = (ImageView) findViewById(R.id.main_tab_me_image);
		mainTextView = (TextView) findViewById(R.id.main_tab_main_text);
		competitionTextView = (TextView) findViewById(R.id.main_tab_competition_text);
		momentsTextView = (TextView) findViewById(R.id.main_tab_moments_text);
		notificationTextView = (TextView) findViewById(R.id.main_tab_notification_text);
		meTextView = (TextView) findViewById(R.id.main_tab_me_text);
		competitionPointView = (ImageView) findViewById(R.id.main_tab_competition_point);
		weiboPointView = (ImageView) findViewById(R.id.main_tab_moments_point);
		notificationPointView = (ImageView) findViewById(R.id.main_tab_notification_point);
		mePointView = (ImageView) findViewById(R.id.main_tab_me_point);

		// The "index" extra picks the starting tab and defaults to the main tab.
		fragmentIndex = getIntent().getIntExtra("index", 0);
		setFragment(fragmentIndex);

		findViewById(R.id.main_tab_main).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setFragment(0);
				// Dots are refreshed only while isPermissionSuccess is true, matching the gate
				// that setFragment applies to tabs 1 to 4.
				if (isPermissionSuccess) {
					showPoint();
				}
			}
		});
		findViewById(R.id.main_tab_competition).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(MainActivity.this, "MyComp");
				setFragment(1);
				if (isPermissionSuccess) {
					// Deleting the Competition_My entry under key 0 keeps the dot hidden on later
					// showPoint calls; this runs even when setFragment(1) has opened the login
					// screen instead of the tab.
					if (ShitModule.getShit(ShitType.Competition_My.getValue(), 0) != null) {
						competitionPointView.setVisibility(View.INVISIBLE);
						ShitModule.deleteShit(ShitType.Competition_My.getValue(), 0);
					}
					showPoint();
				}
			}
		});
		findViewById(R.id.main_tab_moments).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(MainActivity.this, "Moment");
				setFragment(2);
				if (isPermissionSuccess) {
					if (ShitModule.getShit(ShitType.Weibo.getValue(), 0) != null) {
						weiboPointView.setVisibility(View.INVISIBLE);
						ShitModule.deleteShit(ShitType.Weibo.getValue(), 0);
					}
					showPoint();
				}
			}
		});
		// This tab has no dot handling and no analytics event; it only switches.
		findViewById(R.id.main_tab_notification).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setFragment(3);
			}
		});
		findViewById(R.id.main_tab_me).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setFragment(4);
				if (isPermissionSuccess) {
					if (ShitModule.getShit(ShitType.Me.getValue(), 0) != null) {
						mePointView.setVisibility(View.INVISIBLE);
						ShitModule.deleteShit(ShitType.Me.getValue(), 0);
					}
					showPoint();
				}
			}
		});

		checkUpdate();

		ProjectGlobal.isPolicyPass(this);
		// Paired with the unregister call in onDestroy; getPolicy receives PolicyMessageEvent on
		// the main thread.
		EventBus.getDefault().register(this);

		validateToken();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 验证用户token是否有效
	 */
	private void validateToken() {
		// Checks the stored token against the server and decodes the body as a User with Gson;
		// success needs no action.
		Request request = new CBSUserRequest(String.format(validatetokenUrl, Global.getServerHost()));
		request.setDecoder(new GsonDecoder(new TypeToken<User>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<User>() {
			@Override
			public void onFailure(int statusCode, String message) {
				// Any failure status clears the local session, so tabs that require login send the
				// user to the login screen next time.
				UserModule.logout();
			}

			@Override
			public void onSuccess(User responseObj) {

			}

			@Override
			public void onException(com.renvivex.network.Request request, Exception ex) {
				super.onException(request, ex);
			}

		});
		Global.getHttpClient().send(request);

	}

	@Deprecated
	private void checkPermission() {
	}

	/**
	 * UpdateManager settings are static and apply to every later check. The parser returns an
	 * UpdateInfo with default fields unless the server versionCode is greater than the installed
	 * one: installed 12 and server 13 fills the fields and sets hasUpdate, while server 12 yields
	 * no update. isForce is true only when getIsforce returns 1, and the download URL goes through
	 * QiniuPath.getQiniuPath.
	 */
	private void checkUpdate() {

		UpdateManager.setWifiOnly(false);
		UpdateManager.setDebuggable(true);
		UpdateManager.create(this).setUrl(Global.getServerHost() + "/autoupdate/api/v1/appversions/latest")
				.setParser(new InfoParser() {
					@Override
					public UpdateInfo parse(String source) throws Exception {
						AppVersion appVersion = F.getGson().fromJson(source, AppVersion.class);
						UpdateInfo info = new UpdateInfo();
						if (appVersion != null) {
							PackageManager packageManager = MainActivity.this.getPackageManager();
							String packageName = MainActivity.this.getPackageName();
							// A NameNotFoundException here leaves parse through its throws clause
							// and reaches UpdateManager.
							PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
							if (packageInfo.versionCode < appVersion.getVersioncode()) {
								info.versionCode = appVersion.getVersioncode();
								info.versionName = appVersion.getVersionname();
								info.updateContent = appVersion.getSumarry();
								info.hasUpdate = true;
								info.md5 = appVersion.getUrl();
								info.url = QiniuPath.getQiniuPath(appVersion.getUrl());
								info.isForce = appVersion.getIsforce() == 1 ? true : false;
							}
						}
						return info;
					}
				}).check();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showPoint();

		// A one-shot request to open the competition tab; clearing it keeps later resumes from
		// jumping there again.
		if (ProjectGlobal.isToCompetiton()) {
			setFragment(1);
			ProjectGlobal.setToCompetiton(false);
		}
	}

	/**
	 * Removes every created fragment into the pending transaction and drops the references, so
	 * each tab is rebuilt on its next visit. Nothing is committed here: the setFragment(0) run
	 * 1000 ms later reuses the same non-null transaction, so the removals and the new MainFragment
	 * commit together.
	 */
	public void logout() {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		if (mainFragment != null) {
			transaction.remove(mainFragment);
		}
		if (competitionFragment != null) {
			transaction.remove(competitionFragment);
		}
		if (momentsFragment != null) {
			transaction.remove(momentsFragment);
		}
		if (dsFragment != null) {
			transaction.remove(dsFragment);
		}
		if (meFragment != null) {
			transaction.remove(meFragment);
		}

		mainFragment = null;
		competitionFragment = null;
		momentsFragment = null;
		dsFragment = null;
		meFragment = null;

		doDelayed(new DelayedTask() {
			@Override
			public void doDelayed(Bundle data) {
				setFragment(0);
			}
		}, 1000);
	}

	/**
	 * Indexes outside 0 to 4 match no case and commit an empty transaction. On the login branches,
	 * fragmentIndex and the tab styling stay unchanged until the login result comes back. An early
	 * return after checkPermission leaves the transaction open, and the next call reuses it.
	 */
	public void setFragment(final int index) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		switch (index) {
		case 0:
			fragmentIndex = index;
			resetTab();
			// Hides all created fragments, including the target; the show below reverses that
			// within the same transaction.
			hideFragment(transaction);
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.main_content, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			break;
		case 1:
			if (UserModule.getUser() == null) {
				UserModuleUI.login(MainActivity.this, new CBSActivityResultHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						if (resultCode == RESULT_OK) {
							if (!isPermissionSuccess) {
								checkPermission();
								return;
							}
							fragmentIndex = index;
							setFragment(fragmentIndex);
						}
					}
				});
			} else {
				if (!isPermissionSuccess) {
					checkPermission();
					return;
				}
				fragmentIndex = index;
				resetTab();
				hideFragment(transaction);
				if (competitionFragment == null) {
					competitionFragment = new CompetitionH5Fragment();
					transaction.add(R.id.main_content, competitionFragment);
				} else {
					transaction.show(competitionFragment);
				}
			}
			break;
		case 2:
			if (!isPermissionSuccess) {
				checkPermission();
				return;
			}
			fragmentIndex = index;
			resetTab();
			hideFragment(transaction);
			if (momentsFragment == null) {
				momentsFragment = new MomentsFragment();
				transaction.add(R.id.main_content, momentsFragment);
			} else {
				transaction.show(momentsFragment);
			}
			break;

		case 3:
			if (UserModule.getUser() == null) {
				UserModuleUI.login(MainActivity.this, new CBSActivityResultHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						if (resultCode == RESULT_OK) {
							if (!isPermissionSuccess) {
								checkPermission();
								return;
							}
							fragmentIndex = index;
							setFragment(fragmentIndex);
						}
					}
				});
			} else {
				if (!isPermissionSuccess) {
					checkPermission();
					return;
				}
				fragmentIndex = index;
				resetTab();
				hideFragment(transaction);
				if (dsFragment == null) {
					dsFragment = new DsFragment();
					transaction.add(R.id.main_content, dsFragment);
				} else {
					transaction.show(dsFragment);
					// Unlike the other tabs, DsFragment is asked to reload every time it is shown
					// again.
					dsFragment.onReLoad();
				}
			}
			break;
		case 4:
			if (UserModule.getUser() == null) {
				UserModuleUI.login(MainActivity.this, new CBSActivityResultHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						if (resultCode == RESULT_OK) {
							if (!isPermissionSuccess) {
								checkPermission();
								return;
							}
							fragmentIndex = index;
							setFragment(fragmentIndex);
						}
					}
				});
			} else {
				if (!isPermissionSuccess) {
					checkPermission();
					return;
				}
				fragmentIndex = index;
				resetTab();
				hideFragment(transaction);
				if (meFragment == null) {
					meFragment = new MeFragment();
					transaction.add(R.id.main_content, meFragment);
				} else {
					transaction.show(meFragment);
				}
			}
			break;
		}
		// The state-loss variant lets switches requested from callbacks after onSaveInstanceState
		// still go through.
		transaction.commitAllowingStateLoss();
		transaction = null;
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (competitionFragment != null) {
			transaction.hide(competitionFragment);
		}
		if (momentsFragment != null) {
			transaction.hide(momentsFragment);
		}
		if (dsFragment != null) {
			transaction.hide(dsFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}

	/**
	 * Grays all the styled tabs, then highlights the one for fragmentIndex, so callers must set
	 * fragmentIndex first. Index 3 falls to default, leaving every styled tab gray and the
	 * notification tab's views unchanged.
	 */
	private void resetTab() {
		mainImageView.setImageResource(R.mipmap.button_main_tab_main_unselect);
		mainTextView.setTextColor(getResources().getColor(R.color.font_gray_737987));
		competitionImageView.setImageResource(R.mipmap.button_main_tab_competition_unselect);
		competitionTextView.setTextColor(getResources().getColor(R.color.font_gray_737987));
		momentsImageView.setImageResource(R.mipmap.button_main_tab_moments_unselect);
		momentsTextView.setTextColor(getResources().getColor(R.color.font_gray_737987));
		meImageView.setImageResource(R.mipmap.button_main_tab_me_unselect);
		meTextView.setTextColor(getResources().getColor(R.color.font_gray_737987));
		switch (fragmentIndex) {
		case 0:
			mainImageView.setImageResource(R.mipmap.button_main_tab_main_select);
			mainTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
			break;
		case 1:
			competitionImageView.setImageResource(R.mipmap.button_main_tab_competition_select);
			competitionTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
			break;
		case 2:
			momentsImageView.setImageResource(R.mipmap.button_main_tab_moments_select);
			momentsTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
			break;
		case 4:
			meImageView.setImageResource(R.mipmap.button_main_tab_me_select);
			meTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
			break;
		default:
		}
	}

	/**
	 * Each dot is visible exactly when ShitModule holds an entry for its type under key 0; the
	 * notification dot is not touched here.
	 */
	private void showPoint() {
		if (ShitModule.getShit(ShitType.Competition_My.getValue(), 0) == null) {
			competitionPointView.setVisibility(View.INVISIBLE);
		} else {
			competitionPointView.setVisibility(View.VISIBLE);
		}
		if (ShitModule.getShit(ShitType.Weibo.getValue(), 0) == null) {
			weiboPointView.setVisibility(View.INVISIBLE);
		} else {
			weiboPointView.setVisibility(View.VISIBLE);
		}
		if (ShitModule.getShit(ShitType.Me.getValue(), 0) == null) {
			mePointView.setVisibility(View.INVISIBLE);
		} else {
			mePointView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The saved tab is shown before the base class restores its own state.
		fragmentIndex = savedInstanceState.getInt("position");
		setFragment(fragmentIndex);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", fragmentIndex);
	}

	/**
	 * The base handler always runs first. While the notification tab is active with a created
	 * DsFragment, every key goes to that fragment and false is returned, so back never exits from
	 * that tab. Elsewhere back exits only on a second press within one second: a press at 0 s
	 * shows the toast, a press at 0.6 s exits, and a press at 1.2 s only starts a new window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = super.onKeyDown(keyCode, event);
		if (fragmentIndex == 3) {
			if (dsFragment != null) {
				dsFragment.onKeyDownChild(keyCode, event);
				return false;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitFlag) {
				exitApp();
			} else {
				exitFlag = true;
				Toast.show("再次点击返回键退出应用");
				exitHandler.sendEmptyMessageDelayed(0, 1000);
			}
			return false;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 273 with RESULT_OK starts another update check.
		if (requestCode == 273 && resultCode == RESULT_OK) {
			checkUpdate();
		}
	}

	/**
	 * Repeats the moments tab listener, but clears the dot without checking isPermissionSuccess.
	 */
	public void toWeibo() {
		MobclickAgent.onEvent(MainActivity.this, "Moment");
		setFragment(2);
		if (ShitModule.getShit(ShitType.Weibo.getValue(), 0) != null) {
			weiboPointView.setVisibility(View.INVISIBLE);
			ShitModule.deleteShit(ShitType.Weibo.getValue(), 0);
		}
		showPoint();
	}

	/**
	 * Simulating a click sends the analytics event and the dot clearing through the competition
	 * tab listener; the other two competition methods and toMoment and toDS use the same approach
	 * for their tabs.
	 */
	public void toCompetitionHistory() {
		findViewById(R.id.main_tab_competition).performClick();
	}

	public void toCompetitionMatch() {
		findViewById(R.id.main_tab_competition).performClick();
	}

	public void toCompetitionGoing() {
		findViewById(R.id.main_tab_competition).performClick();
	}

	public void toMoment() {
		findViewById(R.id.main_tab_moments).performClick();
	}

	public void toDS() {
		findViewById(R.id.main_tab_notification).performClick();
	}

	/**
	 * Sets its public count back to 0 whenever any message arrives.
	 */
	private static class HostHandler extends Handler {
		public int count = 0;

		@Override
		public void handleMessage(Message msg) {
			count = 0;
		}
	}

	private final int REQUEST_CODE_FROMHTML = 2457;
	/**
	 * Starts true; a false value makes setFragment call checkPermission for tabs 1 to 4 and return
	 * without switching, and stops the tab listeners from touching dots.
	 */
	private boolean isPermissionSuccess = true;
	private boolean isPermissionDialogShow = false;

	/**
	 * 接受隐私政策是否同意
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getPolicy(PolicyMessageEvent event) {
	}

}
