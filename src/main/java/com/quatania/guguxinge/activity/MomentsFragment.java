/*
 * Shows a two-tab moments screen with a latest feed and a watched feed, each a MomentsPageFragment
 * that is created on first use and then swapped by hide and show in one container. The tab field
 * drives setSelect, which restyles the two tab headers and calls showFragment to commit the swap.
 * The add button opens a publish dialog, after login when no user is present, which leads to
 * either MomentsAddActivity or a video-recording chain that onActivityResult steps through by
 * request code. A dot on the watched tab follows a stored marker: it is rechecked on resume and on
 * unhide, and cleared when the tab is tapped.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.MomentPublishDialogFragment;
import com.quatania.guguxinge.permission.PermissionDescription;
import com.quatania.guguxinge.permission.PermissionInterceptor;
import com.quatania.guguxinge.type.ShitType;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.maiml.wechatrecodervideolibrary.recoder.WechatRecoderActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MomentsFragment extends CBSFragment {
	/**
	 * REQUEST_CODE_SHOT is used for the recorder and REQUEST_CODE_PUBLISH for the preview screen.
	 * RESULT_CODE_RESHOT is the result the preview returns to ask for a new recording. The image
	 * and video-add screens use request code 1, which falls through to the refresh branch of
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_SHOT = 273;
	public static final int REQUEST_CODE_PUBLISH = 274;
	public static final int RESULT_CODE_RESHOT = 275;
	private int tab = 0;//0表示最新，1表示观注。
	private MomentsPageFragment allFragment;
	private MomentsPageFragment watchFragment;
	private FragmentManager fragmentManager;
	/**
	 * Non-null only while showFragment builds a swap; it is reset after each commit because a
	 * committed transaction cannot be reused.
	 */
	private FragmentTransaction transaction;
	private ImageView tabImage1;
	private ImageView tabImage2;
	private ImageView tabPoint2;
	private TextView tabText1;
	private TextView tabText2;
	private FrameLayout tab1;
	private FrameLayout tab2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateView, whose setSelect call needs it; page
		// fragments are added through the host activity's manager.
		fragmentManager = getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_moments, container, false);
		// Pads the root by the top system inset and consumes the insets so that child views do not
		// apply them a second time.
		view.findViewById(R.id.root).setOnApplyWindowInsetsListener((view1, windowInsets) -> {
			view1.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, 0);
			return windowInsets.consumeSystemWindowInsets();
		});
		view.findViewById(R.id.main_moments_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "NewMoment");
				// Without a user, the login screen opens first, and the publish dialog is shown
				// only if login returns RESULT_OK.
				if (UserModule.getUser() == null) {
					UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
						@Override
						public void onActivityResult(int reqCode, int resCode, Intent data) {
							if (resCode == Activity.RESULT_OK) {
								MomentPublishDialogFragment imgFragment = new MomentPublishDialogFragment();
								imgFragment.setImgListener(new MomentPublishDialogFragment.ImgListener() {
									@Override
									public void onImg() {
										Intent intent = new Intent(getActivity(), MomentsAddActivity.class);
										// Request code 1 lands in the final branch of
										// onActivityResult, which refreshes both feeds on
										// RESULT_OK.
										startActivityForResult(intent, 1);
									}
								});
								imgFragment.setVideoListener(new MomentPublishDialogFragment.VideoListener() {

									@Override
									public void onVideo() {
										Intent intent = new Intent(getActivity(), WechatRecoderActivity.class);
										startActivityForResult(intent, REQUEST_CODE_SHOT);
									}
								});
								imgFragment.show(getFragmentManager(), "publish");
							}
						}
					});
				} else {
					MomentPublishDialogFragment imgFragment = new MomentPublishDialogFragment();
					imgFragment.setImgListener(new MomentPublishDialogFragment.ImgListener() {
						@Override
						public void onImg() {
							Intent intent = new Intent(getActivity(), MomentsAddActivity.class);
							startActivityForResult(intent, 1);
						}
					});
					imgFragment.setVideoListener(new MomentPublishDialogFragment.VideoListener() {
						@Override
						public void onVideo() {
							// Maps each requested permission name to the explanatory text passed
							// to PermissionDescription.
							Map<String, String> map = new HashMap<>();
							map.put("android.permission.CAMERA", "咕咕信鸽正在向您获取“相机”权限，您可以拍摄爱鸽的视频和照片并分享到鸽友圈");
							map.put("android.permission.RECORD_AUDIO", "咕咕信鸽正在向您获取“麦克风”权限，您可以在拍摄您爱鸽的视频时记录声音，并将视频分享到鸽友圈");
							XXPermissions.with(getActivity())
									.permission(PermissionLists.getCameraPermission())
									.permission(PermissionLists.getRecordAudioPermission())
									.interceptor(new PermissionInterceptor())
									.description(new PermissionDescription(map))
									.request((grantedList, deniedList) -> {
										// The recorder opens only when every requested permission
										// was granted; a partial grant does nothing.
										if (deniedList.isEmpty()) {
											Intent intent = new Intent(getActivity(), WechatRecoderActivity.class);
											startActivityForResult(intent, REQUEST_CODE_SHOT);
										}
									});
						}
					});
					imgFragment.show(getFragmentManager(), "publish");
				}
			}
		});
		view.findViewById(R.id.main_moments_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MomentsSearchActivity.class);
				// Passes the current tab (0 or 1) so the search screen can match the feed being
				// viewed.
				intent.putExtra("iswatch", tab);
				getActivity().startActivity(intent);
			}
		});
		tab1 = view.findViewById(R.id.main_moments_tab_1);
		tab2 = view.findViewById(R.id.main_moments_tab_2);
		tabText1 = (TextView) view.findViewById(R.id.main_moments_tab_1_text);
		tabText2 = (TextView) view.findViewById(R.id.main_moments_tab_2_text);
		tabImage1 = (ImageView) view.findViewById(R.id.main_moments_tab_1_image);
		tabImage2 = (ImageView) view.findViewById(R.id.main_moments_tab_2_image);
		tabPoint2 = (ImageView) view.findViewById(R.id.main_moments_tab_2_point);

		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected calls top() on its page instead of
				// switching. allFragment is non-null here because the setSelect call at the end of
				// onCreateView created it with tab 0.
				if (tab == 0) {
					allFragment.top();
				} else {
					tab = 0;
					setSelect();
				}
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "WatchedMoment");
				if (UserModule.getUser() == null) {
					UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
						@Override
						public void onActivityResult(int reqCode, int resCode, Intent data) {
							if (resCode == Activity.RESULT_OK) {
								tab = 1;
								setSelect();
							}
						}
					});
				} else {
					// Only the logged-in tap deletes the stored marker and hides the dot; the
					// login path switches tabs and leaves the dot unchanged.
					ShitModule.deleteShit(ShitType.Weibo_Watch.getValue(), 0);
					tabPoint2.setVisibility(View.INVISIBLE);
					if (tab == 1) {
						watchFragment.top();
					} else {
						tab = 1;
						setSelect();
					}
				}
			}
		});
		// 设置默认的选中状态
		setSelect();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// tabPoint2 is assigned in onCreateView, so this check covers calls made before the view
		// exists.
		if (tabPoint2 != null) {
			if (ShitModule.getShit(ShitType.Weibo_Watch.getValue(), 0) == null) {
				tabPoint2.setVisibility(View.INVISIBLE);
			} else {
				tabPoint2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);

		// The dot is rechecked only when the fragment becomes visible, not when it is hidden.
		if (tabPoint2 != null && hidden != true) {
			if (ShitModule.getShit(ShitType.Weibo_Watch.getValue(), 0) == null) {
				tabPoint2.setVisibility(View.INVISIBLE);
			} else {
				tabPoint2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets both headers to gray and then highlights the one for the current tab; each branch
	 * ends with the same fragment swap.
	 */
	private void setSelect() {
		tabImage1.setVisibility(View.INVISIBLE);
		tabImage2.setVisibility(View.INVISIBLE);
		tabText1.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
		tabText2.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
		if (tab == 0) {
			tabImage1.setVisibility(View.VISIBLE);
			tabText1.setTextColor(getResources().getColor(R.color.font_blue_428de1));
			showFragment();
		} else {
			tabImage2.setVisibility(View.VISIBLE);
			tabText2.setTextColor(getResources().getColor(R.color.font_blue_428de1));
			showFragment();
		}
	}

	private void showFragment() {
		// This is null on every entry, because showFragment clears it after each commit.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		//隐藏所有布局
		hideFragment(transaction);
		if (tab == 0) {
			if (allFragment == null) {
				allFragment = new MomentsPageFragment();
				// The first visit adds the page, and later visits show the existing instance, so
				// its loaded state is kept.
				transaction.add(R.id.main_moments_list, allFragment);
			} else {
				transaction.show(allFragment);
			}
		} else if (tab == 1) {
			if (watchFragment == null) {
				watchFragment = new MomentsPageFragment();
				// The flag is set before the add so the page starts up as the watched feed.
				watchFragment.setIswatch(true);
				transaction.add(R.id.main_moments_list, watchFragment);
			} else {
				transaction.show(watchFragment);
			}
		}
		// Allows the swap to commit even after the activity has saved its state, at the cost of
		// possibly losing it on restore.
		transaction.commitAllowingStateLoss();
		transaction = null;
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (allFragment != null) {
			transaction.hide(allFragment);
		}
		if (watchFragment != null) {
			transaction.hide(watchFragment);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: the recorder returns OK with video_path, which opens the preview with code 274.
		// If the preview returns 275, the recorder is started again. If it returns OK,
		// MomentsVideoAddActivity opens with the path under code 1. An OK from that screen then
		// refreshes the feeds.
		if (requestCode == REQUEST_CODE_SHOT) {
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("video_path");
				Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
			}
		} else if (requestCode == REQUEST_CODE_PUBLISH) {
			if (resultCode == RESULT_CODE_RESHOT) {
				Intent intent = new Intent(getActivity(), WechatRecoderActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SHOT);
			} else if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(getActivity(), MomentsVideoAddActivity.class);
				intent.putExtra("path", data.getStringExtra("path"));
				startActivityForResult(intent, 1);
			}
		} else {
			// Any other request code, including 1 from either add screen, refreshes only the pages
			// that have already been created.
			if (resultCode == Activity.RESULT_OK) {
				if (allFragment != null) {
					allFragment.refresh();
				}
				if (watchFragment != null) {
					watchFragment.refresh();
				}
			}
		}
	}
}
