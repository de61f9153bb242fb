/*
 * Counts down to an absolute deadline, redrawing the text every 30 ms through a static Handler
 * that reschedules itself while time remains. setDeadline renders once, and start begins the
 * ticks. refreshText stops the countdown once the deadline has passed, and stop clears pending
 * ticks, restores the idle color and notifies the finish listener. Text over one day shows days,
 * hours and minutes; otherwise it shows hours, minutes and seconds.
 */
package com.quatania.guguxinge.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.quatania.guguxinge.R;

public class ZhidingCountDownView extends NoSpaceTextView {
    private OnFinishListener onFinishListener = null;
    /**
     * Absolute time in milliseconds, compared against System.currentTimeMillis().
     */
    private long deadLine = 0;
    private final  MyHandler handler = new MyHandler();
    private String finalText = null;
    private String textFormat = "mm:ss.nnn";

    /**
     * Static handler; the view travels in msg.obj, and copyFrom keeps what and obj for the next
     * tick.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ZhidingCountDownView countDownView = (ZhidingCountDownView) msg.obj;
            if (countDownView.refreshText()) {
                Message nextMsg = obtainMessage();
                nextMsg.copyFrom(msg);

                sendMessageDelayed(nextMsg, 30);
            }
        }
    };

    public ZhidingCountDownView(Context context) {
        super(context);
    }

    public ZhidingCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhidingCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Renders the current remaining time once; no ticking starts until start().
     */
    public void setDeadline(long timestamp) {
        deadLine = timestamp;
        String text = getText(System.currentTimeMillis(),timestamp);
        setText(text);
    }

    public void setFinalText(String text) {
        finalText = text;
    }

    public void setTextFormat(String format) {
        textFormat = format;
    }

    public void setonFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void start() {
        // Clears any pending tick so that repeated starts do not double the tick rate. Because
        // this also runs stop(), the finish listener fires and the idle color is set before the
        // running color.
        stop();
        Message msg = handler.obtainMessage(0, this);
        handler.sendMessageDelayed(msg, 30);
        setTextColor(getResources().getColor(R.color.font_red_ed3d3d));
    }

    public void stop() {
        handler.removeMessages(0);
        setTextColor(getResources().getColor(R.color.font_dark_3f4759));
        // Fires on every stop, including the one that start() makes first.
        if (onFinishListener!=null) {
            onFinishListener.OnFinish();
        }
    }

    // Returns false once the deadline has passed and the countdown stopped
    private boolean refreshText() {
        long now = System.currentTimeMillis();
        // Text is set before the deadline check, so the last frame shows finalText or empty text.
        setText(getText(now, deadLine));

        if (now > deadLine) {
            stop();
            return false;
        }
        return true;
    }

    /**
     * For example, 90,061,000 ms left is over one day and gives "1天01小时01分". Exactly 86,400,000 ms
     * is not over one day, so it takes the second branch and gives "24小时00分00秒".
     */
    private String getText(long now, long deadTime){
        long dTime = deadTime - now;

        // A past deadline is clamped to zero, so the result is never a negative count.
        if (dTime < 0) {
            dTime = 0;
        }

        String ret = "";
        if (dTime>24*60*60*1000) {
            int days = (int)((dTime) / (24*60*60*1000));
            int hours = (int)((dTime) / (60*60*1000) % 24);
            int mouths = (int)((dTime) / (60*1000) % 60);
            ret = String.format("%d天%02d小时%02d分", days, hours, mouths);

        } else {
            int hours = (int)((dTime) / (60*60*1000));
            int mouths = (int)((dTime) / (60*1000) % 60);
            int seconds = (int)((dTime) / 1000 % 60);
            ret = String.format("%02d小时%02d分%02d秒", hours, mouths, seconds);
        }

        // Positive time keeps the formatted text; at zero, finalText replaces it, or empty text
        // when finalText is null.
        if (dTime>0) {

        } else if (finalText != null) {
            ret = finalText;
        } else {
            ret = "";
        }

        return ret;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is cleared before stop(), so detaching the view stops the ticks without
        // firing the finish callback.
        onFinishListener = null;
        stop();
    }

    public interface OnFinishListener {
        void OnFinish();
    }
}
