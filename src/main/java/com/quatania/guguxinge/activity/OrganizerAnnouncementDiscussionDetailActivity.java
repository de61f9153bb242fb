/*
 * Configures the shared discussion-detail screen from MyDiscussionDetailActivity for announcement
 * comments. The forum id is fixed at 21, the same forum OrganizerAnnouncementActivity queries for
 * its comment count. Layouts and drawables come from a DiscussionDetailUISetting built on first
 * request. A tap on a user opens OrganizerAndUserHomeActivity, which chooses that user's home
 * screen. onSnapshot returns an empty SubjectSnapshot and onGetData returns null, so this screen
 * adds no subject data of its own.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;

import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailUISetting;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.discussionactivity.MyDiscussionDetailActivity;

public class OrganizerAnnouncementDiscussionDetailActivity extends
		MyDiscussionDetailActivity {
	@SuppressWarnings("unused")
	private static final String TAG = OrganizerAnnouncementDiscussionDetailActivity.class
			.getName();
	private DiscussionDetailUISetting uiSetting;

	@Override
	protected SubjectSnapshot onSnapshot(Context context, int snsUserId) {
		return new SubjectSnapshot();
	}
	
	
	@Override
	protected void onUserClick(Context context, int userid) {
		Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
		// Only the id is passed, so OrganizerAndUserHomeActivity takes its lookup-by-id path.
		intent.putExtra("userid", userid);
		startActivity(intent);
	}

	@Override
	public DiscussionDetailUISetting getUISetting() {
		// Built on the first call and reused afterwards, so every caller gets the same settings
		// object.
		if (uiSetting == null) {
			uiSetting = new DiscussionDetailUISetting();
			uiSetting
					.setDetailLayout(R.layout.activity_competition_specialmatchs_discussion_detail);
			uiSetting
					.setStaredDrawable(R.mipmap.button_comment_star_select);
			uiSetting
					.setUnstaredDrawable(R.mipmap.button_comment_star_unselect);
			uiSetting.setFemaleDrawable(R.mipmap.cbs_discussion_sex_female_default);
			uiSetting.setMaleDrawable(R.mipmap.cbs_discussion_sex_male_default);
			uiSetting.setReplyLayout(R.layout.cbs_discussion_list_item_reply);
		}
		return uiSetting;
	}


	@Override
	protected int getForumId() {
		return 21;
	}

	@Override
	protected Object onGetData(Context context, int snsObjectId) {
		return null;
	}

}
