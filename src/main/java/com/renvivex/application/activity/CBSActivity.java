package com.renvivex.application.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.application.CBSApplication;
import com.renvivex.application.R;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.application.utils.DelayedTaskHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承此类的Activity需要在清单文件中预先声明
 */
@SuppressLint({"Registered", "ClickableViewAccessibility"})
public abstract class CBSActivity extends FragmentActivity {

    //所有actvity，弹出时添加，退出时删除
    private static List<FragmentActivity> activities = new ArrayList<>();

    /**
     * A {@link List} of handlers run on the activity result event of every activity.
     * The handler should NOT force the activity finish.
     */
    protected static List<CBSActivityResultHandler> globalActivityResultHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on the Resume event of every activity, to state that an activity entered foreground.
     * The handler should NOT force the activity finish or enter another activity.
     */
    protected static List<CBSLifeCyclerHandler> globalResumeHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on the Pause event of every activity, to state that an activity entered background.
     */
    protected static List<CBSLifeCyclerHandler> globalPauseHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on the Destroy event of every activity.
     */
    protected static List<CBSLifeCyclerHandler> globalDestroyHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on the KeyDown event of every activity.
     * A handler returning true consumes the event.
     */
    protected static List<CBSKeyEventHandler> globalKeyDownHandlers = new ArrayList<>();

    /**
     * A {@link List} of handlers run on this activity's result event.
     * The handler SHOULD NOT force the activity finish.
     */
    protected List<CBSActivityResultHandler> activityResultHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on this activity's Resume event, to state that the activity entered foreground.
     * The handler should NOT force this activity finish or enter another activity.
     */
    protected List<CBSLifeCyclerHandler> resumeHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on this activity's Pause event, to state that the activity entered background.
     */
    protected List<CBSLifeCyclerHandler> pauseHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on this activity's Destroy event.
     */
    protected List<CBSLifeCyclerHandler> destroyHandlers = new ArrayList<>();
    /**
     * A {@link List} of handlers run on this activity's KeyDown event.
     * A handler returning true consumes the event.
     */
    protected List<CBSKeyEventHandler> keyDownHandlers = new ArrayList<>();
    /**
     * the delayed event hander
     */
    protected DelayedTaskHandler delayedHandler = new DelayedTaskHandler();
    /*
     * 手势相关方法
     */
    private GestureDetector gestureDetector;

    /**
     * Override this method to change default animation of activity starting
     *
     * @return the anim resource id
     */
    protected int getDefaultStartInAnim() {
        // Default start pair: the new activity slides in from the right while the current one
        // slides out to the left. The finish pair below reverses this.
        return R.anim.cbs_slide_in_right;
    }

    /**
     * Override this method to change default animation of activity starting
     *
     * @return the anim resource id
     */
    protected int getDefaultStartOutAnim() {
        return R.anim.cbs_slide_out_left;
    }

    /**
     * Override this method to change default animation of activity finishing
     *
     * @return the anim resource id
     */
    protected int getDefaultFinishInAnim() {
        return R.anim.cbs_slide_in_left;
    }

    /**
     * Override this method to change default animation of activity finishing
     *
     * @return the anim resource id
     */
    protected int getDefaultFinishOutAnim() {
        return R.anim.cbs_slide_out_right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableGesture() must return the same value for the whole lifetime, because
        // dispatchTouchEvent uses gestureDetector whenever it returns true.
        if (enableGesture()) {
            gestureDetector = new GestureDetector(this, new MyGestureListener());
        }
        // Every created activity stays in this static list until its onDestroy runs; exitApp and
        // finishAllActivity finish whatever the list holds.
        activities.add(this);
    }

    /**
     * Add an on resume hander to last of current resume hander list.
     *
     * @param handler
     */
    public void addResumeHandler(CBSLifeCyclerHandler handler) {
        // Handlers are kept at most once, compared with equals(), and run in the order they were
        // added.
        if (!resumeHandlers.contains(handler)) {
            resumeHandlers.add(handler);
        }
    }

    /**
     * Remove a resume hander of this activity.
     *
     * @param handler
     */
    public void removeResumeHandler(CBSLifeCyclerHandler handler) {
        // Removing a handler that was never added does nothing.
        if (resumeHandlers.contains(handler)) {
            resumeHandlers.remove(handler);
        }
    }

    /**
     * Add an on resume hander to last of current global resume hander list.
     *
     * @param handler
     */
    public static void addGlobalResumeHandler(CBSLifeCyclerHandler handler) {
        if (!globalResumeHandlers.contains(handler)) {
            globalResumeHandlers.add(handler);
        }
    }

    /**
     * Remove a resume hander from global activity.
     *
     * @param handler
     */
    public static void removeGlobalResumeHandler(CBSLifeCyclerHandler handler) {
        if (globalResumeHandlers.contains(handler)) {
            globalResumeHandlers.remove(handler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Per-activity handlers run before global ones. A handler must not add or remove handlers
        // from the list being iterated, or the ArrayList iterator throws
        // ConcurrentModificationException.
        for (CBSLifeCyclerHandler handler : resumeHandlers) {
            handler.handler(CBSActivity.this);
        }
        for (CBSLifeCyclerHandler handler : globalResumeHandlers) {
            handler.handler(CBSActivity.this);
        }
        // The listener is told only on the change from background to foreground, so it fires once
        // however many activities resume afterwards.
        if (!CBSApplication.isForeground()) {
            CBSApplication.setIsForeground(true);
            if (CBSApplication.getListener() != null) {
                CBSApplication.getListener().onEnterForeground(this);
            }
        }
    }

    /**
     * Add an on pause hander to last of current pause hander list.
     *
     * @param handler
     */
    public void addPauseHandler(CBSLifeCyclerHandler handler) {
        if (!pauseHandlers.contains(handler)) {
            pauseHandlers.add(handler);
        }
    }

    /**
     * Remove a pause hander of this activity.
     *
     * @param handler
     */
    public void removePauseHandler(CBSLifeCyclerHandler handler) {
        if (pauseHandlers.contains(handler)) {
            pauseHandlers.remove(handler);
        }
    }

    /**
     * Add an on pause hander to last of current global pause hander list.
     *
     * @param handler
     */
    public static void addGlobalPauseHandler(CBSLifeCyclerHandler handler) {
        if (!globalPauseHandlers.contains(handler)) {
            globalPauseHandlers.add(handler);
        }
    }

    /**
     * Remove a pause hander from global activity.
     *
     * @param handler
     */
    public static void removeGlobalPauseHandler(CBSLifeCyclerHandler handler) {
        if (globalPauseHandlers.contains(handler)) {
            globalPauseHandlers.remove(handler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Per-activity pause handlers run before global ones, after the framework pause.
        for (CBSLifeCyclerHandler handler : pauseHandlers) {
            handler.handler(CBSActivity.this);
        }
        for (CBSLifeCyclerHandler handler : globalPauseHandlers) {
            handler.handler(CBSActivity.this);
        }
    }


    /**
     * Add an on destroy hander to last of current destroy hander list.
     *
     * @param handler
     */
    public void addDestroyHandler(CBSLifeCyclerHandler handler) {
        if (!destroyHandlers.contains(handler)) {
            destroyHandlers.add(handler);
        }
    }

    /**
     * Remove a destroy hander of this activity.
     *
     * @param handler
     */
    public void removeDestroyHandler(CBSLifeCyclerHandler handler) {
        if (destroyHandlers.contains(handler)) {
            destroyHandlers.remove(handler);
        }
    }

    /**
     * Add an on destroy hander to last of current global destroy hander list.
     *
     * @param handler
     */
    public static void addGlobalDestroyHandler(CBSLifeCyclerHandler handler) {
        if (!globalDestroyHandlers.contains(handler)) {
            globalDestroyHandlers.add(handler);
        }
    }

    /**
     * Remove a destroy hander from global activity.
     *
     * @param handler
     */
    public static void removeGlobalDestroyHandler(CBSLifeCyclerHandler handler) {
        if (globalDestroyHandlers.contains(handler)) {
            globalDestroyHandlers.remove(handler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity leaves the tracked list before any destroy handler runs, so handlers never
        // see it in that list.
        activities.remove(this);
        for (CBSLifeCyclerHandler handler : destroyHandlers) {
            handler.handler(CBSActivity.this);
        }
        for (CBSLifeCyclerHandler handler : globalDestroyHandlers) {
            handler.handler(CBSActivity.this);
        }
    }

    /**
     * Add an on activity result hander to last of current activity result hander list.
     *
     * @param handler
     */
    public void addActivityResultHandler(CBSActivityResultHandler handler) {
        if (!activityResultHandlers.contains(handler)) {
            activityResultHandlers.add(handler);
        }
    }

    /**
     * Remove a activity result hander of this activity.
     *
     * @param handler
     */
    public void removeActivityResultHandler(CBSActivityResultHandler handler) {
        if (activityResultHandlers.contains(handler)) {
            activityResultHandlers.remove(handler);
        }
    }

    /**
     * Add an on activity result hander to last of current global activity result hander list.
     *
     * @param handler
     */
    public static void addGlobalActivityResultHandler(CBSActivityResultHandler handler) {
        if (!globalActivityResultHandlers.contains(handler)) {
            globalActivityResultHandlers.add(handler);
        }
    }

    /**
     * Remove a activity result hander from global activity.
     *
     * @param handler
     */
    public static void removeGlobalActivityResultHandler(CBSActivityResultHandler handler) {
        if (globalActivityResultHandlers.contains(handler)) {
            globalActivityResultHandlers.remove(handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler sees every result, whatever its requestCode, so each handler must filter
        // by requestCode itself.
        for (CBSActivityResultHandler handler : activityResultHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
        for (CBSActivityResultHandler handler : globalActivityResultHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Add an on key down hander to last of current key down hander list.
     *
     * @param handler
     */
    public void addKeyDownHandler(CBSKeyEventHandler handler) {
        if (!keyDownHandlers.contains(handler)) {
            keyDownHandlers.add(handler);
        }
    }

    /**
     * Remove a key down hander of this activity.
     *
     * @param handler
     */
    public void removeKeyDownHandler(CBSKeyEventHandler handler) {
        if (keyDownHandlers.contains(handler)) {
            keyDownHandlers.remove(handler);
        }
    }

    /**
     * Add an on key down hander to last of current global key down hander list.
     *
     * @param handler
     */
    public static void addGlobalKeyDownHandler(CBSKeyEventHandler handler) {
        if (!globalKeyDownHandlers.contains(handler)) {
            globalKeyDownHandlers.add(handler);
        }
    }

    /**
     * Remove a key down hander from global activity.
     *
     * @param handler
     */
    public static void removeGlobalKeyDownHandler(CBSKeyEventHandler handler) {
        if (globalKeyDownHandlers.contains(handler)) {
            globalKeyDownHandlers.remove(handler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first per-activity handler returning true stops the search. Global handlers are
        // asked only if none consumed the key, and super only if no handler did.
        boolean result = false;
        for (CBSKeyEventHandler handler : keyDownHandlers) {
            if (handler.keyEvent(keyCode, event)) {
                result = true;
                break;
            }
        }
        if (!result) {
            for (CBSKeyEventHandler handler : globalKeyDownHandlers) {
                if (handler.keyEvent(keyCode, event)) {
                    result = true;
                    break;
                }
            }
        }
       return result ? result : super.onKeyDown(keyCode, event);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain start goes through the animated overload, so subclasses change the default
        // transition by overriding the getDefault*Anim methods.
        startActivity(intent, getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    /**
     * Override of super start Activity with animation.
     *
     * @param in  the animation id of enter activity
     * @param out the animation id of replace activity
     */
    public void startActivity(Intent intent, int in, int out) {
        super.startActivity(intent);
        // overridePendingTransition must follow the start call directly to apply to this
        // transition.
        overridePendingTransition(in, out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    /**
     * Override of super start Activity with animation.
     *
     * @param in  the animation id of enter activity
     * @param out the animation id of replace activity
     */
    public void startActivityForResult(Intent intent, int requestCode, int in, int out) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(in, out);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish() gets the default finish animation, including the one started by a fling
        // and by finish(true).
        overridePendingTransition(getDefaultFinishInAnim(), getDefaultFinishOutAnim());
    }

    /**
     * Override of <code>finish()</code> to finish the activity with the given transition animation.
     *
     * @param inAnim  the animation resource id when entering the activity
     * @param outAnim the animation resource id when exiting the activity
     */
    public void finish(int inAnim, int outAnim) {
        super.finish();
        overridePendingTransition(inAnim, outAnim);
    }

    /**
     * Override of <code>finish()</code> to finish the activity and suppress the transition animation if needed.
     *
     * @param animation if true, use the default transition animation while finishing; if false, don't.
     */
    public void finish(boolean animation) {
        if (animation) {
            finish();
        } else {
            // Calls the framework finish directly, so no override is applied and the system
            // transition is used.
            super.finish();
        }
    }

    /**
     * add a cancelable event task to Activity's Handler
     *
     * @param action
     * @param args
     * @param delay
     */
    public void doDelayed(DelayedTask action, Bundle args, long delay) {
        // The message code is action.hashCode(). cancelDelayedTask therefore removes every pending
        // run of this action, and of any other action with the same hash code. A null args is
        // passed on to setData as is.
        Message msg = delayedHandler.obtainMessage(action.hashCode(), action);
        msg.setData(args);
        delayedHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * add a cancelable event task to Activity's Handler
     *
     * @param action
     * @param args
     */
    public void doDelayed(DelayedTask action, Bundle args) {
        doDelayed(action, args, 0);
    }

    /**
     * add a cancelable event task to Activity's Handler
     *
     * @param action
     * @param delay
     */
    public void doDelayed(DelayedTask action, long delay) {
        doDelayed(action, null, delay);
    }

    /**
     * add a cancelable event task to Activity's Handler
     *
     * @param action
     */
    public void doDelayed(DelayedTask action) {
        doDelayed(action, null, 0);
    }

    /**
     * cancel a task of Activity's Handler,
     *
     * @param action
     */
    public void cancelDelayedTask(DelayedTask action) {
        // Only messages still queued are removed; a task that has already started is not stopped.
        delayedHandler.removeMessages(action.hashCode());
    }

    /**
     * 检查手势处理；继承此类后重载方法{@link #enableGesture()}为<code>false</code>时将不执行手势处理代码
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the detector reports the event as handled, it never reaches the views, so a fling
        // can swallow touches meant for child views.
        if (enableGesture() && gestureDetector.onTouchEvent(event)) {
            return true;
        } else
            return super.dispatchTouchEvent(event);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, and the keyboard is left as it is.
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示软键盘
     */
    protected void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method shows the keyboard only for the
        // focused view. SHOW_IMPLICIT lets the system decline.
        v.requestFocus();
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 退出应用程序
     */
    protected void exitApp() {
        // finish() only schedules destruction, so onDestroy does not remove entries while this
        // loop runs. System.exit then ends the process, so pending destroy handlers may never run.
        for (FragmentActivity tempActivity : activities) {
            if (tempActivity != null) {
                tempActivity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * 类似应用退出，结束所有Activity，但不退出应用
     */
    protected void finishAllActivity() {
        // Same as exitApp, but the process keeps running.
        for (FragmentActivity tempActivity : activities) {
            if (tempActivity != null) {
                tempActivity.finish();
            }
        }
    }
    /**
     * 设置默认启动手势操作，返回true使用默认手势操作
     *
     * @return
     */
    protected boolean enableGesture() {
        // Returning false skips both creating the detector and dispatching touches to it.
        return true;
    }

    // Finishes the activity on a fast rightward horizontal fling. Example: dx 300, dy 40,
    // velocityX 1500 finishes; velocityX -1500 (leftward) or dy larger than dx does not.
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            //左右的距离大于上下的距离且向右快速滑动时，结束当前Activity
            if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()) && velocityX > 1000) {
                finish();
                return true;
            }
            return false;
        }
    }
}
