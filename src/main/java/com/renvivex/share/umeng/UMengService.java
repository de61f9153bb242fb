/*
 * Implements ShareService on top of the share SDK for WeChat, WeChat moments, QQ and QZone. init
 * registers the WeChat and QQ key pairs from ShareConfig through PlatformConfig; the share methods
 * never call it themselves. Each share overload ends in the Activity version. That version decodes
 * the type bit flags into a platform list, builds one ShareContent per platform from the message
 * subtype (text, image or link), and opens a ShareAction with the platform and content arrays.
 */
package com.renvivex.share.umeng;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvivex.share.ImageShareMessage;
import com.renvivex.share.LinkShareMessage;
import com.renvivex.share.ShareConfig;
import com.renvivex.share.ShareMessage;
import com.renvivex.share.ShareService;
import com.renvivex.share.TextShareMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMengService implements ShareService {

	@Override
	public void init(ShareConfig config) {
		//微信设置
		PlatformConfig.setWeixin(config.getWechatAK(), config.getWechatSK());
		//QQ
		PlatformConfig.setQQZone(config.getQqAK(), config.getQqSK());
	}
	
	@Override
	public void share(Fragment fragment, int type, ShareMessage message) {
		// Passes on the host activity of the platform fragment so that the Activity overload does
		// all the work.
		share(fragment.getActivity(), type, message);
	}

	@Override
	public void share(android.support.v4.app.Fragment fragment, int type, ShareMessage message) {
		// The cast selects the Activity overload directly; without it the FragmentActivity
		// overload would run, cast back and end in the same place.
		share((Activity)fragment.getActivity(), type, message);
	}

	@Override
	public void share(Activity activity, int type, ShareMessage message) {
		// Bits are tested in a fixed order, so type 13 (1+4+8) gives WEIXIN, QQ, QZONE in that
		// order. Bits above 8 are ignored, and type 0 gives an empty list and two empty arrays.
		List<SHARE_MEDIA> platformList = new ArrayList<SHARE_MEDIA>();
		//平台位标志：1 微信，2 朋友圈，4 QQ，8 QQ空间
		if((type & 1) > 0){
			platformList.add(SHARE_MEDIA.WEIXIN);
		}
		if((type & 2) > 0){
			platformList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		if((type & 4) > 0){
			platformList.add(SHARE_MEDIA.QQ);
		}
		if((type & 8) > 0){
			platformList.add(SHARE_MEDIA.QZONE);
		}
		// The two arrays are kept parallel, so index i holds a platform and the content built for
		// it.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[platformList.size()];
		ShareContent[] shareContentList = new ShareContent[platformList.size()];
		for(int i = 0; i < platformList.size(); i++){
			displaylist[i] = platformList.get(i);
			// A fresh ShareContent is made for each platform, and any field no branch sets stays
			// null. For example, an image message with neither a bitmap nor a URL gets no media.
			ShareContent shareContent = new ShareContent();
			if(platformList.get(i) == SHARE_MEDIA.QQ){
				// isAssignableFrom also accepts subclasses. The checks run text, then image, then
				// link, so a class matching several types takes the first branch, and a message of
				// none of these types leaves the content empty.
				if(TextShareMessage.class.isAssignableFrom(message.getClass())){
					TextShareMessage textShareMessage = (TextShareMessage)message;
					shareContent.mText = textShareMessage.getContent();
				}else if(ImageShareMessage.class.isAssignableFrom(message.getClass())){
					ImageShareMessage imageShareMessage = (ImageShareMessage)message;
					// A bitmap is preferred over a URL when both are set; only one UMImage is
					// created.
					if(imageShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(imageShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
				}else if(LinkShareMessage.class.isAssignableFrom(message.getClass())){
					LinkShareMessage linkShareMessage = (LinkShareMessage)message;
					shareContent.mText = linkShareMessage.getContent();
					shareContent.mTargetUrl = linkShareMessage.getUrl();
					if(linkShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(linkShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
					// The title falls back to the content when no title is given. For example,
					// content "Hi" with a null title gives mTitle "Hi", while title "T" gives "T".
					shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
				}
			} else if(platformList.get(i) == SHARE_MEDIA.QZONE){
				if(TextShareMessage.class.isAssignableFrom(message.getClass())){
					TextShareMessage textShareMessage = (TextShareMessage)message;
					shareContent.mText = textShareMessage.getContent();
				}else if(ImageShareMessage.class.isAssignableFrom(message.getClass())){
					ImageShareMessage imageShareMessage = (ImageShareMessage)message;
					if(imageShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(imageShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
				}else if(LinkShareMessage.class.isAssignableFrom(message.getClass())){
					LinkShareMessage linkShareMessage = (LinkShareMessage)message;
					shareContent.mText = linkShareMessage.getContent();
					shareContent.mTargetUrl = linkShareMessage.getUrl();
					if(linkShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(linkShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
					shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
				}
			} else if(platformList.get(i) == SHARE_MEDIA.WEIXIN){
				if(TextShareMessage.class.isAssignableFrom(message.getClass())){
					TextShareMessage textShareMessage = (TextShareMessage)message;
					shareContent.mText = textShareMessage.getContent();
				}else if(ImageShareMessage.class.isAssignableFrom(message.getClass())){
					ImageShareMessage imageShareMessage = (ImageShareMessage)message;
					if(imageShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(imageShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
				}else if(LinkShareMessage.class.isAssignableFrom(message.getClass())){
					LinkShareMessage linkShareMessage = (LinkShareMessage)message;
					shareContent.mText = linkShareMessage.getContent();
					shareContent.mTargetUrl = linkShareMessage.getUrl();
					if(linkShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(linkShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
					shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
				}
			} else if(platformList.get(i) == SHARE_MEDIA.WEIXIN_CIRCLE){
				if(TextShareMessage.class.isAssignableFrom(message.getClass())){
					TextShareMessage textShareMessage = (TextShareMessage)message;
					shareContent.mText = textShareMessage.getContent();
				}else if(ImageShareMessage.class.isAssignableFrom(message.getClass())){
					ImageShareMessage imageShareMessage = (ImageShareMessage)message;
					if(imageShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(imageShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
				}else if(LinkShareMessage.class.isAssignableFrom(message.getClass())){
					LinkShareMessage linkShareMessage = (LinkShareMessage)message;
					shareContent.mTitle = linkShareMessage.getContent();
					shareContent.mText = linkShareMessage.getContent();
					shareContent.mTargetUrl = linkShareMessage.getUrl();
					if(linkShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(linkShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
					shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
				}
			} else {
				if(TextShareMessage.class.isAssignableFrom(message.getClass())){
					TextShareMessage textShareMessage = (TextShareMessage)message;
					shareContent.mText = textShareMessage.getContent();
				}else if(ImageShareMessage.class.isAssignableFrom(message.getClass())){
					ImageShareMessage imageShareMessage = (ImageShareMessage)message;
					if(imageShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(imageShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, imageShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
				}else if(LinkShareMessage.class.isAssignableFrom(message.getClass())){
					LinkShareMessage linkShareMessage = (LinkShareMessage)message;
					shareContent.mText = linkShareMessage.getContent();
					shareContent.mTargetUrl = linkShareMessage.getUrl();
					if(linkShareMessage.getImageBitmap() != null){
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageBitmap());
						shareContent.mMedia = umImage;
					} else if(linkShareMessage.getImageUrl() != null) {
						UMImage umImage = new UMImage(activity, linkShareMessage.getImageUrl());
						shareContent.mMedia = umImage;
					}
					shareContent.mTitle = linkShareMessage.getTitle() == null ? linkShareMessage.getContent() : linkShareMessage.getTitle();
				}
			}
			// Stored at the same index as its platform in displaylist.
			shareContentList[i] = shareContent;
		}
		// No callback is attached, so this method returns once the action is opened and reports no
		// share result to the caller.
		ShareAction shareAction = new ShareAction(activity).setDisplayList(displaylist).setContentList(shareContentList);
		shareAction.open();
	}

	@Override
	public void share(FragmentActivity fragmentActivity, int type, ShareMessage message) {
		// Plain cast to reach the Activity implementation, since a FragmentActivity is an
		// Activity.
		share((Activity)fragmentActivity, type, message);
	}

}
