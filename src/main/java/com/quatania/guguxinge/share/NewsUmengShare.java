/*
 * Shows a share dialog whose buttons either share one prepared message straight to a single UMeng
 * platform or hand control back to the caller. The content for each platform comes from
 * MyUMengService.getShareContent, and every button closes the dialog after acting.
 */
package com.quatania.guguxinge.share;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class NewsUmengShare {
    public static interface onMomentClick{
        void onClick();
    }

    /**
     * A new dialog is created per call. The activity's support FragmentManager hosts it, and
     * momentClickListener must be non-null if the moment button can be pressed.
     */
    public static void share(final CBSActivity activity, final ShareMessage shareMessage, final onMomentClick momentClickListener){
        final NewsShareDialogFragment newsShareDialogFragment=new NewsShareDialogFragment();
        newsShareDialogFragment.setOnShareClickListener(new NewsShareDialogFragment.OnShareClickListener() {
            @Override
            public void onWechatClick() {
                // No callback is set on this action, so the outcome of the share is not reported
                // anywhere.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setShareContent(MyUMengService.getShareContent(activity, SHARE_MEDIA.WEIXIN, shareMessage))
                        .share();
                newsShareDialogFragment.dismiss();
            }

            @Override
            public void onWxcircleClick() {
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareContent(MyUMengService.getShareContent(activity, SHARE_MEDIA.WEIXIN_CIRCLE, shareMessage))
                        .share();
                newsShareDialogFragment.dismiss();
            }

            @Override
            public void onQqClick() {
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                        .setShareContent(MyUMengService.getShareContent(activity, SHARE_MEDIA.QQ, shareMessage))
                        .share();
                newsShareDialogFragment.dismiss();
            }

            @Override
            public void onMomentClick() {
                momentClickListener.onClick();
                newsShareDialogFragment.dismiss();
            }


        });

        newsShareDialogFragment.show(activity.getSupportFragmentManager(),"newsshare");

    }
}
