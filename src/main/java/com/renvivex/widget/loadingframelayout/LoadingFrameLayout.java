/*
 * Overlays its XML-inflated children with a full-size mask holding a centered ImageView. While the
 * mask is visible it swallows touches and animates the image. The animation is a view animation
 * and, when a loadingIcon attribute is given, also a frame animation driven by MyFrameAnimation.
 * Public start and stop calls only post messages. The view changes then happen on the thread whose
 * Looper the handler was created on, normally the one that built the view.
 */
package com.renvivex.widget.loadingframelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivex.android.widget.loadingframelayout.R;

/**
 * 显示loading效果用的布局。
 *
 */
public class LoadingFrameLayout extends FrameLayout{
	/*
	 * 层级：
	 * ------LoadingFrameLayout
	 * ----------content
	 * ----------loadingView
	 * ------------------rotatingView<ImageView>
	 */
	private Context context = null;//上下文
	private ImageView rotatingView = null;//正在旋转的加载动画View
	private FrameLayout loadingView = null;//全屏的加载动画View
	private Animation loadingAnimation = null;//加载动画
	private int loadingIcon = 0;
	private int maskColor = 0;
	
	public LoadingFrameLayout(Context context) {
		// This constructor skips initAttrs, so maskColor and loadingIcon stay 0 and
		// loadingAnimation stays null.
		super(context);
		this.context = context;
	}
	public LoadingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttrs(context, attrs);
	}
	public LoadingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttrs(context, attrs);
	}
	
	/**
	 获取Loading所使用的动画效果
	 */
	public Animation getLoadingAnimation() {
		return loadingAnimation;
	}
	/**
	 设置Loading使用的动画效果
	 */
	public void setLoadingAnimation(Animation loadingAnimation) {
		this.loadingAnimation = loadingAnimation;
	}
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingFrameLayout);
		// Without a maskColor attribute, the library's default mask color resource is used.
		maskColor = a.getColor(R.styleable.LoadingFrameLayout_maskColor, getResources().getColor(R.color.cbs_loadingframelayout_maskcolor));
		loadingIcon = a.getResourceId(R.styleable.LoadingFrameLayout_loadingIcon, 0);
		// The rotation animation is always loaded, so with a loadingIcon both it and the frame
		// animation run together.
		loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cbs_loadingframelayout_loading);
		loadingAnimation.setInterpolator(new LinearInterpolator());//线性加载动画
		a.recycle();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//添加全屏的遮罩层
		loadingView = new FrameLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		loadingView.setBackgroundColor(maskColor);
		// loadingView and rotatingView exist only after onFinishInflate, so the layout must come
		// from XML before start, stop or isLoading is used. Added after the inflated children, the
		// mask draws on top of them.
		addView(loadingView, params);
		
		rotatingView = new ImageView(context);
		// With no loadingIcon a static drawable is shown. Otherwise the frames are later set as
		// the ImageView's background by MyFrameAnimation.
		if(0==loadingIcon){
			rotatingView.setImageResource(R.drawable.cbs_loadingframelayout_loading);
		}else{
			myFrameAnimation=new MyFrameAnimation();
		}
		// 加载动画图不进行缩放。
		rotatingView.setScaleType(ImageView.ScaleType.CENTER);
		FrameLayout.LayoutParams rotateParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		rotateParams.gravity = Gravity.CENTER;
		loadingView.addView(rotatingView, rotateParams);
		// Returning true consumes every touch, so content under a visible mask cannot be touched.
		loadingView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.GONE);
	}

	private static class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// what 1 starts loading. 0 and any other value stop it.
			int what = msg.what;
			LoadingFrameLayout thiz = (LoadingFrameLayout)msg.obj;
			if(what == 0){
				thiz._stopLoading();
			}else if(what == 1){
				thiz._startLoading();
			}else{
				thiz._stopLoading();
			}
		}
	}
	private final Handler handler = new MyHandler();
	private MyFrameAnimation myFrameAnimation;

	/* 会在UI线程中调用的方法。
	 */
	private void _startLoading() {
		loadingView.setVisibility(View.VISIBLE);
		if(loadingAnimation != null ){
			rotatingView.startAnimation(loadingAnimation);
		}
		if(loadingIcon !=0){
			myFrameAnimation.animateFromXMLResource2(loadingIcon,rotatingView,1,true);
		}
	}
	
	/* 会在UI线程中调用的方法。
	 */
	private void _stopLoading() {
		rotatingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		if(loadingIcon !=0){
			myFrameAnimation.stopLoading();
		}
	}

	/**
	 开始加载。可以在任意线程中调用。
	 */
	public void startLoading() {
		// Starts and stops run in the order they were sent, through the handler's queue.
		Message msg = handler.obtainMessage(1, this);
		msg.sendToTarget();
	}
	
	/**
	 停止加载。可以在任意线程中调用。
	 */
	public void stopLoading() {
		Message msg = handler.obtainMessage(0, this);
		msg.sendToTarget();
	}

	/**
	 在指定时间之后停止加载。
	 可以在任意线程中调用。
	 */
	public void stopLoadingDelayed(int delayMillis) {
		// A pending delayed stop is not cancelled by a later startLoading, so it still hides the
		// mask when it fires.
		Message msg = handler.obtainMessage(0, this);
		handler.sendMessageDelayed(msg,delayMillis);
	}

	public boolean isLoading(){
		// Reads visibility directly, so right after startLoading from another thread it can return
		// false until the message is handled.
		return loadingView.getVisibility() == View.VISIBLE;
	}
}
