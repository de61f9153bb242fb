/*
 * Plays frame-by-frame animation from an animation-list XML resource on an ImageView's background.
 * A worker thread parses each item's drawable id and duration, then posts to the main thread to
 * start playback. realPlay chains postDelayed callbacks, each setting one frame and scheduling the
 * next. The shared stop flag is checked on every frame, so stopLoading ends the chain at its next
 * callback.
 */
package com.renvivex.widget.loadingframelayout;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MyFrameAnimation {
	/**
	 * true means idle. initAndPlayAnimation only starts playback when idle; otherwise it just
	 * updates times.
	 */
	private boolean stop=true;
	private int times;

	public void stopLoading(){
		this.stop=true;
	}

	public void initAndPlayAnimation(final ImageView mImageView, final int[] mResIds, final int[] mDurations, final int times, final boolean canRepeat) {

		// times holds extra passes left, so a call with times=1 plays the frames once when
		// canRepeat is false.
		this.times=times-1;
		if (stop) {
			this.stop = false;
			realPlay(mImageView, mResIds, mDurations, 0, canRepeat);
		}
	}

	private void realPlay(final ImageView mImageView, final int[] mResIds, final int[] mDurations, final int currFrameNo, final boolean canRepeat) {
		// The delay is the duration of the frame about to be shown, so frame i appears after
		// waiting mDurations[i]. An empty frame list throws here on mDurations[0].
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The ImageView's context must be an Activity, or this cast throws.
				if (!stop&&!((Activity) mImageView.getContext()).isFinishing()) {
					mImageView.setBackgroundResource(mResIds[currFrameNo]);
					if (currFrameNo == mResIds.length - 1) {
						if (canRepeat) {
							realPlay(mImageView, mResIds, mDurations, 0, canRepeat);
						} else {// 不重复
							// stop stays false when passes run out, so a new initAndPlayAnimation
							// only restarts playback after stopLoading.
							if (times <= 0) {//不渲染
								return;
							}
							times--;
							realPlay(mImageView, mResIds, mDurations, 0, canRepeat);
						}
					} else {
						realPlay(mImageView, mResIds, mDurations, currFrameNo + 1, canRepeat);
					}
				}
			}
		}, mDurations[currFrameNo]);
	}

   /**
	* 帧结构体
	*/
	public static class MyFrame {
		int resId;//帧图片
		int duration;//帧频
	}

	/**
	 * @param 传入的帧资源文件resId
	 * @param 显示的镇图片ImageView imageView
	 * @param 重复次数(播放一遍) times
	 * @param 是否可重复(只要不停止,就一直播放) canRepeat
	 */
	public void animateFromXMLResource2(final int resourceId, final ImageView imageView, final int times, final boolean canRepeat) {
		/**
		 * 非主线程执行
		 * 1.在子线程中解析xml帧资源文件。
		 */
		new Thread(){
			@Override
			public void run() {
				super.run();
				final ArrayList<MyFrame> myFrames = new ArrayList<MyFrame>();//帧列表
				XmlResourceParser xml = imageView.getContext()
						.getApplicationContext().getResources()
						.getXml(resourceId);
				try {
					int eventType = xml.getEventType();
					while (eventType != XmlResourceParser.END_DOCUMENT) {
						if(eventType == XmlResourceParser.START_TAG) {
							// Only item elements become frames. Any other tag is passed over.
							if (xml.getName().equals("item")) {
								int _resId = 0;
								int _duration = 0;
								for (int i = 0; i < xml.getAttributeCount(); i++) {
									if (xml.getAttributeName(i).equals("drawable")) {
										// Expects the value as '@' followed by a decimal resource
										// id, and strips the '@' before parsing.
										_resId = Integer.parseInt(xml.getAttributeValue(i).substring(1));
									} else if (xml.getAttributeName(i).equals("duration")) {
										// A missing or unparsable duration gives 0 ms.
										_duration = xml.getAttributeIntValue(i, 0);
									}
								}
								MyFrame frame = new MyFrame();
								frame.resId = _resId;
								frame.duration = _duration;
								myFrames.add(frame);
							}
						}
						eventType = xml.next();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}finally {
					// The parser is closed even after a parse error. Frames read before the error
					// are still played.
					xml.close();
				}
				/**
				 * 主线执行
				 * 1.执行任务初始化，启动任务执行。
				 */
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						int _resIds[] = new int[myFrames.size()];
						int _durations[] = new int[myFrames.size()];
						for (int i = 0; i <= myFrames.size() - 1; i++) {
							_resIds[i] = myFrames.get(i).resId;
							_durations[i] = myFrames.get(i).duration;
						}
						initAndPlayAnimation(imageView, _resIds, _durations, times, canRepeat);
					}
				});
			}
		}.start();
	}
}
