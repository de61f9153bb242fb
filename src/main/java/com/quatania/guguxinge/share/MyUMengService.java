/*
 * Implements ShareService on top of the UMeng share SDK. Every share overload resolves an Activity
 * and calls share(Activity, ...). That method turns the SHARE_FLAG bit mask into a list of
 * SHARE_MEDIA targets, builds one ShareContent per target and opens a ShareAction with both
 * arrays. getShareContent converts one ShareMessage into content for one platform, choosing text,
 * image or web-link content by the message's runtime type. A ListShareMessage lets each platform
 * get its own message, while any other message is converted for every selected platform.
 */
package com.quatania.guguxinge.share;

import android.app.Activity;

import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.share.ShareConfig;
import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;
import com.renvivex.share.ShareService;
import com.renvivex.android.component.share.shareinterface.entity.TextShareMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class MyUMengService implements ShareService {

    @Override
    public void init(ShareConfig config) {
    }

    @Override
    public void share(android.app.Fragment fragment, int SHARE_FLAG, ShareMessage sm) {
        // android.app.Fragment.getActivity() already returns an Activity, so this call goes
        // straight to the Activity overload.
        share(fragment.getActivity(), SHARE_FLAG, sm);
    }

    @Override
    public void share(androidx.fragment.app.Fragment fragment, int SHARE_FLAG, ShareMessage sm) {
        // The cast picks the Activity overload directly instead of the FragmentActivity one.
        share((Activity) fragment.getActivity(), SHARE_FLAG, sm);
    }

    @Override
    public void share(androidx.fragment.app.FragmentActivity activity, int SHARE_FLAG,
                             ShareMessage sm) {
        // Without the cast, this call would resolve to this same FragmentActivity overload and
        // recurse without end.
        share((Activity)activity, SHARE_FLAG, sm);
    }

    @Override
    public void share(Activity activity, int SHARE_FLAG, ShareMessage sm) {
        // Share flags: 1 = WeChat, 2 = WeChat moments, 4 = QQ, 8 = QZone
        List<SHARE_MEDIA> listMedia = new ArrayList<>();
        // Bits are tested in ascending order, so listMedia keeps the order WEIXIN, WEIXIN_CIRCLE,
        // QQ, QZONE among the selected ones. SHARE_FLAG 5 (1|4) gives [WEIXIN, QQ] and 15 gives
        // all four. A value of 0, or one like 16 that sets none of the four low bits, gives an
        // empty list.
        if ((SHARE_FLAG & 1) > 0) {
            listMedia.add(SHARE_MEDIA.WEIXIN);
        }
        if ((SHARE_FLAG & 2) > 0) {
            listMedia.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if ((SHARE_FLAG & 4) > 0) {
            listMedia.add(SHARE_MEDIA.QQ);
        }
        if ((SHARE_FLAG & 8) > 0) {
            listMedia.add(SHARE_MEDIA.QZONE);
        }
        // Both arrays have one slot per selected platform and stay index-aligned, with contents[i]
        // being the content for array[i]. With no platform selected, ShareAction still receives
        // the two empty arrays.
        SHARE_MEDIA[] array = new SHARE_MEDIA[listMedia.size()];
        ShareContent[] contents = new ShareContent[listMedia.size()];
        if (ListShareMessage.class.isAssignableFrom(sm.getClass())) {
            ListShareMessage lsm = (ListShareMessage) sm;
            // Per-platform pairing is used only when the list holds exactly one message per
            // selected bit. For example, flag 5 with messages added as (1, msgA) then (4, msgB)
            // gives array [WEIXIN, QQ], with msgA built for WEIXIN and msgB for QQ.
            if (lsm.getShareMessageList().size() == listMedia.size()) {
                for (int i = 0; i < lsm.getShareMessageList().size(); i ++) {
                    // getPlatforms() is a raw list filled by addMessage with boxed ints, hence the
                    // Integer cast. The display target comes from the flag recorded with message
                    // i. The content is built for listMedia.get(i), the i-th selected platform in
                    // ascending bit order. A recorded flag other than 1, 2, 4 or 8 leaves array[i]
                    // null.
                    int updateId = (Integer) lsm.getPlatforms().get(i);
                    switch (updateId) {
                        case 1:
                            array[i] = SHARE_MEDIA.WEIXIN;
                            break;
                        case 2:
                            array[i] = SHARE_MEDIA.WEIXIN_CIRCLE;
                            break;
                        case 4:
                            array[i] = SHARE_MEDIA.QQ;
                            break;
                        case 8:
                            array[i] = SHARE_MEDIA.QZONE;
                            break;
                        default:
                            break;
                    }
                    contents[i] = getShareContent(activity, listMedia.get(i), lsm.getShareMessageList().get(i));
                }
            } else {
                // When the counts differ, the list's first message is used for every platform. The
                // list then needs at least one message if any platform is selected, or get(0)
                // throws IndexOutOfBoundsException.
                for (int i = 0; i < listMedia.size(); i ++) {
                    array[i] = listMedia.get(i);
                    contents[i] = getShareContent(activity, listMedia.get(i), lsm.getShareMessageList().get(0));
                }
            }
        } else {
            // A plain message is converted separately for each platform because getShareContent
            // shapes it per platform.
            for (int i = 0; i < listMedia.size(); i ++) {
                array[i] = listMedia.get(i);
                contents[i] = getShareContent(activity, listMedia.get(i), sm);
            }
        }
        // The target list and the matching contents are handed to a ShareAction, which is then
        // opened from the activity.
        new ShareAction(activity).setDisplayList(array).setContentList(contents).open();
    }

    /**
     * TextShareMessage sets mText, and ImageShareMessage sets an image from the bitmap if present,
     * otherwise from the URL. LinkShareMessage sets a web link whose title falls back to the
     * content when getTitle() is null, with a thumbnail chosen by the same bitmap-before-URL rule.
     * Types are tested on the runtime class in the order text, image, link, and the first match
     * wins. Any other type, ListShareMessage included, gets an empty ShareContent.
     */
    public static ShareContent getShareContent(Activity activity,
                                                SHARE_MEDIA shareMedia, ShareMessage sm) {

        ShareContent shareContent = new ShareContent();

        // The QQ, QZONE and fallback branches build identical content. Only WEIXIN images and
        // WEIXIN_CIRCLE links differ from them.
        if (shareMedia == SHARE_MEDIA.QQ) {
            // 文字
            if (TextShareMessage.class.isAssignableFrom(sm.getClass())) {
                TextShareMessage tsm = (TextShareMessage) sm;
                shareContent.mText = tsm.getContent();
            } else if (ImageShareMessage.class.isAssignableFrom(sm.getClass())) {
                ImageShareMessage ism = (ImageShareMessage) sm;
                if (ism.getImageBitmap() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageBitmap());
                } else if (ism.getImageUrl() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageUrl());
                }
            } else if (LinkShareMessage.class.isAssignableFrom(sm.getClass())) {
                LinkShareMessage lsm = (LinkShareMessage) sm;
                UMWeb uMWeb = new UMWeb(lsm.getUrl());
                // A null title falls back to the content text, which also serves as the
                // description.
                uMWeb.setTitle(lsm.getTitle() == null ? lsm.getContent() : lsm.getTitle());
                uMWeb.setDescription(lsm.getContent());
                if (lsm.getImageBitmap() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageBitmap()));
                } else if (lsm.getImageUrl() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageUrl()));
                }
                shareContent.mMedia = uMWeb;
            }
        } else if (shareMedia == SHARE_MEDIA.QZONE) {
            // 文字
            if (TextShareMessage.class.isAssignableFrom(sm.getClass())) {
                TextShareMessage tsm = (TextShareMessage) sm;
                shareContent.mText = tsm.getContent();
            } else if (ImageShareMessage.class.isAssignableFrom(sm.getClass())) {
                ImageShareMessage ism = (ImageShareMessage) sm;
                if (ism.getImageBitmap() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageBitmap());
                } else if (ism.getImageUrl() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageUrl());
                }
            } else if (LinkShareMessage.class.isAssignableFrom(sm.getClass())) {
                LinkShareMessage lsm = (LinkShareMessage) sm;
                UMWeb uMWeb = new UMWeb(lsm.getUrl());
                uMWeb.setTitle(lsm.getTitle() == null ? lsm.getContent() : lsm.getTitle());
                uMWeb.setDescription(lsm.getContent());
                if (lsm.getImageBitmap() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageBitmap()));
                } else if (lsm.getImageUrl() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageUrl()));
                }
                shareContent.mMedia = uMWeb;
            }
        } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
            // 文字
            if (TextShareMessage.class.isAssignableFrom(sm.getClass())) {
                TextShareMessage tsm = (TextShareMessage) sm;
                shareContent.mText = tsm.getContent();
            } else if (ImageShareMessage.class.isAssignableFrom(sm.getClass())) {
                ImageShareMessage ism = (ImageShareMessage) sm;
                if (ism.getImageBitmap() != null) {
                    // For WEIXIN the image also gets a thumbnail, which is a second UMImage built
                    // from the same bitmap or URL.
                    UMImage image = new UMImage(activity, ism.getImageBitmap());
                    image.setThumb(new UMImage(activity, ism.getImageBitmap()));
                    shareContent.mMedia = image;
                } else if (ism.getImageUrl() != null) {
                    UMImage image = new UMImage(activity, ism.getImageUrl());
                    image.setThumb(new UMImage(activity, ism.getImageUrl()));
                    shareContent.mMedia = image;
                }
            } else if (LinkShareMessage.class.isAssignableFrom(sm.getClass())) {
                LinkShareMessage lsm = (LinkShareMessage) sm;
                UMWeb uMWeb = new UMWeb(lsm.getUrl());
                uMWeb.setTitle(lsm.getTitle() == null ? lsm.getContent() : lsm.getTitle());
                uMWeb.setDescription(lsm.getContent());
                if (lsm.getImageBitmap() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageBitmap()));
                } else if (lsm.getImageUrl() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageUrl()));
                }
                shareContent.mMedia = uMWeb;
            }
        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            // 文字
            if (TextShareMessage.class.isAssignableFrom(sm.getClass())) {
                TextShareMessage tsm = (TextShareMessage) sm;
                shareContent.mText = tsm.getContent();
            } else if (ImageShareMessage.class.isAssignableFrom(sm.getClass())) {
                ImageShareMessage ism = (ImageShareMessage) sm;
                if (ism.getImageBitmap() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageBitmap());
                } else if (ism.getImageUrl() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageUrl());
                }
            } else if (LinkShareMessage.class.isAssignableFrom(sm.getClass())) {
                LinkShareMessage lsm = (LinkShareMessage) sm;
                UMWeb uMWeb = new UMWeb(lsm.getUrl());
                // For WEIXIN_CIRCLE the title is always the content text, even when the message
                // has its own title.
                uMWeb.setTitle(lsm.getContent());
                uMWeb.setDescription(lsm.getContent());
                if (lsm.getImageBitmap() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageBitmap()));
                } else if (lsm.getImageUrl() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageUrl()));
                }
                shareContent.mMedia = uMWeb;
            }
        }
        else {
            // Any other SHARE_MEDIA value is handled like QQ. share() passes only the four listed
            // values, but getShareContent is public.
            if (TextShareMessage.class.isAssignableFrom(sm.getClass())) {
                TextShareMessage tsm = (TextShareMessage) sm;
                shareContent.mText = tsm.getContent();
            } else if (ImageShareMessage.class.isAssignableFrom(sm.getClass())) {
                ImageShareMessage ism = (ImageShareMessage) sm;
                if (ism.getImageBitmap() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageBitmap());
                } else if (ism.getImageUrl() != null) {
                    shareContent.mMedia = new UMImage(activity, ism.getImageUrl());
                }
            } else if (LinkShareMessage.class.isAssignableFrom(sm.getClass())) {
                LinkShareMessage lsm = (LinkShareMessage) sm;
                UMWeb uMWeb = new UMWeb(lsm.getUrl());
                uMWeb.setTitle(lsm.getTitle() == null ? lsm.getContent() : lsm.getTitle());
                uMWeb.setDescription(lsm.getContent());
                if (lsm.getImageBitmap() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageBitmap()));
                } else if (lsm.getImageUrl() != null) {
                    uMWeb.setThumb(new UMImage(activity, lsm.getImageUrl()));
                }
                shareContent.mMedia = uMWeb;
            }
        }

        return shareContent;
    }
}
