package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's share action. Nothing leaves the app (no network, no other
 * app): share() shares to the set platform and open() shows a plain local panel of the display
 * list to choose one from. The chosen content is logged and the callback gets onStart then
 * onResult for the platform, on the main thread. Backing out of the panel gives onCancel(null).
 */
public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareContent[] contentList = new ShareContent[0];
    private UMShareListener listener;
    private SHARE_MEDIA platform;
    private ShareContent shareContent;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * The platforms open() offers, in panel order.
     */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms == null ? new SHARE_MEDIA[0] : platforms;
        return this;
    }

    /**
     * The content for each platform of the display list, by position; a platform without one
     * gets the content set by setShareContent/withMedia.
     */
    public ShareAction setContentList(ShareContent... contents) {
        this.contentList = contents == null ? new ShareContent[0] : contents;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The platform share() shares to.
     */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareAction withMedia(BaseMedia media) {
        if (shareContent == null) {
            shareContent = new ShareContent();
        }
        shareContent.mMedia = media;
        return this;
    }

    public void share() {
        if (platform == null) {
            Log.w(TAG, "share without a platform");
            return;
        }
        deliver(platform, shareContent);
    }

    public void open() {
        // Slots without a platform are left out of the panel.
        final List<SHARE_MEDIA> platforms = new ArrayList<>();
        final List<ShareContent> contents = new ArrayList<>();
        for (int i = 0; i < displayList.length; i++) {
            if (displayList[i] != null) {
                platforms.add(displayList[i]);
                contents.add(i < contentList.length ? contentList[i] : shareContent);
            }
        }
        if (platforms.isEmpty() || activity == null || activity.isFinishing()) {
            Log.w(TAG, "open: no platform to offer");
            return;
        }
        String[] labels = new String[platforms.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(platforms.get(which), contents.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel(null);
                        }
                    }
                })
                .show();
    }

    private void deliver(final SHARE_MEDIA platform, ShareContent content) {
        Log.i(TAG, "share to " + platform + ": " + content);
        final UMShareListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onStart(platform);
                target.onResult(platform);
            }
        });
    }
}
