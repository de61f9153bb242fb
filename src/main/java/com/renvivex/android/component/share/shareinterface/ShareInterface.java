/*
 * Shares a ShareMessage to a platform given as an int, with one overload for each host: the
 * platform Activity and Fragment, and the AndroidX FragmentActivity and Fragment. The result comes
 * back through ShareHandler.
 */
package com.renvivex.android.component.share.shareinterface;

import android.app.Activity;
import android.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;

public interface ShareInterface {
    void share(FragmentActivity activity, int platform, ShareMessage message, ShareHandler handler);

    void share(Fragment fragment, int platform, ShareMessage message, ShareHandler handler);

    void share(Activity activity, int platform, ShareMessage message, ShareHandler handler);

    void share(androidx.fragment.app.Fragment fragment, int platform, ShareMessage message, ShareHandler handler);
}
