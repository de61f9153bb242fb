/*
 * Implements ShareInterface on top of the Umeng social SDK. The constructor reads app keys from
 * the application's manifest metadata and registers them with PlatformConfig. Every share overload
 * leads to the Activity version, which decodes a platform bit mask and builds one ShareContent per
 * platform according to the message type. Combinations that a platform does not support are
 * reported to the handler and dropped. One ShareAction panel then opens with the remaining
 * platforms and their matching content, and MyShareHandler routes the SDK's callbacks back to the
 * caller's ShareHandler.
 */
package com.renvivex.android.component.share.umeng;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.renvivex.android.component.log.L;
import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.TextShareMessage;
import com.renvivex.android.component.share.umeng.constant.Failures;
import com.renvivex.android.component.share.umeng.entity.CBSUMImage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMeng implements ShareInterface {

    private static final String TAG = UMeng.class.getName();

    /**
     * Stands in when share receives a null handler, so callbacks need no null checks. Every
     * callback here does nothing.
     */
    private ShareHandler defaultShareHandler = new ShareHandler() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onException(Exception exception) {

        }

        @Override
        public void onFailure(int failureCode, String message) {

        }
    };

    /**
     * This constructor must run before sharing so that PlatformConfig holds the keys. The QQ key
     * is stored as an integer in the metadata and turned into a string, and a missing entry gives
     * getInt's default of 0. A NameNotFoundException is logged, and the keys are then left unset.
     */
    public UMeng(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);


            String qq_appkey = String.valueOf(appInfo.metaData.getInt("QQ_APPKEY"));
            String qq_seckey = appInfo.metaData.getString("QQ_SECKEY");
            String wx_appkey = appInfo.metaData.getString("WEIXIN_APPKEY");
            String wx_seckey = appInfo.metaData.getString("WEIXIN_SECKEY");
            PlatformConfig.setWeixin(wx_appkey, wx_seckey);
            PlatformConfig.setQQZone(qq_appkey, qq_seckey);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "", e);
        }
    }

    @Override
    public void share(Fragment fragment, int platform, ShareMessage shareMessage, ShareHandler responseHandler) {
        // The fragment must be attached so that getActivity returns its host activity.
        share(fragment.getActivity(), platform, shareMessage, responseHandler);
    }

    @Override
    public void share(android.support.v4.app.Fragment fragment, int platform, ShareMessage shareMessage, ShareHandler responseHandler) {
        // The cast skips the FragmentActivity overload and goes straight to the Activity one.
        share((Activity) fragment.getActivity(), platform, shareMessage, responseHandler);
    }

    @Override
    public void share(FragmentActivity activity, int platform, ShareMessage shareMessage, ShareHandler responseHandler) {
        // The cast is required. Without it, overload resolution picks this same method, which
        // would call itself endlessly.
        share((Activity) activity, platform, shareMessage, responseHandler);
    }

    @Override
    public void share(Activity activity, int platform, ShareMessage shareMessage, ShareHandler responseHandler) {
        // A null handler is replaced with the no-op default, so later failure and SDK callbacks
        // never dereference null.
        if (responseHandler == null) {
            responseHandler = defaultShareHandler;
        }

        // platform bit flags: 1 WeChat, 2 WeChat moments, 4 QQ, 8 QZone
        List<SHARE_MEDIA> platformList = new ArrayList<>();
        // Each bit is tested on its own, so 5 selects WEIXIN and QQ, and 15 selects all four.
        // Higher bits are ignored, and the order in the list stays fixed. A mask of 0 leaves both
        // lists empty, yet the panel still opens.
        if ((platform & 1) > 0) {
            platformList.add(SHARE_MEDIA.WEIXIN);
        }

        if ((platform & 2) > 0) {
            platformList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        if ((platform & 4) > 0) {
            platformList.add(SHARE_MEDIA.QQ);
        }

        if ((platform & 8) > 0) {
            platformList.add(SHARE_MEDIA.QZONE);
        }

        List<SHARE_MEDIA> displaylist = new ArrayList<>();
        List<ShareContent> shareContentList = new ArrayList<>();
        // displaylist and shareContentList are filled in step, so entry i in one belongs with
        // entry i in the other. A skipped platform is left out of both lists.
        for (int index = 0; index < platformList.size(); index++) {
            ShareContent shareContent = new ShareContent();

            // Type checks use isAssignableFrom, so subclasses of a message type also match. A
            // message of none of the three types still gets an empty ShareContent, and its
            // platform stays in the panel.
            if (platformList.get(index) == SHARE_MEDIA.QQ) {
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // QQ rejects plain text. The handler receives failure code 1, and only this
                    // platform is skipped. Such failure callbacks can fire before the panel has
                    // even opened.
                    responseHandler.onFailure(1, Failures.getMessage(1));
                    continue;
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    if (imageShareMessage.getImageBitmap() != null) {
                        // A bitmap takes precedence over a URL. When neither is set, the content
                        // carries no media.
                        UMImage image = new CBSUMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new CBSUMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    LinkShareMessage linkShareMessage = (LinkShareMessage) shareMessage;
                    shareContent.mText = linkShareMessage.getContent();
                    shareContent.mTargetUrl = linkShareMessage.getUrl();
                    if (linkShareMessage.getImageBitmap() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageBitmap());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    } else if (linkShareMessage.getImageUrl() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageUrl());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    }
                    // The title falls back to the content when no title is given.
                    shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
                }
            } else if (platformList.get(index) == SHARE_MEDIA.QZONE) {
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // QZone accepts only link messages; text and image messages both report
                    // failure code 1 and are skipped.
                    responseHandler.onFailure(1, Failures.getMessage(1));
                    continue;
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    responseHandler.onFailure(1, Failures.getMessage(1));
                    continue;
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    LinkShareMessage linkShareMessage = (LinkShareMessage) shareMessage;
                    shareContent.mText = linkShareMessage.getContent();
                    shareContent.mTargetUrl = linkShareMessage.getUrl();
                    if (linkShareMessage.getImageBitmap() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageBitmap());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    } else if (linkShareMessage.getImageUrl() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageUrl());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    }
                    shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
                }
            } else if (platformList.get(index) == SHARE_MEDIA.WEIXIN) {
                // WeChat accepts all three types. Text goes into mText and an image into mMedia. A
                // link fills text, target URL, thumbnail and title.
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    TextShareMessage textShareMessage = (TextShareMessage) shareMessage;
                    shareContent.mText = textShareMessage.getContent();
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    if (imageShareMessage.getImageBitmap() != null) {
                        UMImage image = new CBSUMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new CBSUMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    LinkShareMessage linkShareMessage = (LinkShareMessage) shareMessage;
                    shareContent.mText = linkShareMessage.getContent();
                    shareContent.mTargetUrl = linkShareMessage.getUrl();
                    if (linkShareMessage.getImageBitmap() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageBitmap());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    } else if (linkShareMessage.getImageUrl() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageUrl());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    }
                    shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
                }
            } else if (platformList.get(index) == SHARE_MEDIA.WEIXIN_CIRCLE) {
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    TextShareMessage textShareMessage = (TextShareMessage) shareMessage;
                    shareContent.mText = textShareMessage.getContent();
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    if (imageShareMessage.getImageBitmap() != null) {
                        UMImage image = new CBSUMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new CBSUMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    LinkShareMessage linkShareMessage = (LinkShareMessage) shareMessage;
                    // For WEIXIN_CIRCLE, the title is always the content, and the link's own title
                    // is not used.
                    shareContent.mTitle = linkShareMessage.getContent();
                    shareContent.mText = linkShareMessage.getContent();
                    shareContent.mTargetUrl = linkShareMessage.getUrl();
                    if (linkShareMessage.getImageBitmap() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageBitmap());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    } else if (linkShareMessage.getImageUrl() != null) {
                        CBSUMImage image = new CBSUMImage(activity, linkShareMessage.getImageUrl());
                        image.setWidth(64);
                        image.setWidth(80);
                        shareContent.mMedia = image;
                    }
                }
            } else {
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    TextShareMessage textShareMessage = (TextShareMessage) shareMessage;
                    shareContent.mText = textShareMessage.getContent();
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    if (imageShareMessage.getImageBitmap() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    LinkShareMessage linkShareMessage = (LinkShareMessage) shareMessage;
                    shareContent.mText = linkShareMessage.getContent();
                    shareContent.mTargetUrl = linkShareMessage.getUrl();
                    if (linkShareMessage.getImageBitmap() != null) {
                        UMImage image = new UMImage(activity, linkShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (linkShareMessage.getImageUrl() != null) {
                        UMImage image = new UMImage(activity, linkShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                    shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
                }
            }
            // Reached only when no branch used continue, which keeps the platform and its content
            // at the same index.
            displaylist.add(platformList.get(index));
            shareContentList.add(shareContent);
        }

        // The callback wraps the caller's handler, so the SDK's result for whichever platform the
        // user picks is sent to it.
        ShareAction shareAction = new ShareAction(activity)
                .setDisplayList(displaylist.toArray(new SHARE_MEDIA[]{}))
                .setContentList(shareContentList.toArray(new ShareContent[]{}))
                .setCallback(new MyShareHandler(responseHandler));
        shareAction.open();
    }


    /**
     * Adapts UMShareListener to ShareHandler. A result maps to onSuccess, and errors are wrapped
     * in an Exception. Cancellation is reported as failure code 1 with a fixed message, and the
     * platform argument is not passed on.
     */
    private static class MyShareHandler implements UMShareListener {

        private ShareHandler handler;

        public MyShareHandler(ShareHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            handler.onSuccess();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The Throwable is wrapped because ShareHandler accepts only an Exception; it is kept
            // as the cause.
            handler.onException(new Exception(throwable));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            handler.onFailure(1, "已取消");
        }
    }
}
