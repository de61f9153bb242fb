/*
 * Adapts the shared discussion detail screen to news comments. It pins the forum id to 11,
 * supplies no extra data and an empty snapshot, and sends taps on a user to
 * OrganizerAndUserHomeActivity. It also builds its layout and icon settings once.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;

import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailUISetting;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.discussionactivity.MyDiscussionDetailActivity;

public class NewsDiscussionDetailActivity extends MyDiscussionDetailActivity {

    private static final String TAG = NewsDiscussionDetailActivity.class.getName();

    @Override
    protected Object onGetData(Context context, int subjectId) {
        return null;
    }

    @Override
    protected int getForumId() {
        // This is the same forum id that NewsDetailActivity uses when requesting the comment
        // count.
        return 11;
    }

    @Override
    protected SubjectSnapshot onSnapshot(Context context, int subjectId) {
        return new SubjectSnapshot();
    }

    @Override
    protected void onUserClick(Context activity, int userId) {
        Intent intent = new Intent(activity, OrganizerAndUserHomeActivity.class);
        // OrganizerAndUserHomeActivity receives the id under the extra key userid.
        intent.putExtra("userid", userId);
        startActivity(intent);
    }

    private DiscussionDetailUISetting uiSetting;

    @Override
    public DiscussionDetailUISetting getUISetting() {
        // Built on the first call and cached in uiSetting, so later calls return the same instance
        // with the same layout and drawables.
        if (uiSetting == null) {
            uiSetting = new DiscussionDetailUISetting();
            uiSetting.setDetailLayout(R.layout.activity_competition_specialmatchs_discussion_detail);

            uiSetting.setStaredDrawable(R.mipmap.button_comment_star_select);
            uiSetting.setUnstaredDrawable(R.mipmap.button_comment_star_unselect);

            uiSetting.setFemaleDrawable(R.mipmap.cbs_discussion_sex_female_default);
            uiSetting.setMaleDrawable(R.mipmap.cbs_discussion_sex_male_default);

            uiSetting.setReplyLayout(R.layout.cbs_discussion_list_item_reply);
        }

        return uiSetting;
    }
}
