/*
 * Runs once when the app process starts, through onAppCreate. It first initializes the toast
 * helpers, disk cache and sensitive-word filter. It then sets the backend and web hosts, builds
 * the ProjectGlobal runtime caches and store service, and wires the user and discussion modules to
 * this app's screens, push service and image path translation. Services that need privacy-policy
 * consent start at once when consent is already recorded, or later when a PolicyMessageEvent
 * arrives over EventBus; onPolicy and startPrivacyServices form that second path.
 */
package com.quatania.guguxinge;

import com.quatania.guguxinge.activity.GuguCommentAddActivity;
import com.quatania.guguxinge.activity.GuguReplyAddActivity;
import com.quatania.guguxinge.activity.MyForgotPasswordActivity;
import com.quatania.guguxinge.activity.MyInformationActivity;
import com.quatania.guguxinge.activity.MyLoginActivity;
import com.quatania.guguxinge.activity.MyModifyPasswordActivity;
import com.quatania.guguxinge.activity.MyModifyUsernameActivity;
import com.quatania.guguxinge.activity.MyRegisterActivity;
import com.quatania.guguxinge.analytics.UmengService;
import com.quatania.guguxinge.dialog.GuguSexDialogFragment;
import com.quatania.guguxinge.event.PolicyMessageEvent;
import com.quatania.guguxinge.push.JPushService;
import com.quatania.guguxinge.share.MyUMengService;
import com.quatania.guguxinge.utils.MyToast;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.verifyservice.MyVerifyService;
import com.renvivex.application.CBSApplication;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.ImagePathTranslator;
import com.renvivex.module.user.ui.UISetting;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.diskcache.DiskCache;
import com.renvivex.utils.sensitivewords.SensitiveWords;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Sets up the framework modules and the app's global state before any screen runs.
 * The backend host and the web host are settings read at start: the system properties
 * guguxinge.serverHost and guguxinge.webHost, by default the production hosts.
 */
public class MyApplication extends CBSApplication {

    private static final String SERVER_HOST = "https://service.sample-app.example";
    private static final String WEB_HOST = "https://service.app.example";

    @Override
    public void onAppCreate() {
        super.onAppCreate();
        MyToast.init(this);
        Toast.init(this);
        DiskCache.init(this);
        SensitiveWords.init(this);

        // The host is set before Global.init is called. With no guguxinge.serverHost property,
        // SERVER_HOST is used.
        Global.setServerHost(System.getProperty("guguxinge.serverHost", SERVER_HOST));
        Global.init(this);
        // One value serves all four web hosts below, so setting guguxinge.webHost moves every web
        // page address together.
        String webHost = System.getProperty("guguxinge.webHost", WEB_HOST);
        ProjectGlobal.setWebHost(webHost);
        ProjectGlobal.setWebMainPageHost(webHost);
        ProjectGlobal.setWebH5AppHost(webHost);
        ProjectGlobal.setWebMatchLineHost(webHost);

        ProjectGlobal.initPolicyRuntimeCache(this);
        ProjectGlobal.initLocationRuntimeCache(this);
        ProjectGlobal.initBigDataLocationRuntimeCache(this);
        ProjectGlobal.initEmojiRuntimeCache(this);
        // The store service is created here because UserModule.init below receives it through
        // getStoreService.
        ProjectGlobal.initStoreService();

        // The same push service instance is kept in ProjectGlobal and handed to UserModule, so
        // both work with one object.
        JPushService pushService = new JPushService(this);
        ProjectGlobal.setPushService(pushService);
        UserModule.init(this, new MyVerifyService(this), pushService, ProjectGlobal.getStoreService());
        // Each registerClass call hands the user module one of this app's screens or dialogs. Both
        // avatar and home image paths are turned into storage addresses by QiniuPath.getQiniuPath.
        UserKit.init(new UISetting()
                .registerClass(MyLoginActivity.class)
                .registerClass(MyRegisterActivity.class)
                .registerClass(MyForgotPasswordActivity.class)
                .registerClass(MyModifyPasswordActivity.class)
                .registerClass(MyModifyUsernameActivity.class)
                .registerClass(MyInformationActivity.class)
                .registerClass(GuguSexDialogFragment.class)
                .setImagePathTranslator(new ImagePathTranslator() {
                    @Override
                    public String avatarPath(String path) {
                        return QiniuPath.getQiniuPath(path);
                    }

                    @Override
                    public String homeImagePath(String path) {
                        return QiniuPath.getQiniuPath(path);
                    }
                }));

        DiscussionModule.setShareService(new MyUMengService());
        DiscussionModule.setCommentAddClass(GuguCommentAddActivity.class);
        DiscussionModule.setReplyAddClass(GuguReplyAddActivity.class);
        // Written with its full package name because the imported ImagePathTranslator is the user
        // module's interface with the same simple name.
        DiscussionModule.setImagePathTranslator(new com.renvivex.module.social.ui.discussion.ImagePathTranslator() {
            @Override
            public String avatarPath(String path) {
                return QiniuPath.getQiniuPath(path);
            }
        });

        ProjectGlobal.initOrganizerHomePageType();

        // Analytics starts once the user has agreed to the privacy policy.
        if (ProjectGlobal.isPolicyPass(this)) {
            startPrivacyServices();
        } else {
            // Registration is what lets onPolicy receive the consent event; without it
            // startPrivacyServices would not be reached in this process.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus finds this handler by the Subscribe annotation. Unregistering first means a second
     * PolicyMessageEvent is not delivered, so the services start once per registration.
     */
    @Subscribe
    public void onPolicy(PolicyMessageEvent event) {
        EventBus.getDefault().unregister(this);
        startPrivacyServices();
    }

    /**
     * Reached either directly from onAppCreate or from onPolicy, never both in one run, because
     * registration only happens when consent is missing.
     */
    private void startPrivacyServices() {
        new UmengService().init(this);
        // The AMap search SDK (geocoding in the Trainbao map dialogs) refuses to start until told
        // that the policy was shown and agreed to.
        com.amap.api.services.core.ServiceSettings.updatePrivacyShow(this, true, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(this, true);
    }
}
