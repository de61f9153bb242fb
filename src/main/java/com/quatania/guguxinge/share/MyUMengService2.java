/*
 * Adapts the shared ShareInterface to the UMeng social SDK. Every share overload funnels into the
 * Activity version, which decodes a bit mask of platforms and builds one ShareContent per platform
 * from the message's concrete type. It then hands the parallel platform and content arrays to a
 * single ShareAction. Platforms that cannot carry the given message type are reported through the
 * handler's onFailure and dropped before the action is built. The SDK's outcome comes back through
 * MyShareHandler, which translates UMShareListener events into ShareHandler calls, and a null
 * handler is replaced by a no-op one so no path has to null-check it.
 */
package com.quatania.guguxinge.share;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.android.component.share.shareinterface.ShareHandler;
import com.renvivex.android.component.share.shareinterface.ShareInterface;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.TextShareMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class MyUMengService2 implements ShareInterface {
    private static final String TAG = MyUMengService2.class.getName();

    /**
     * No-op fallback used when a caller passes a null handler, so the failure calls inside the
     * loop and the SDK result adapter can always call it; as an instance field, one is created per
     * service object.
     */
    private ShareHandler defaultShareHandler = new ShareHandler() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int errorCode, String message) {
        }

        @Override
        public void onException(Exception e) {
        }
    };

    /**
     * The context argument is neither kept nor used; every SDK object is built from the Activity
     * passed to share.
     */
    public MyUMengService2(Context context) {
    }

    @Override
    public void share(Fragment activity, int shareType, ShareMessage shareMessage, ShareHandler shareHandler) {
        // Delegates with the host Activity of a platform Fragment, so the Fragment must be
        // attached at this point for getActivity to have an Activity to give.
        this.share(activity.getActivity(), shareType, shareMessage, shareHandler);
    }

    @Override
    public void share(androidx.fragment.app.Fragment fragment, int shareType, ShareMessage shareMessage, ShareHandler shareHandler) {
        // The cast picks the Activity overload directly instead of going through the
        // FragmentActivity one, which would end at the same place.
        this.share((Activity) fragment.getActivity(), shareType, shareMessage, shareHandler);
    }

    @Override
    public void share(FragmentActivity activity, int shareType, ShareMessage shareMessage, ShareHandler shareHandler) {
        // The cast is required: without it, overload resolution would choose this same
        // FragmentActivity method and recurse without end.
        this.share((Activity) activity, shareType, shareMessage, shareHandler);
    }

    @Override
    public void share(Activity activity, int shareType, ShareMessage shareMessage, ShareHandler shareHandler) {
        // Reassigning the parameter means every later onFailure call here, and the MyShareHandler
        // wrapper, get a non-null handler.
        shareHandler = (shareHandler == null ? defaultShareHandler : shareHandler);
        // share type bit flags: 1 WeChat, 2 WeChat moments, 4 QQ, 8 QZone
        List<SHARE_MEDIA> shareMedias = new ArrayList<>();
        // Each bit is tested on its own, so any combination works and media are always added in
        // the order WeChat, moments, QQ, QZone. For example, shareType 5 (binary 0101) yields
        // WEIXIN then QQ. Bits above 8 are ignored, and 0 gives an empty list.
        if ((shareType & 1) > 0) {
            shareMedias.add(SHARE_MEDIA.WEIXIN);
        }

        if ((shareType & 2) > 0) {
            shareMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        if ((shareType & 4) > 0) {
            shareMedias.add(SHARE_MEDIA.QQ);
        }

        if ((shareType & 8) > 0) {
            shareMedias.add(SHARE_MEDIA.QZONE);
        }

        // These are parallel lists: an entry is appended to both or to neither, so index i of the
        // display array always matches index i of the content array handed to ShareAction.
        List<SHARE_MEDIA> shareMediaList = new ArrayList<>();
        List<ShareContent> shareContentList = new ArrayList<>();

        for (int i = 0; i < shareMedias.size(); i++) {
            // A fresh content object per platform, because each platform gets its own fields
            // (text, an image with or without a thumbnail, or a web link). If the message is none
            // of the three handled types, the content stays empty but the platform is still
            // listed.
            ShareContent shareContent = new ShareContent();
            if (shareMedias.get(i) == SHARE_MEDIA.QQ) {
                // QQ好友
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // QQ好友的文本分享暂不支持
                    shareHandler.onFailure(1, Failures.getMessage(1));
                    // Skipping here leaves this platform out of both lists. The failure fires once
                    // per rejected platform, so a text message with shareType 12 (QQ and QZone)
                    // calls onFailure twice and then opens the action with no platforms.
                    continue;
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 图片分享
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    // 分享
                    if (imageShareMessage.getImageBitmap() != null) {
                        // A bitmap wins over a URL; if both are null, mMedia stays unset but QQ is
                        // still added to the lists.
                        UMImage image = new UMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 分享链接
                    LinkShareMessage linkMessage = (LinkShareMessage) shareMessage;
                    UMWeb web = new UMWeb(linkMessage.getUrl());
                    // A null title falls back to the content text, which is also used as the
                    // description.
                    web.setTitle(linkMessage.getTitle() == null ? linkMessage.getContent() : linkMessage.getTitle());
                    web.setDescription(linkMessage.getContent());
                    // 设置缩略图
                    if (linkMessage.getImageBitmap() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageBitmap());
                        web.setThumb(thumb);
                    } else if (linkMessage.getImageUrl() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageUrl());
                        web.setThumb(thumb);
                    }
                    shareContent.mMedia = web;
                }
            } else if (shareMedias.get(i) == SHARE_MEDIA.QZONE) { // QQ空间
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // QQ空间的文本分享暂不支持
                    shareHandler.onFailure(1, Failures.getMessage(1));
                    continue;
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // QQ空间的图片分享暂不支持
                    shareHandler.onFailure(1, Failures.getMessage(1));
                    // Only links reach QZone; both text and images are rejected with the same code
                    // 1 failure.
                    continue;
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 分享链接
                    LinkShareMessage linkMessage = (LinkShareMessage) shareMessage;
                    UMWeb web = new UMWeb(linkMessage.getUrl());
                    web.setTitle(linkMessage.getTitle() == null ? linkMessage.getContent() : linkMessage.getTitle());
                    web.setDescription(linkMessage.getContent());
                    // 设置缩略图
                    if (linkMessage.getImageBitmap() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageBitmap());
                        web.setThumb(thumb);
                    } else if (linkMessage.getImageUrl() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageUrl());
                        web.setThumb(thumb);
                    }
                    shareContent.mMedia = web;
                }
            } else if (shareMedias.get(i) == SHARE_MEDIA.WEIXIN) { // 微信会话
                // 微信好友
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 文本分享
                    TextShareMessage textShareMessage = (TextShareMessage) shareMessage;
                    // Text is accepted for WeChat chats and moments and is carried in mText rather
                    // than as media.
                    shareContent.mText = textShareMessage.getContent();
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 图片分享
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    // 分享
                    if (imageShareMessage.getImageBitmap() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageBitmap());
                        // 设置缩略图
                        UMImage thumb = new UMImage(activity, imageShareMessage.getImageBitmap());
                        // Unlike the QQ and moments branches, the WeChat chat image also gets a
                        // thumbnail built from the same bitmap or URL as the full image.
                        image.setThumb(thumb);
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageUrl());
                        UMImage thumb = new UMImage(activity, imageShareMessage.getImageUrl());
                        // 设置缩略图
                        image.setThumb(thumb);
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 分享链接
                    LinkShareMessage linkMessage = (LinkShareMessage) shareMessage;
                    UMWeb web = new UMWeb(linkMessage.getUrl());
                    web.setTitle(linkMessage.getTitle() == null ? linkMessage.getContent() : linkMessage.getTitle());
                    web.setDescription(linkMessage.getContent());
                    // 设置缩略图
                    if (linkMessage.getImageBitmap() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageBitmap());
                        web.setThumb(thumb);
                    } else if (linkMessage.getImageUrl() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageUrl());
                        web.setThumb(thumb);
                    }
                    shareContent.mMedia = web;
                }
            } else if (shareMedias.get(i) == SHARE_MEDIA.WEIXIN_CIRCLE) { // 微信朋友圈
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 文本分享
                    TextShareMessage textShareMessage = (TextShareMessage) shareMessage;
                    shareContent.mText = textShareMessage.getContent();
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 图片分享
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    // 分享
                    if (imageShareMessage.getImageBitmap() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 分享链接
                    LinkShareMessage linkMessage = (LinkShareMessage) shareMessage;
                    UMWeb web = new UMWeb(linkMessage.getUrl());
                    // For moments, both the title and the description come from the title alone
                    // with no fallback to the content, so a null title stays null here.
                    web.setTitle(linkMessage.getTitle());
                    web.setDescription(linkMessage.getTitle());
                    // 设置缩略图
                    if (linkMessage.getImageBitmap() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageBitmap());
                        web.setThumb(thumb);
                    } else if (linkMessage.getImageUrl() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageUrl());
                        web.setThumb(thumb);
                    }
                    shareContent.mMedia = web;
                }
            } else {// 其他未知的默认处理
                if (TextShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 文本分享
                    TextShareMessage textShareMessage = (TextShareMessage) shareMessage;
                    shareContent.mText = textShareMessage.getContent();
                } else if (ImageShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 图片分享
                    ImageShareMessage imageShareMessage = (ImageShareMessage) shareMessage;
                    // 分享
                    if (imageShareMessage.getImageBitmap() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageBitmap());
                        shareContent.mMedia = image;
                    } else if (imageShareMessage.getImageUrl() != null) {
                        UMImage image = new UMImage(activity, imageShareMessage.getImageUrl());
                        shareContent.mMedia = image;
                    }
                } else if (LinkShareMessage.class.isAssignableFrom(shareMessage.getClass())) {
                    // 分享链接
                    LinkShareMessage linkMessage = (LinkShareMessage) shareMessage;
                    UMWeb web = new UMWeb(linkMessage.getUrl());
                    web.setTitle(linkMessage.getTitle() == null ? linkMessage.getContent() : linkMessage.getTitle());
                    web.setDescription(linkMessage.getContent());
                    // 设置缩略图
                    if (linkMessage.getImageBitmap() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageBitmap());
                        web.setThumb(thumb);
                    } else if (linkMessage.getImageUrl() != null) {
                        UMImage thumb = new UMImage(activity, linkMessage.getImageUrl());
                        web.setThumb(thumb);
                    }
                    shareContent.mMedia = web;
                }
            }

            // Reached only when no branch above hit continue.
            shareMediaList.add(shareMedias.get(i));
            shareContentList.add(shareContent);
        }

        ShareAction shareAction = new ShareAction(activity);
        // The arrays are built from the parallel lists, and the callback wraps the resolved
        // handler; open() comes last, after the display list, contents and callback are all set.
        shareAction.setDisplayList(shareMediaList.toArray(new SHARE_MEDIA[0]))
                .setContentList(shareContentList.toArray(new ShareContent[0]))
                .setCallback(new MyShareHandler(shareHandler))
                .open();
    }

    /**
     * Adapter from UMShareListener to ShareHandler: a result maps to onSuccess, and an error wraps
     * the Throwable in an Exception for onException. A cancel reports onFailure with code 1 and a
     * cancelled message, and onStart is ignored. Code 1 is also used for unsupported content, so
     * callers cannot tell the two cases apart by code alone.
     */
    private static class MyShareHandler implements UMShareListener {
        /**
         * Never null, because share substitutes the default handler before constructing this
         * adapter.
         */
        private ShareHandler handler;

        public MyShareHandler(ShareHandler shareHandler) {
            this.handler = shareHandler;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            handler.onSuccess();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            handler.onException(new Exception(throwable));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // The cancel message is fixed here rather than taken from Failures.
            handler.onFailure(1, "已取消");
        }
    }
}
