/*
 * Discussion detail screen for the special-match forum, bound to forum id 2 like the matching list
 * screen. It supplies the base detail activity with a lazily built set of layouts and star and
 * gender drawables. It returns no extra data and an empty snapshot, and tapping a user opens that
 * user's home screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;

import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailUISetting;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.discussionactivity.MyDiscussionDetailActivity;

public class CompetitionSpecialMatchsDiscussionDetailActivity extends MyDiscussionDetailActivity {
    private static final String TAG = CompetitionSpecialMatchsDiscussionDetailActivity.class.getName();

    /**
     * Built on first request and then reused, so the base class receives the same settings object
     * on every call.
     */
    private DiscussionDetailUISetting uiSetting;

    @Override
    protected int getForumId() {
        return 2;
    }

    @Override
    public DiscussionDetailUISetting getUISetting() {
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

    @Override
    protected Object onGetData(Context context, int userid) {
        // No extra per-user data is supplied to the base class.
        return null;
    }



    @Override
    protected SubjectSnapshot onSnapshot(Context context, int subjectid) {
        // A new snapshot with no fields set is returned for any subject id.
        SubjectSnapshot subjectSnapshot = new SubjectSnapshot();

        return subjectSnapshot;
    }

    @Override
    protected void onUserClick(Context context, int userid) {
        // The tapped user's id is passed under "userid" to the home screen.
        Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
        intent.putExtra("userid", userid);
        startActivity(intent);
    }
}
