/*
 * Swaps the pull-to-refresh header of the inherited discussion summary screen for a
 * MyRefreshViewHolder. It uses the same steps as the list and detail screens, after the parent's
 * onCreate has built the layout.
 */
package com.quatania.guguxinge.discussionactivity;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.module.social.ui.discussion.activity.DiscussionSummaryActivity;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

public abstract class MyDiscussionSummaryActivity extends DiscussionSummaryActivity {
    private BGARefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holding this id comes from super.onCreate, so this line cannot move above
        // that call. The cast assumes a BGARefreshLayout.
        refreshLayout = (BGARefreshLayout)findViewById(R.id.cbs_discussion_summary_refresh);
        refreshLayout.endRefreshing();
        // 去掉原有的刷新头，换成自定义的
        ViewGroup viewgroup = (ViewGroup)refreshLayout.getChildAt(0);
        // Drops the default header view at index 0 before setRefreshViewHolder adds the custom
        // one, so both do not show at once.
        viewgroup.removeViewAt(0);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));

    }
}
