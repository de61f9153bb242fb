/*
 * Configures a discussion list screen for one fixed forum. It supplies the forum id and the detail
 * screen opened for a discussion, builds the layouts and icons once through a lazily created UI
 * setting, and opens a user's home page when a user is tapped.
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

public class OrganizerAnnouncementDiscussionListActivity extends MyDiscussionListActivity {
    private static final String TAG = OrganizerAnnouncementDiscussionListActivity.class.getName();
    /**
     * Cached by getUISetting and built on the first call only.
     */
    private DiscussionListUISetting discussionListUISetting;

    @Override
    protected int getForumId() {
        return 21;
    }

    @Override
    protected Class<? extends DiscussionDetailActivity> getDetailActivityClass() {
        return OrganizerAnnouncementDiscussionDetailActivity.class;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    protected Object onGetData(Context context, int index) {
        return null;
    }

    @Override
    protected void onBindView(Context context, View view, Object data) {

    }

    @Override
    protected SubjectSnapshot onSnapshot(Context context, int index) {
        // Returns a new, empty snapshot for every index rather than null.
        return new SubjectSnapshot();
    }


    @Override
    public DiscussionListUISetting getUISetting() {
        // Lazy initialisation means every later call returns the same configured instance, so the
        // layouts and drawables are set only once.
        if( discussionListUISetting == null ) {
            discussionListUISetting = new DiscussionListUISetting();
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
    protected void onUserClick(Context context, int id) {
        // The tapped user's id is passed under the "userid" key, which is the same key the
        // organizer screen uses when opening this home page.
        Intent intent = new Intent(context,OrganizerAndUserHomeActivity.class);
        intent.putExtra("userid",id);
        startActivity(intent);
    }

}
