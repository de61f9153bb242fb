package com.quatania.guguxinge;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.quatania.guguxinge.cache.PolicyCache;
import com.quatania.guguxinge.entry.Policy;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.runtimecache.RuntimeCache;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the Android system for the launcher and the tests: starts the activities the
 * app starts (keeping a back stack, delivering results), runs the main looper and the clock while
 * the network answers, and finds, reads, clicks and types into views by their id names.
 */
public class AppDriver {

    /** Thrown in place of System.exit when the app calls it to leave. */
    public static class ExitException extends SecurityException {
    }

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.quatania.guguxinge.activity")
                            || frame.getClassName().startsWith("com.renvivex")) {
                        throw new ExitException();
                    }
                }
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }

    private static BackendServer backend;

    /**
     * The backend stand-in, started once for the whole run (the app's hosts are read once), with
     * the app's server, web and image host settings pointed at it.
     */
    public static synchronized BackendServer backend(int port, File seed) throws IOException {
        if (backend == null) {
            backend = BackendServer.start(port, seed);
        }
        // Set again on each call: a runner outside the sandbox (Parameterized) has its own server.
        System.setProperty("guguxinge.serverHost", backend.url());
        System.setProperty("guguxinge.webHost", backend.url());
        System.setProperty("guguxinge.imageHost", backend.url() + "/files");
        return backend;
    }

    public static BackendServer backend() throws IOException {
        return backend(0, null);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private boolean exited = false;

    /**
     * A fresh install: nobody logged in, and no screen of an earlier test still waiting for a
     * result (UserKit holds those handlers weakly).
     */
    public AppDriver() {
        UserModule.setUser(null);
        System.gc();
    }

    /** Records the user's consent to the policy, as WelcomeActivity does on "agree". */
    public void consent() {
        List<Policy> policies = new ArrayList<>();
        Policy policy = new Policy();
        policy.setIschecked(true);
        policies.add(policy);
        new RuntimeCache(app(), "policy").setValue(PolicyCache.class, policies);
    }

    /**
     * A user the backend knows, logged in as after a login (for the jobs that need one; the login
     * job itself goes through the login screen).
     */
    public User loginAs(String username, String password) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("nickname", username);
        user.addProperty("password", UserModule.getPassword(password));
        user.addProperty("token", "token-" + username);
        JsonObject stored = backend().put("/user/api/v1/users", user);
        User logged = new User().setId(stored.get("id").getAsInt()).setUserName(username).setNickName(username)
                .setToken("token-" + username);
        UserModule.setUser(logged);
        return logged;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the system would for this intent. */
    public Activity start(Intent intent) {
        launch(intent);
        settle(200);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public boolean isExited() {
        return exited;
    }

    /** What happened since the last call: activities started outside the app, exits. */
    public List<String> drainLog() {
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    /** Runs the main looper and the clock for about ms milliseconds, following started and finished activities. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        step(0);
    }

    private void step(long clockMs) {
        try {
            if (clockMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            follow();
        } catch (ExitException e) {
            exit();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof ExitException) {
                exit();
            } else {
                throw e;
            }
        }
    }

    private void exit() {
        exited = true;
        log.add("app exited");
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        stack.clear();
        intents.clear();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                Intent started = intents.remove(i);
                int code = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                if (i > 0) {
                    // the caller gets the result also when the finished one was under another
                    Activity previous = stack.get(i - 1).get();
                    try {
                        shadowOf(previous).receiveResult(started, code, data);
                    } catch (RuntimeException notForResult) {
                        // started without a request code
                    }
                    if (i == stack.size() && !previous.isFinishing()) {
                        stack.get(i - 1).restart().resume();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
                log.add("outside the app: " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            log.add("outside the app: " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.get(stack.size() - 1).get().finish();
                popTop();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).get().finish();
                        popTop();
                    }
                    stack.get(i).newIntent(intent);
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        intents.add(intent);
        controller.setup();
        if (stack.size() > 1 && stack.get(stack.size() - 1) == controller) {
            stack.get(stack.size() - 2).stop();
        }
    }

    private void popTop() {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        intents.remove(intents.size() - 1);
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    public String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000) {
            return null;
        }
        try {
            return app().getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible views with this id name, the dialog's first, in layout order. */
    public List<View> findAll(String idName) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, idName, found);
        }
        return found;
    }

    private void collect(View view, String idName, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), idName, found);
            }
        }
    }

    public View find(String idName, int index) {
        List<View> found = findAll(idName);
        if (index >= found.size()) {
            throw new IllegalArgumentException("no view '" + idName + "' #" + index + " on " + screenName());
        }
        return found.get(index);
    }

    public void click(String idName, int index) {
        View view = find(idName, index);
        // A tap on a view that takes no clicks goes to the nearest ancestor that does (a list row).
        while (!view.isClickable() && view.getParent() instanceof View && ((View) view.getParent()).isClickable()) {
            view = (View) view.getParent();
        }
        try {
            if (!view.performClick()) {
                view.callOnClick();
            }
        } catch (ExitException e) {
            exit();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof ExitException) {
                exit();
            } else {
                throw e;
            }
        }
        settle(300);
    }

    public void type(String idName, String text) {
        ((EditText) find(idName, 0)).setText(text);
        settle(100);
    }

    public void back() {
        Dialog dialog = dialog();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else if (top() != null) {
                top().onBackPressed();
            }
        } catch (ExitException e) {
            exit();
        }
        settle(300);
    }

    public String screenName() {
        Dialog dialog = dialog();
        String name = top() == null ? "(no activity)" : top().getClass().getSimpleName();
        return dialog == null ? name : name + " + dialog";
    }

    /** The current screen: activity, dialog, and the visible texts and controls with their ids. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("screen: ").append(top() == null ? "(none)" : top().getClass().getName()).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), sb, "  ");
            sb.append("under the dialog:\n");
        }
        if (top() != null) {
            describe(top().getWindow().getDecorView(), sb, "  ");
        }
        return sb.toString();
    }

    private void describe(View view, StringBuilder sb, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text.length() == 0 && tv.getHint() != null) {
                text = "(hint) " + tv.getHint();
            }
            if (text.length() > 0 || id != null) {
                sb.append(indent).append(id == null ? "-" : id).append(": \"").append(text).append('"');
                sb.append(view instanceof EditText ? " [input]" : view.isClickable() ? " [click]" : "").append('\n');
            }
        } else if (id != null && (view.isClickable() || !(view instanceof ViewGroup))) {
            sb.append(indent).append(id).append(": <").append(view.getClass().getSimpleName()).append('>')
                    .append(view.isClickable() ? " [click]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb, indent);
            }
        }
    }

    /** Calls an H5 bridge action as a page in the current screen's web view would: by loading cbsapp://action?data=json. */
    public void bridge(String action, String json) {
        WebView web = null;
        for (View root : roots()) {
            web = web != null ? web : findWebView(root);
        }
        if (web == null) {
            throw new IllegalArgumentException("no web page on " + screenName());
        }
        web.getWebViewClient().shouldOverrideUrlLoading(web,
                "cbsapp://" + action + "?data=" + Uri.encode(json == null ? "" : json) + "&tag=launcher");
        settle(300);
    }

    private WebView findWebView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a link as the system would when another app or a page hands it to this one. */
    public void link(String uri) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE));
        settle(300);
    }

    /** The web page on screen (the dialog's first), or null. */
    public WebView webView() {
        WebView web = null;
        for (View root : roots()) {
            web = web != null ? web : findWebView(root);
        }
        return web;
    }

    /** Clicks the first visible view showing this text (the dialog's first), e.g. a system dialog button without an app id. */
    public void press(String text) {
        for (View root : roots()) {
            View found = withText(root, text);
            if (found != null) {
                found.performClick();
                settle(300);
                return;
            }
        }
        throw new IllegalArgumentException("no view showing '" + text + "' on " + screenName());
    }

    private View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
