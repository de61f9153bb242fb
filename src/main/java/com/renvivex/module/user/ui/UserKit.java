/*
 * Acts as a static front end to one UserKit instance. It launches the user screens (register,
 * login, change user name, change password, forgot password, user information) from a CBSActivity
 * and sends each result to a handler the caller supplies. Each flow uses a fixed request code as
 * the key into two maps, which hold weak references to the caller's handler and activity. The
 * shared MyActivityResultHandler is added to the activity; when a result comes back, it matches
 * the code, removes the entries and forwards the result. startActivity and startActivityForResult
 * first run the login flow when UserModule.getUser() is null. Until init has run, the static
 * methods do nothing or return false.
 */
package com.renvivex.module.user.ui;

import android.content.Context;
import android.content.Intent;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.log.L;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.activity.GestureLockActivity;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public class UserKit {
    private final static String TAG = UserKit.class.getName();

    /**
     * This flag is only stored and returned here; no code in this class reads it.
     */
    private static boolean debug = false;
    private static UserKit instance;

    /**
     * Only the first call creates the instance; later calls are ignored, even if they pass a
     * different UISetting.
     */
    public static void init(UISetting uiSetting) {
        if (instance == null) instance = new UserKit(uiSetting);
    }

    /**
     * Uses a default UISetting, so every screen opens the module's own classes.
     */
    public static void init() {
        init(new UISetting());
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        UserKit.debug = debug;
    }

    private UISetting uiSetting;

    /**
     * Package-private so that UserModuleUI in this package can extend it.
     */
    UserKit(UISetting uiSetting) {
        this.uiSetting = uiSetting;
    }

    /**
     * When no user is logged in, the login screen opens first and the target intent waits. If
     * _login returns false because a login with a live handler is already pending, the intent is
     * not started. Cancelling the login also leaves it unstarted.
     */
    private void _startActivity(final CBSActivity context, final Intent intent) {
        if (UserModule.getUser() == null) {
            login(context, new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int requestCode, Intent data) {
                    // Runs only after the login flow reports success through the shared result
                    // handler.
                    context.startActivity(intent);
                }

                @Override
                public void onCancel(int code, Intent data) {

                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * If init has not run, this does nothing and reports nothing.
     */
    public static void startActivity(CBSActivity context, Intent intent) {
        if (instance != null) instance._startActivity(context, intent);
    }

    private void _startActivityForResult(final CBSActivity context, final Intent intent, final int requestCode) {
        if (UserModule.getUser() == null) {
            login(context, new CBSSimpleActivityResultHandler() {
                @Override
                public void onSuccess(int handlerRequestCode, Intent data) {
                    // Uses the captured requestCode, not handlerRequestCode, which carries the
                    // login code UserModuleLogin.
                    context.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onCancel(int code, Intent data) {

                }
            });
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    public static void startActivityForResult(CBSActivity context, Intent intent, int requestCode) {
        if (instance != null) instance._startActivityForResult(context, intent, requestCode);
    }

    /**
     * Refuses (returns false) while a registration with a live handler is pending. An entry whose
     * handler has already been garbage collected counts as free and is overwritten. Otherwise it
     * stores both references, attaches the shared result handler and opens the register screen.
     * True means the screen was launched.
     */
    private boolean _register(CBSActivity context, CBSActivityResultHandler handler) {
        if (handlers.containsKey(UserModuleRegister) && handlers.get(UserModuleRegister).get() != null) return false;
        handlers.put(UserModuleRegister, new WeakReference<>(handler));
        contexts.put(UserModuleRegister, new WeakReference<>(context));
        context.addActivityResultHandler(activityResultHandler);
        // The class comes from uiSetting, so a subclass registered through UISetting.registerClass
        // is the one that opens.
        context.startActivityForResult(new Intent(context, uiSetting.getRegisterActivityClass()), UserModuleRegister);
        return true;
    }

    public static boolean register(CBSActivity context, CBSActivityResultHandler handler) {
        return instance != null && instance._register(context, handler);
    }

    /**
     * Uses the same guard-store-attach-launch sequence as _register, keyed by UserModuleLogin.
     */
    private boolean _login(CBSActivity context, CBSActivityResultHandler handler) {
        if (handlers.containsKey(UserModuleLogin) && handlers.get(UserModuleLogin).get() != null) return false;
        handlers.put(UserModuleLogin, new WeakReference<>(handler));
        contexts.put(UserModuleLogin, new WeakReference<>(context));
        context.addActivityResultHandler(activityResultHandler);
        context.startActivityForResult(new Intent(context, uiSetting.getLoginActivityClass()), UserModuleLogin);
        return true;
    }

    public static boolean login(CBSActivity context, CBSActivityResultHandler handler) {
        return instance != null && instance._login(context, handler);
    }

    private boolean _modifyUserName(CBSActivity context, CBSActivityResultHandler handler) {
        if (handlers.containsKey(UserModuleModifyUserName) && handlers.get(UserModuleModifyUserName).get() != null) return false;
        handlers.put(UserModuleModifyUserName, new WeakReference<>(handler));
        contexts.put(UserModuleModifyUserName, new WeakReference<>(context));
        context.addActivityResultHandler(activityResultHandler);
        context.startActivityForResult(new Intent(context, uiSetting.getModifyUserNameActivityClass()), UserModuleModifyUserName);
        return true;
    }

    public static boolean modifyUserName(CBSActivity context, CBSActivityResultHandler handler) {
        return instance != null && instance._modifyUserName(context, handler);
    }

    private boolean _modifyPassword(CBSActivity context, CBSActivityResultHandler handler) {
        if (handlers.containsKey(UserModuleModifyPassword) && handlers.get(UserModuleModifyPassword).get() != null) return false;
        handlers.put(UserModuleModifyPassword, new WeakReference<>(handler));
        contexts.put(UserModuleModifyPassword, new WeakReference<>(context));
        context.addActivityResultHandler(activityResultHandler);
        context.startActivityForResult(new Intent(context, uiSetting.getModifyPasswordActivityClass()), UserModuleModifyPassword);
        return true;
    }

    public static boolean modifyPassword(CBSActivity context, CBSActivityResultHandler handler) {
        return instance != null && instance._modifyPassword(context, handler);
    }

    private boolean _forgotPassword(CBSActivity context, CBSActivityResultHandler handler) {
        if (handlers.containsKey(UserModuleForgotPassword) && handlers.get(UserModuleForgotPassword).get() != null) return false;
        handlers.put(UserModuleForgotPassword, new WeakReference<>(handler));
        contexts.put(UserModuleForgotPassword, new WeakReference<>(context));
        context.addActivityResultHandler(activityResultHandler);
        context.startActivityForResult(new Intent(context, uiSetting.getForgotPasswordActivityClass()), UserModuleForgotPassword);
        return true;
    }

    public static boolean forgotPassword(CBSActivity context, CBSActivityResultHandler handler) {
        return instance != null && instance._forgotPassword(context, handler);
    }

    private boolean _setUserInformation(CBSActivity context, CBSActivityResultHandler handler) {
        if (handlers.containsKey(UserModuleInformation) && handlers.get(UserModuleInformation).get() != null) return false;
        handlers.put(UserModuleInformation, new WeakReference<>(handler));
        contexts.put(UserModuleInformation, new WeakReference<>(context));
        context.addActivityResultHandler(activityResultHandler);
        context.startActivityForResult(new Intent(context, uiSetting.getInformationActivityClass()), UserModuleInformation);
        return true;
    }

    public static boolean setUserInformation(CBSActivity context, CBSActivityResultHandler handler) {
        return instance != null && instance._setUserInformation(context, handler);
    }

    /**
     * Whether the screen opens depends only on GestureLockActivity.needShow(); the method returns
     * true either way.
     */
    private boolean _showGestureLock(Context context) {
        if(GestureLockActivity.needShow()) context.startActivity(new Intent(context, GestureLockActivity.class));
        return true;
    }

    public static boolean showGestureLock(Context context) {
        return instance != null && instance._showGestureLock(context);
    }

    /**
     * Returns null before init, so callers need to check it.
     */
    public static UISetting getUISetting() {
        return UserKit.instance != null ? UserKit.instance.uiSetting : null;
    }

    /**
     * 注册提供给CBSActivity的处理方法
     */
    private Map<Integer, WeakReference<CBSActivityResultHandler>> handlers = new Hashtable<>();

    /**
     * 缓存相关的CBSActivity对象
     */
    private Map<Integer, WeakReference<CBSActivity>> contexts = new Hashtable<>();

    /**
     * CBSActivity请求处理
     */
    private MyActivityResultHandler activityResultHandler = new MyActivityResultHandler();

    /**
     * Is a single object shared by every flow. It tells flows apart only by request code, which is
     * why each flow needs its own distinct code.
     */
    class MyActivityResultHandler implements CBSActivityResultHandler {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with any other request code are ignored here.
            if (requestCode == UserModuleRegister
                    || requestCode == UserModuleLogin
                    || requestCode == UserModuleModifyUserName
                    || requestCode == UserModuleModifyPassword
                    || requestCode == UserModuleForgotPassword
                    || requestCode == UserModuleInformation) {
                // The activity entry is removed only when its referent is still alive; an entry
                // whose activity has been collected stays in the map.
                CBSActivity context = contexts.get(requestCode).get();
                if (context == null) {
                    L.w(TAG, "context is null");
                } else {
                    contexts.remove(requestCode);
                }
                // The handler entry is removed before the callback runs. That way the callback can
                // start the same flow again without tripping the pending-handler check in methods
                // such as _login.
                CBSActivityResultHandler handler = handlers.get(requestCode).get();
                if (handler == null) {
                    L.w(TAG, "handler is null");
                } else {
                    handlers.remove(requestCode);
                    handler.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /************************
     * request code
     ************************/
    public static final int UserModuleLogin = 0xFFFE;
    /**
     * Each flow has a distinct code. The codes serve both as the keys of handlers and contexts and
     * as the values MyActivityResultHandler matches.
     */
    public static final int UserModuleRegister = 0xFFFF;
    public static final int UserModuleModifyPassword = 0xFFFC;
    public static final int UserModuleForgotPassword = 0xFFFB;
    public static final int UserModuleModifyUserName = 0xFFFD;
    public static final int UserModuleInformation = 0XFFFA;
}
