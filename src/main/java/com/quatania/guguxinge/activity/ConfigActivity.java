/*
 * Shows and edits the user's push-notification settings and offers a disk-cache clear. On create
 * it first fills the eight check boxes from a locally cached settings list, then asks UserModule
 * for fresh settings, caches and shows them, and only after that callback attaches the change
 * listeners. Attaching listeners last keeps the programmatic setChecked calls in showCheck from
 * being sent back as user edits. Each later toggle sends its attribute key with "1" or "0" through
 * change.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.utils.diskcache.DiskCache;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SettingCache;

import java.util.List;

public class ConfigActivity extends CBSActivity {

	/**
	 * Attribute keys matched against Setting.getAttr() in showCheck and sent by change; each key
	 * pairs with one check box below.
	 */
	private String	Push_Official			= "push_official";

	private String	Push_Match_Start		= "push_matchstart";

	private String	Push_Competition		= "push_competition";

	private String	Push_Weibo_New			= "push_weibo_new";

	private String	Push_Weibo_Comment		= "push_weibo_comment";

	private String	Push_Weibo_Forward		= "push_weibo_forward";

	private String	Push_Weibo_At			= "push_weibo_at";

	private String	Push_Announcement		= "push_announcement";

	private CheckBox		officialView;							// 官方赛事推送

	private CheckBox		matchStartView;							// 比赛开始推送

	private CheckBox		competitionView;						// 赛事推送

	private CheckBox		weiboNewView;							// 动态推送

	private CheckBox		weiboCommentView;						// 动态评论

	private CheckBox		weiboForwardView;						// 动态转发

	private CheckBox		weiboAtView;							// 动态@

	private CheckBox		announcementView;						// 公告

	private LinearLayout	clearCacheView;							// 清理缓存布局

	private TextView		cacheView;								// 缓存文件大小
	
	private RuntimeCache	runtimeCache;							// 本地配置缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		officialView = (CheckBox) findViewById(R.id.config_notification_official);
		matchStartView = (CheckBox) findViewById(R.id.config_notify);
		competitionView = (CheckBox) findViewById(R.id.config_competition);
		announcementView = (CheckBox) findViewById(R.id.config_organizer_watch);
		weiboNewView = (CheckBox) findViewById(R.id.config_moment_watch);
		weiboCommentView = (CheckBox) findViewById(R.id.config_moment_comment);
		weiboForwardView = (CheckBox) findViewById(R.id.config_moment_forward);
		weiboAtView = (CheckBox) findViewById(R.id.config_moment_at);

		clearCacheView = (LinearLayout) findViewById(R.id.config_cache_click);
		cacheView = (TextView) findViewById(R.id.config_cache);
		// Settings are stored under the "user_setting" cache name, keyed by SettingCache.class in
		// loadCache and loadData.
		runtimeCache = new RuntimeCache(this, "user_setting");

		// 显示缓存占用大小
		cacheView.setText(DiskCache.getFormattedCacheSize());
		clearCacheView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After clearing, the size is read again so the label shows the size left after
				// the clear.
				DiskCache.clearCache();
				// 显示缓存占用大小
				cacheView.setText(DiskCache.getFormattedCacheSize());
			}
		});

		// Cached values are shown first so the screen is filled before the network reply; loadData
		// then overwrites them with the server values.
		loadCache();
		loadData();
	}

	/**
	 * If nothing has been cached yet the value is null and the boxes keep their layout defaults
	 * until loadData answers.
	 */
	private void loadCache() {
		@SuppressWarnings("unchecked")
		List<Setting> settings = (List<Setting>) runtimeCache.getValue(SettingCache.class);
		if (settings != null) {
			showCheck(settings);
		}
	}

	/**
	 * All three outcomes call setChangeListener, so toggles are sent even when the fetch fails. On
	 * failure or exception the boxes keep whatever loadCache showed.
	 */
	private void loadData() {
		UserModule.getSettings(new ModuleHandler<List<Setting>>() {

			@Override
			public void onSuccess(List<Setting> object) {
				// Stores the fresh list so the next opening of this screen can show it at once
				// through loadCache.
				runtimeCache.setValue(SettingCache.class, object);
				showCheck(object);

				// Listeners go on only after showCheck; attached earlier, each setChecked would
				// fire change and resend the value just read.
				setChangeListener();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				setChangeListener();
			}

			@Override
			public void onException(Exception e) {
				setChangeListener();
			}
		});
	}

	/**
	 * Each setting is matched to at most one box by its key; unknown keys are ignored. A value of
	 * exactly "1" checks the box, and any other string, such as "0" or "true", unchecks it. With
	 * duplicate keys the last entry wins.
	 */
	private void showCheck(List<Setting> settings) {
		for (Setting setting : settings) {
			if (setting.getAttr().equals(Push_Official)) {
				officialView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Match_Start)) {
				matchStartView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Competition)) {
				competitionView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Weibo_New)) {
				weiboNewView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Weibo_Comment)) {
				weiboCommentView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Weibo_Forward)) {
				weiboForwardView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Weibo_At)) {
				weiboAtView.setChecked(setting.getValue().equals("1"));
			} else if (setting.getAttr().equals(Push_Announcement)) {
				announcementView.setChecked(setting.getValue().equals("1"));
			}
		}
	}

	private void setChangeListener() {
		officialView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Official, isChecked ? "1" : "0");
			}
		});

		matchStartView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Match_Start, isChecked ? "1" : "0");
			}
		});

		competitionView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Competition, isChecked ? "1" : "0");
			}
		});
		announcementView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Announcement, isChecked ? "1" : "0");
			}
		});
		weiboNewView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Weibo_New, isChecked ? "1" : "0");
			}
		});
		weiboCommentView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Weibo_Comment, isChecked ? "1" : "0");
			}
		});
		weiboForwardView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Weibo_Forward, isChecked ? "1" : "0");
			}
		});
		weiboAtView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				change(Push_Weibo_At, isChecked ? "1" : "0");
			}
		});
	}

	/**
	 * Sends a single attribute with its new value ("1" checked, "0" unchecked) on every toggle,
	 * with no callback handled here.
	 */
	private void change(String attr, String value) {
		UserModule.setSetting(attr, value);
	}
}
