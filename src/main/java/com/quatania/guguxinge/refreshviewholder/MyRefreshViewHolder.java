package com.quatania.guguxinge.refreshviewholder;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

/**
 * Pull-to-refresh header/footer of the app's lists: BGA's normal holder with the app's texts.
 * isLoadingMoreEnabled is passed on as given.
 */
public class MyRefreshViewHolder extends BGANormalRefreshViewHolder {

    public MyRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
        setPullDownRefreshText("下拉刷新");
        setReleaseRefreshText("释放更新");
        setRefreshingText("正在刷新...");
        setLoadingMoreText("正在加载...");
    }
}
