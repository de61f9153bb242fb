package com.renvivex.share;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;

/**
 * 分享服务
 * <p/>
 * shareFlag is a bit set of platforms: 1 WeChat, 2 WeChat moments, 4 QQ, 8 QZone.
 */
public interface ShareService {
    void init(ShareConfig config);

    void share(android.app.Fragment fragment, int shareFlag, ShareMessage message);

    void share(Fragment fragment, int shareFlag, ShareMessage message);

    void share(FragmentActivity activity, int shareFlag, ShareMessage message);

    void share(Activity activity, int shareFlag, ShareMessage message);
}
