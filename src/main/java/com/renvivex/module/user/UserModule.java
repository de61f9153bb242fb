/*
 * Exposes the user features through static methods that forward to one shared UserModuleInstance,
 * which the first init call creates and stores in a static field. Overloads that leave out a
 * LoginListener pass null, and those that leave out a ModuleHandler pass the shared do-nothing
 * handler, so their outcomes are dropped. Only setDebug, isDebug, getUser and setUser check
 * whether init has run; every other forwarding method dereferences the instance directly.
 * getPassword stands apart from the instance and hashes a password with the salt held here.
 */
package com.renvivex.module.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.cloudstorage.StoreService;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.module.user.entity.User;
import com.renvivex.pushservice.PushService;
import com.renvivex.utils.F;
import com.renvivex.verifyservice.VerifyService;
import com.renvivex.verifyservice.VerifyServiceHandler;

import java.util.List;

public class UserModule {
    private static final String TAG = "com.renvivex.module.user.UserModule";

    /**
     * Four static listener slots, each read and written only through its own getter and setter;
     * login, register and logout use the listener argument they are given, not these slots.
     */
    private static LoginListener defaultLoginListener;
    private static LoginListener defaultLoginLoginListener;
    private static LoginListener defaultLogoutLoginListener;
    private static LoginListener defaultRegisterLoginListener;

    /**
     * UserModuleInstance and UserPushServiceHandler each open a RuntimeCache under this name: the
     * handler stores the push token under PushTokenCache, and refreshPushToken reads
     * PushTokenCache from the instance's cache.
     */
    public static final String RuntimeCacheName = "cbs_user";
    /**
     * Appended to the lowercased first MD5 in getPassword; changing it changes every hash that
     * method produces.
     */
    public static final String SALT = "cbsapp";

    /**
     * Shared by every overload that leaves out a ModuleHandler; its methods keep no state, so one
     * object serves all of those calls.
     */
    private static DefaultModuleHandler emptyModuleHandler = new DefaultModuleHandler();
    /**
     * Null until init runs; this class assigns it once and never clears it.
     */
    private static UserModuleInstance instance;

    /**
     * Without an instance the flag is stored nowhere, so a setDebug call made before init is lost,
     * and isDebug reports false until init has run.
     */
    public static void setDebug(boolean debug) {
        if (instance != null) {
            instance.setDebug(debug);
        }
    }

    public static boolean isDebug() {
        return instance != null && instance.isDebug();
    }

    /**
     * Before init this returns null, and setUser does nothing.
     */
    public static User getUser() {
        if (instance != null) {
            return instance.getUser();
        }
        return null;
    }

    public static void setUser(User user) {
        if (instance != null) {
            instance.setUser(user);
        }
    }

    public static LoginListener getDefaultLoginListener() {
        return defaultLoginListener;
    }

    public static void setDefaultLoginListener(LoginListener defaultLoginListener) {
        UserModule.defaultLoginListener = defaultLoginListener;
    }

    public static LoginListener getDefaultLoginLoginListener() {
        return defaultLoginLoginListener;
    }

    public static void setDefaultLoginLoginListener(LoginListener defaultLoginLoginListener) {
        UserModule.defaultLoginLoginListener = defaultLoginLoginListener;
    }

    public static LoginListener getDefaultLogoutLoginListener() {
        return defaultLogoutLoginListener;
    }

    public static void setDefaultLogoutLoginListener(LoginListener defaultLogoutLoginListener) {
        UserModule.defaultLogoutLoginListener = defaultLogoutLoginListener;
    }

    public static LoginListener getDefaultRegisterLoginListener() {
        return defaultRegisterLoginListener;
    }

    public static void setDefaultRegisterLoginListener(LoginListener defaultRegisterLoginListener) {
        UserModule.defaultRegisterLoginListener = defaultRegisterLoginListener;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * context or different services. UserModuleInstance replaces any null service with a
     * do-nothing version.
     */
    public static void init(Context context, VerifyService verifyService, PushService pushService, StoreService storeService) {
        if (instance == null) {
            instance = new UserModuleInstance(context, verifyService, pushService, storeService);
        }
    }

    /**
     * Same as init with all three services null, which gives the do-nothing verify, push and store
     * services.
     */
    public static void init(Context context) {
        init(context, null, null, null);
    }

    /**
     * Requires init first: the instance is not null-checked here or in the forwarding methods
     * below, so a call made before init throws NullPointerException.
     */
    public static void login(String username, String password, LoginListener loginListener, ModuleHandler<User> moduleHandler) {
        instance.login(username, password, loginListener, moduleHandler);
    }

    public static void login(String username, String password, LoginListener loginListener) {
        instance.login(username, password, loginListener, emptyModuleHandler);
    }

    public static void login(String username, String password, ModuleHandler<User> moduleHandler) {
        instance.login(username, password, null, moduleHandler);
    }

    public static void login(String username, String password) {
        instance.login(username, password, null, emptyModuleHandler);
    }

    public static void register(String username, String password, String phoneCode, LoginListener loginListener, ModuleHandler<User> moduleHandler) {
        instance.register(username, password, phoneCode, loginListener, moduleHandler);
    }

    public static void register(String username, String password, String phoneCode, LoginListener loginListener) {
        instance.register(username, password, phoneCode, loginListener, emptyModuleHandler);
    }

    public static void register(String username, String password, String phoneCode, ModuleHandler<User> moduleHandler) {
        instance.register(username, password, phoneCode, null, moduleHandler);
    }

    public static void register(String username, String password, String phoneCode) {
        instance.register(username, password, phoneCode, null, emptyModuleHandler);
    }

    public static void logout(LoginListener loginListener, ModuleHandler moduleHandler) {
        instance.logout(loginListener, moduleHandler);
    }

    public static void logout(LoginListener loginListener) {
        instance.logout(loginListener, emptyModuleHandler);
    }

    /**
     * This overload types the handler as ModuleHandler<User>, while the two-argument overload
     * takes a raw ModuleHandler; both reach the same instance method.
     */
    public static void logout(ModuleHandler<User> moduleHandler) {
        instance.logout(null, moduleHandler);
    }

    public static void logout() {
        instance.logout(null, emptyModuleHandler);
    }

    public static void sendVerifyCode(String phone, VerifyServiceHandler handler) {
        instance.sendVerifyCode(phone, handler);
    }

    /**
     * Passes an anonymous VerifyServiceHandler that ignores both the received code and any
     * failure, so the request is sent but nothing comes back to the caller.
     */
    public static void sendVerifyCode(String phone) {
        instance.sendVerifyCode(phone, new VerifyServiceHandler() {
            @Override
            public void onCodeReceived(String verifyCode) {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * verifyCode and verifyCodeWithOutCheck call the same instance method and differ only in the
     * isCheck flag, which is true here and false in the next method.
     */
    public static void verifyCode(String phone, String verifyCode, ModuleHandler moduleHandler) {
        instance.verifyCode(phone, verifyCode, true, moduleHandler);
    }

    public static void verifyCodeWithOutCheck(String phone, String verifyCode, ModuleHandler moduleHandler) {
        instance.verifyCode(phone, verifyCode, false, moduleHandler);
    }

    public static void checkUser(String username, ModuleHandler<Boolean> moduleHandler) {
        instance.checkUser(username, moduleHandler);
    }

    public static void forgotPassword(String username, String phoneCode, String password, ModuleHandler moduleHandler) {
        instance.forgotPassword(username, phoneCode, password, moduleHandler);
    }

    public static void forgotPassword(String username, String phoneCode, String password) {
        instance.forgotPassword(username, phoneCode, password, emptyModuleHandler);
    }

    public static void getUserInformation(ModuleHandler<User> moduleHandler) {
        instance.getUserInformation(moduleHandler);
    }

    public static void getSetting(String key, ModuleHandler<Setting> moduleHandler) {
        instance.getSetting(key, moduleHandler);
    }

    public static void getSettings(ModuleHandler<List<Setting>> moduleHandler) {
        instance.getSettings(moduleHandler);
    }

    public static void modifyPassword(String oldPassword, String newPassword, ModuleHandler<User> moduleHandler) {
        instance.modifyPassword(oldPassword, newPassword, moduleHandler);
    }

    public static void modifyPassword(String oldPassword, String newPassword) {
        instance.modifyPassword(oldPassword, newPassword, emptyModuleHandler);
    }

    public static void modifyUsername(String newUsername, String password, String verifyCode, ModuleHandler<User> moduleHandler) {
        instance.modifyUsername(newUsername, password, verifyCode, moduleHandler);
    }

    public static void modifyUsername(String newUsername, String password, String verifyCode) {
        instance.modifyUsername(newUsername, password, verifyCode, emptyModuleHandler);
    }

    public static void setUserInformation(User user, ModuleHandler<User> moduleHandler) {
        instance.setUserInformation(user, moduleHandler);
    }

    public static void setUserInformation(User user) {
        instance.setUserInformation(user, emptyModuleHandler);
    }

    public static void setUserAvatar(Bitmap avatar, ModuleHandler<User> moduleHandler) {
        instance.setUserAvatar(avatar, moduleHandler);
    }

    public static void setUserAvatar(Bitmap avatar) {
        instance.setUserAvatar(avatar, emptyModuleHandler);
    }

    public static void setUserHomeImage(Bitmap homeImage, ModuleHandler<User> moduleHandler) {
        instance.setUserHomeImage(homeImage, moduleHandler);
    }

    public static void setUserHomeImage(Bitmap homeImage) {
        instance.setUserHomeImage(homeImage, emptyModuleHandler);
    }

    public static void setPushToken(String token, ModuleHandler moduleHandler) {
        instance.setPushToken(token, moduleHandler);
    }

    public static void setPushToken(String token) {
        instance.setPushToken(token, emptyModuleHandler);
    }

    public static void setSettings(List<Setting> settings, ModuleHandler moduleHandler) {
        instance.setSettings(settings, moduleHandler);
    }

    public static void setSettings(List<Setting> settings) {
        instance.setSettings(settings, emptyModuleHandler);
    }

    public static void setSetting(String key, String value, ModuleHandler moduleHandler) {
        instance.setSetting(key, value, moduleHandler);
    }

    public static void setSetting(String key, String value) {
        instance.setSetting(key, value, emptyModuleHandler);
    }

    /**
     * Sends again the push token that UserPushServiceHandler cached; see
     * UserModuleInstance.refreshPushToken.
     */
    public static void refreshPushToken(ModuleHandler moduleHandler) {
        instance.refreshPushToken(moduleHandler);
    }

    public static void refreshPushToken() {
        instance.refreshPushToken(emptyModuleHandler);
    }

    /**
     * Computes lower(MD5(lower(MD5(password)) + SALT)): the password bytes are hashed and the
     * result lowercased, the salt is appended, and that string is hashed and lowercased again.
     * getBytes uses the platform default charset, so for non-ASCII passwords the result depends on
     * that charset, and a null password throws NullPointerException.
     */
    public static String getPassword(String password) {
        return F.Security.md5(
                (F.Security.md5(password.getBytes()).toLowerCase() + UserModule.SALT).getBytes()).toLowerCase();
    }
}
