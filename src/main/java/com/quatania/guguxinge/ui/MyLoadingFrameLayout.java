/*
 * Overlays a full-size, touch-blocking loading panel on the inflated children of this frame, with
 * a frame-animated icon and an optional tip line taken from an XML attribute. The panel is built
 * in onFinishInflate, so the public methods need the view to have been inflated from XML first.
 * startLoading, stopLoading and stopLoadingDelayed do not change the view directly. They post
 * messages carrying this view to a shared static Handler subclass, whose handleMessage shows the
 * panel and starts the animation, or clears the animation and hides the panel.
 */
package com.quatania.guguxinge.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.widget.loadingframelayout.MyFrameAnimation;
import com.quatania.guguxinge.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class MyLoadingFrameLayout extends FrameLayout
{
    /**
     * Kept so that onFinishInflate can build child views without calling getContext().
     */
    private Context context = null;
    private int loadingIcon = 0;
    private ImageView rotatingView = null;
    private FrameLayout loadingView = null;
    private int maskColor = 0;
    /**
     * Tip text read from XML; when it is null or empty, no TextView is added under the icon.
     */
    private String tip;

    private MyFrameAnimation myFrameAnimation;

    public MyLoadingFrameLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the styled attributes; the one-argument constructor reads none, so tip stays null
     * there.
     */
    public MyLoadingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(context, attrs);
    }

    public MyLoadingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Index 0 of the MyLoadingFrameLayout styleable array is taken as the tip string, and the
        // TypedArray is recycled right after it is read.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.MyLoadingFrameLayout);
        loadingIcon = R.drawable.cbs_loadingicon;
        tip = a.getString(0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The panel is added after the inflated children, so it sits above them in drawing and
        // touch order.
        loadingView = new FrameLayout(context);
        LayoutParams loadingVParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingVParams.gravity = Gravity.CENTER;
        addView(loadingView, loadingVParams);

        LinearLayout contain = new LinearLayout(context);
        LayoutParams contentP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The negative 50dp top margin lifts the icon-and-tip column above the true center of the
        // frame.
        contentP.topMargin = -CommonUtil.dip2px(context,50);
        contain.setOrientation(LinearLayout.VERTICAL);
        contain.setGravity(Gravity.CENTER);

        rotatingView = new ImageView(context);
        rotatingView.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams rotatingVParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        contain.addView(rotatingView, rotatingVParams);

        if (!TextUtils.isEmpty(tip)){
            TextView tipView = new TextView(context);
            LayoutParams tipP = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The negative 20dp margin pulls the tip text up toward the icon.
            tipP.topMargin = -CommonUtil.dip2px(context,20);
            tipView.setTextColor(context.getResources().getColor(R.color.font_blue_428de1));
            tipView.setText(tip);
            tipView.setTextSize(14);
            contain.addView(tipView,tipP);
        }


        loadingView.addView(contain, contentP);
        // Returning true consumes every touch on the visible panel, so the content underneath gets
        // none while loading.
        loadingView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The panel starts hidden until a start message is handled.
        loadingView.setVisibility(GONE);

        //加载帧动画
        myFrameAnimation = new MyFrameAnimation();
    }

    /**
     * Static, so it holds no link to any one layout; each message carries its target view in obj.
     */
    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            MyLoadingFrameLayout  loadingFrameLayout = (MyLoadingFrameLayout) msg.obj;

            // what 1 starts loading; 0 and any other value stop it.
            if (what == 0) {
                loadingFrameLayout._stopLoading();
            }else if(what == 1){
                loadingFrameLayout._startLoading();
            }
            else {
                loadingFrameLayout._stopLoading();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that constructed this view.
     */
    private final Handler handler = new MyHandler();


    private void _startLoading() {
        loadingView.setVisibility(VISIBLE);
        //Step1：加载xml中定义的帧动画资源,显示为ImageView
        myFrameAnimation.animateFromXMLResource2(loadingIcon, rotatingView, 1, true);
    }

    /**
     * The animation is cleared before the panel is hidden, and then the frame animation is told to
     * stop.
     */
    private void _stopLoading() {
        rotatingView.clearAnimation();
        loadingView.setVisibility(GONE);
        //停止帧动画
        myFrameAnimation.stopLoading();
    }

    public void startLoading() {
        // Queued, not immediate: the panel becomes visible only when the handler processes message
        // 1.
        handler.obtainMessage(1, this).sendToTarget();
    }

    public void stopLoading() {
        handler.obtainMessage(0, this).sendToTarget();
    }

    /**
     * A later startLoading does not remove this pending message, so when it fires it still hides
     * the panel.
     */
    public void stopLoadingDelayed(int delayMillis) {
        Message msg = handler.obtainMessage(0, this);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean isLoading() {
        // Reads visibility directly, so it returns false right after startLoading until the queued
        // message has run.
        return loadingView.getVisibility() == VISIBLE;
    }
}
