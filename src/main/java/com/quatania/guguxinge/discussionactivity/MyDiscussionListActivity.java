/*
 * Gives the inherited discussion list screen the same custom refresh header as the detail screen:
 * after the parent builds its layout, the old header view is removed and a MyRefreshViewHolder is
 * installed.
 */
package com.quatania.guguxinge.discussionactivity;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.quatania.guguxinge.R;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;

/**
 * 照片墙
 */
public abstract class MyDiscussionListActivity extends DiscussionListActivity {
    private BGARefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This id must be in the layout built by super.onCreate. The lookup relies on that call
        // having run first.
        refreshLayout = (BGARefreshLayout)findViewById(R.id.cbs_discussion_list_refresh);
        refreshLayout.endRefreshing();
        // 去掉原有的刷新头，换成自定义的
        ViewGroup viewgroup = (ViewGroup)refreshLayout.getChildAt(0);
        // Removes the default header before the new holder is set, so the two are not both
        // present.
        viewgroup.removeViewAt(0);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));

    }

}
