/*
 * Replaces the pull-to-refresh header of the inherited discussion detail screen with a
 * MyRefreshViewHolder right after the parent's onCreate has run. The class is abstract, so only
 * subclasses are ever shown.
 */
package com.quatania.guguxinge.discussionactivity;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.module.social.ui.discussion.activity.DiscussionDetailActivity;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

/**
 * 照片墙
 */
public abstract class MyDiscussionDetailActivity extends DiscussionDetailActivity {
    private BGARefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup comes after super.onCreate because this class sets no layout itself. The cast
        // assumes the view with this id is a BGARefreshLayout.
        refreshLayout = (BGARefreshLayout)findViewById(R.id.cbs_discussion_detail_refresh);
        // Ends any refresh state before the header is swapped.
        refreshLayout.endRefreshing();
        // 去掉原有的刷新头，换成自定义的
        ViewGroup viewgroup = (ViewGroup)refreshLayout.getChildAt(0);
        // The first child of the layout's first child is taken as the old header. Removing it
        // first keeps the old header from staying next to the new one.
        viewgroup.removeViewAt(0);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));

    }

}
