/*
 * Shows one discussion for a competition prospectus subject by filling in the hooks of
 * MyDiscussionDetailActivity. It supplies forum 1, a UI setting built once from fixed layouts and
 * drawables, an empty snapshot and no extra data, and routes a tap on a user to the user home
 * screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;

import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailUISetting;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.discussionactivity.MyDiscussionDetailActivity;

public class CompetitionProspectusDiscussionDetailActivity extends MyDiscussionDetailActivity {

    private static final String TAG = CompetitionProspectusDiscussionDetailActivity.class.getName();

    @Override
    protected Object onGetData(Context context, int subjectId) {
        return null;
    }

    @Override
    protected SubjectSnapshot onSnapshot(Context context, int subjectId) {
        // The snapshot is returned empty; subjectId is not used to fill it.
        SubjectSnapshot subject = new SubjectSnapshot();
        return subject;
    }

    private DiscussionDetailUISetting uiSetting;
    
    @Override
    public DiscussionDetailUISetting getUISetting() {
        // Built on the first call and cached in the field, so later calls return the same
        // instance.
        if (uiSetting==null) {
            uiSetting=new DiscussionDetailUISetting();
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
    protected int getForumId() {
        // Matches the forum 1 used by the list screen and by the comment count URL in
        // CompetitionProspectusActivity, so all three refer to the same forum.
        return 1;
    }
    
    
    @Override
    protected void onUserClick(Context context, int userId) {
        Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
    	// Passes the tapped user's id under the "userid" key.
    	intent.putExtra("userid", userId);
    	startActivity(intent);
    }
    
}
