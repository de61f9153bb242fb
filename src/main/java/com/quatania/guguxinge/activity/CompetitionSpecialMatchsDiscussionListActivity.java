/*
 * Discussion list screen for the special-match forum. It pairs forum id 2 with
 * CompetitionSpecialMatchsDiscussionDetailActivity, so tapping a subject opens that detail screen
 * for the same forum. Its UI settings are built once with section, item, reply and drawable
 * resources and then reused. It adds no custom data or header view, returns empty snapshots, and
 * opens a user's home screen when a user is tapped.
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

public class CompetitionSpecialMatchsDiscussionListActivity extends MyDiscussionListActivity {
    private static final String TAG = CompetitionSpecialMatchsDiscussionListActivity.class.getName();

    /**
     * Cached after the first getUISetting call, so later calls return the same instance.
     */
    private DiscussionListUISetting discussionListUISetting;

    @Override
    protected Class<? extends DiscussionDetailActivity> getDetailActivityClass() {
        // The base list opens this class for a subject, which keeps list and detail on the same
        // forum.
        return CompetitionSpecialMatchsDiscussionDetailActivity.class;
    }

    @Override
    protected int getForumId() {
        // Must match the id in the detail screen so both show the same forum.
        return 2;
    }

    @Override
    public DiscussionListUISetting getUISetting() {
        if (discussionListUISetting == null) {
            discussionListUISetting = new DiscussionListUISetting();
            discussionListUISetting.setLayout(R.layout.activity_competition_specialmatchs_discussion_list);

            // 分区的布局
            discussionListUISetting.setSectionLayout(R.layout.item_discussion_section_1);

            // 分区中条目的布局
            discussionListUISetting.setItemLayout(R.layout.item_discussion);

            // 条目中带赞功能的字段的选中状态的Drawable
            discussionListUISetting.setItemStaredDrawable(R.mipmap.button_comment_star_select);

            // 条目中带赞功能的字段的未选中状态的Drawable
            discussionListUISetting.setItemUnstaredDrawable(R.mipmap.button_comment_star_unselect);

            // 条目中回复的布局
            discussionListUISetting.setItemReplyLayout(R.layout.item_discussion_reply);

            // 条目中性别为女的Drawable
            discussionListUISetting.setItemFemaleDrawable(R.mipmap.cbs_discussion_sex_female_default);

            // 条目中性别为男的Drawable
            discussionListUISetting.setItemMaleDrawable(R.mipmap.cbs_discussion_sex_male_default);
        }
        return discussionListUISetting;
    }

    @Override
    protected Object onGetData(Context context, int userid) {
        // No extra per-user data is provided.
        return null;
    }

    @Override
    protected void onBindView(Context context, View view, Object data) {

    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        // Returning null supplies no custom view of its own, and onBindView accordingly binds
        // nothing.
        return null;
    }


    @Override
    protected SubjectSnapshot onSnapshot(Context context, int subjectId) {
        // An empty snapshot is returned for any subject id.
        SubjectSnapshot snapshot = new SubjectSnapshot();
        return snapshot;
    }

    @Override
    protected void onUserClick(Context context, int userid) {
        // The tapped user's id goes under "userid" to the organizer and user home screen.
        Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
        intent.putExtra("userid", userid);
        startActivity(intent);
    }
}
