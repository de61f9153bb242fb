/*
 * Does the work behind UserModule: it keeps the context, the verify, push and store services, and
 * a runtime cache. The constructor swaps in a do-nothing service for each null one and registers a
 * push handler, and the cached User is read and written under a lock on this object. Most requests
 * build a new worker object from the context and arguments and start it. sendVerifyCode goes
 * straight to the verify service, while refreshPushToken and setSetting reshape their input and
 * reuse setPushToken and setSettings.
 */
package com.renvivex.module.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.cloudstorage.StoreService;
import com.renvivex.module.user.cache.PushTokenCache;
import com.renvivex.module.user.cache.UserCache;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.usermodule.LoginModule;
import com.renvivex.module.user.usermodule.LogoutModule;
import com.renvivex.module.user.usermodule.RegisterModule;
import com.renvivex.module.user.usermodule.UserModuleCheckUser;
import com.renvivex.module.user.usermodule.UserModuleForgotPassword;
import com.renvivex.module.user.usermodule.UserModuleGetInformation;
import com.renvivex.module.user.usermodule.UserModuleGetSetting;
import com.renvivex.module.user.usermodule.UserModuleGetSettings;
import com.renvivex.module.user.usermodule.UserModuleModifyPassword;
import com.renvivex.module.user.usermodule.UserModuleModifyUsername;
import com.renvivex.module.user.usermodule.UserModuleSetInformation;
import com.renvivex.module.user.usermodule.UserModuleSetPushToken;
import com.renvivex.module.user.usermodule.UserModuleSetSettings;
import com.renvivex.module.user.usermodule.UserModuleVerifyCode;
import com.renvivex.module.user.usermodule.setinformation.UserModuleSetUserAvatar;
import com.renvivex.module.user.usermodule.setinformation.UserModuleSetUserHomeImage;
import com.renvivex.pushservice.PushService;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.verifyservice.VerifyService;
import com.renvivex.verifyservice.VerifyServiceHandler;

import java.util.ArrayList;
import java.util.List;

public class UserModuleInstance {
    private Context context;
    /**
     * Holds the current User under UserCache and is read for the push token under PushTokenCache.
     */
    private RuntimeCache runtimeCache;
    private VerifyService verifyService;
    private PushService pushService;
    private StoreService storeService;
    /**
     * Only stored and returned; it starts false, and this class does not pass it to the services
     * or workers.
     */
    private boolean debug;

    /**
     * Each null service becomes its Empty version, so these fields are never null after
     * construction and calls such as sendVerifyCode need no null check.
     */
    public UserModuleInstance(Context context, VerifyService verifyService, PushService pushService, StoreService storeService) {
        this.context = context;
        if (verifyService == null) {
            this.verifyService = new EmptyVerifyService();
        } else {
            this.verifyService = verifyService;
        }
        if (pushService == null) {
            this.pushService = new EmptyPushService();
        } else {
            this.pushService = pushService;
        }
        // Runs after the push service is chosen, so the handler is added to whichever service is
        // in use; with EmptyPushService the handler is discarded and no token ever arrives.
        this.pushService.addPushServiceHandler(new UserPushServiceHandler(context));
        if (storeService == null) {
            this.storeService = new EmptyStoreService();
        } else {
            this.storeService = storeService;
        }
        runtimeCache = new RuntimeCache(context, UserModule.RuntimeCacheName);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * setUser and getUser both lock this object, so the two do not interleave; other cache reads
     * here, such as the push token read, take no lock.
     */
    public void setUser(User user) {
        synchronized (this) {
            runtimeCache.setValue(UserCache.class, user);
        }
    }

    public User getUser() {
        synchronized (this) {
            // The cast expects a User or null under UserCache; any other type stored there throws
            // ClassCastException.
            return (User) runtimeCache.getValue(UserCache.class);
        }
    }

    /**
     * login and register call execute() on their worker, while the other requests call start();
     * each request makes a new worker, so no state carries over between requests.
     */
    public void login(String username, String password, LoginListener loginListener, ModuleHandler<User> moduleHandler) {
        new LoginModule(context, username, password, loginListener, moduleHandler).execute();
    }

    public void register(String username, String password, String phoneCode, LoginListener loginListener, ModuleHandler<User> moduleHandler) {
        new RegisterModule(context, username, password, phoneCode, loginListener, moduleHandler).execute();
    }

    /**
     * The only request that is not wrapped in a worker: the phone number and handler go directly
     * to the verify service, whether real or empty.
     */
    public void sendVerifyCode(String phone, VerifyServiceHandler handler) {
        this.verifyService.getVerifyCode(phone, handler);
    }

    public void verifyCode(String phone, String verifyCode, boolean isCheck, ModuleHandler moduleHandler) {
        new UserModuleVerifyCode(context, phone, verifyCode, isCheck, moduleHandler).start();
    }

    public void logout(LoginListener loginListener, ModuleHandler moduleHandler) {
        new LogoutModule(context, loginListener, moduleHandler).start();
    }

    public void checkUser(String username, ModuleHandler<Boolean> moduleHandler) {
        new UserModuleCheckUser(context, username, moduleHandler).start();
    }

    public void forgotPassword(String username, String phoneCode, String password, ModuleHandler moduleHandler) {
        new UserModuleForgotPassword(context, username, phoneCode, password, moduleHandler).start();
    }

    public void getUserInformation(ModuleHandler<User> moduleHandler) {
        new UserModuleGetInformation(context, moduleHandler).start();
    }

    public void getSetting(String key, ModuleHandler<Setting> moduleHandler) {
        new UserModuleGetSetting(context, key, moduleHandler).start();
    }

    public void getSettings(ModuleHandler<List<Setting>> moduleHandler) {
        new UserModuleGetSettings(context, moduleHandler).start();
    }

    public void modifyPassword(String oldPassword, String newPassword, ModuleHandler<User> moduleHandler) {
        new UserModuleModifyPassword(context, oldPassword, newPassword, moduleHandler).start();
    }

    public void modifyUsername(String newUsername, String password, String verifyCode, ModuleHandler<User> moduleHandler) {
        new UserModuleModifyUsername(context, newUsername, password, verifyCode, moduleHandler).start();
    }

    public void setUserInformation(User user, ModuleHandler<User> moduleHandler) {
        new UserModuleSetInformation(context, user, moduleHandler).start();
    }

    /**
     * Avatar and home-image updates are the only workers given the store service; with
     * EmptyStoreService, its upload methods return empty text without sending anything.
     */
    public void setUserAvatar(Bitmap avatar, ModuleHandler<User> moduleHandler) {
        new UserModuleSetUserAvatar(context, storeService, avatar, moduleHandler).start();
    }

    public void setUserHomeImage(Bitmap homeImage, ModuleHandler<User> moduleHandler) {
        new UserModuleSetUserHomeImage(context, storeService, homeImage, moduleHandler).start();
    }

    public void setPushToken(String token, ModuleHandler moduleHandler) {
        new UserModuleSetPushToken(context, token, moduleHandler).start();
    }

    /**
     * Reads the token that the push handler cached and sends it again; whatever the cache returns,
     * including null, is passed to setPushToken unchecked.
     */
    public void refreshPushToken(ModuleHandler moduleHandler) {
        String token = (String) runtimeCache.getValue(PushTokenCache.class);
        setPushToken(token, moduleHandler);
    }

    public void setSettings(List<Setting> settings, ModuleHandler moduleHandler) {
        new UserModuleSetSettings(context, settings, moduleHandler).start();
    }

    /**
     * Wraps one key/value pair in a one-element list, so a single setting goes through the same
     * worker as a batch; setSetting("k", "v") sends a list holding one Setting with attr k and
     * value v.
     */
    public void setSetting(String key, String value, ModuleHandler moduleHandler) {
        List<Setting> settings = new ArrayList<Setting>();
        settings.add(new Setting().setAttr(key).setValue(value));
        setSettings(settings, moduleHandler);
    }
}
