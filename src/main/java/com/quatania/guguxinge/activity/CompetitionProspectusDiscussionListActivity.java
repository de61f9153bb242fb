/*
 * Lists the discussion for a competition prospectus subject and is opened from the prospectus
 * popup with the "subjectId" extra. It fills in the hooks of MyDiscussionListActivity. Opening an
 * item leads to CompetitionProspectusDiscussionDetailActivity, and both screens use forum 1. The
 * UI setting of layouts and drawables is built once and cached, and a tap on a user opens the user
 * home screen. The custom item view hooks create nothing and bind nothing.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailActivity;
import com.renvivex.module.social.ui.discussion.activity.DiscussionListUISetting;
import com.renvivex.module.social.ui.discussion.entity.SubjectSnapshot;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.discussionactivity.MyDiscussionListActivity;

public class CompetitionProspectusDiscussionListActivity extends MyDiscussionListActivity{
    private static final String TAG = CompetitionProspectusDiscussionListActivity.class.getName();
    
    /**
     * Items open the competition-specific detail screen, which uses the same forum and matching
     * star and gender drawables.
     */
    @Override
    protected Class<? extends DiscussionDetailActivity> getDetailActivityClass() {
        return CompetitionProspectusDiscussionDetailActivity.class;
    }

    @Override
    protected Object onGetData(Context context, int subjectId) {
        return null;
    }

    @Override
    protected SubjectSnapshot onSnapshot(Context context, int subjectId) {
        // Returns an empty snapshot; subjectId is not used.
        SubjectSnapshot subject = new SubjectSnapshot();
        return subject;
    }

    /**
     * Binding is a no-op, matching onCreateView, which returns no view.
     */
    @Override
    protected void onBindView(Context context, View view, Object object) {
    }

    @Override
    protected View onCreateView(Context context, ViewGroup viewGroup) {
        return null;
    }

    private DiscussionListUISetting discussionListUISetting;
    
    @Override
    public DiscussionListUISetting getUISetting() {
        // Created on the first call and cached, so every later call returns the same configured
        // instance.
        if (discussionListUISetting==null) {
            discussionListUISetting=new DiscussionListUISetting();
            discussionListUISetting.setLayout(R.layout.activity_competition_specialmatchs_discussion_list);
            discussionListUISetting.setSectionLayout(R.layout.item_discussion_section_1);
            discussionListUISetting.setItemLayout(R.layout.item_discussion);    
            discussionListUISetting.setItemStaredDrawable(R.mipmap.button_comment_star_select);
            discussionListUISetting.setItemUnstaredDrawable(R.mipmap.button_comment_star_unselect);
            discussionListUISetting.setItemReplyLayout(R.layout.item_discussion_reply);
            discussionListUISetting.setItemFemaleDrawable(R.mipmap.cbs_discussion_sex_female_default);
            discussionListUISetting.setItemMaleDrawable(R.mipmap.cbs_discussion_sex_male_default);
        }
        return discussionListUISetting;
    }
    
    @Override
    protected int getForumId() {
        // Must stay equal to the detail screen's forum and to the forum in the prospectus comment
        // count URL, or the list and the count would come from different forums.
        return 1;
    }
    
    @Override
	protected void onUserClick(Context context, int userId) {
		Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
    	// Passes the tapped user's id under the "userid" key, as the detail screen does.
    	intent.putExtra("userid", userId);
    	startActivity(intent);
	}
}
