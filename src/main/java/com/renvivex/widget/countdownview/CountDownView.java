/*
 * Shows the time left until a deadline, formatted by a pattern in which runs of m, s and n stand
 * for minutes, seconds and milliseconds, each zero-padded to the run length. start() queues a
 * message on a per-view Handler with the view as obj. Each delivery calls refreshText and requeues
 * itself every 30 ms until the deadline has passed. setDeadline renders at once. finalText, when
 * set, replaces the digits once all computed values are zero.
 */
package com.renvivex.widget.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.renvivex.widget.nospacetextview.NoSpaceTextView;

/**
 * 倒计时的view。
 */
public class CountDownView extends NoSpaceTextView {
	/**
	 * Messages use what 0 and carry this view in obj. Because the handler belongs to this view,
	 * removeMessages(0) only affects this countdown.
	 */
	private final MyHandler handler = new MyHandler();
	private long deadLine = 0;
	private String finalText = null;
	private String textFormat = "mm:ss.nnn";

	public CountDownView(Context context) {
		super(context);
	}
	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setDeadline(long deadLineTimeMillis){
		this.deadLine = deadLineTimeMillis;
		setText(getText(System.currentTimeMillis(), deadLineTimeMillis));
	}

	public void setFinalText(String finalText) {
		this.finalText = finalText;
	}

	public void setTextFormat(String textFormat){
		this.textFormat = textFormat;
	}
	
	/**
	 开始倒计时，每30毫秒刷新一次。
	 */
	public void start(){
		// Clearing first keeps repeated start() calls from running two 30 ms chains side by side.
		stop();
		Message msg = handler.obtainMessage(0,this);
		handler.sendMessageDelayed(msg, 30);
	}
	
	/**
	 结束倒计时，就是内部的更新工作将停止。
	 */
	public void stop(){
		handler.removeMessages(0);
	}
	
	/*
	 * 由Handler定时调用，刷新显示的文字。倒计时结束后返回false。
	 */
	private boolean refreshText(){
		long nowMillis = System.currentTimeMillis();
		setText(getText(nowMillis, deadLine));
		// The comparison is strict, so when now equals the deadline one more tick runs before the
		// chain ends.
		if(nowMillis > deadLine){
			stop();
			return false;
		}
		return true;
	}
	
	private String getText(long nowMillis, long deadline){

		// 离结束的总毫秒数。
		long remainingMillis = deadline - nowMillis;
		if(remainingMillis < 0){
			remainingMillis = 0;
		}

		// 各进制上的值。
		int m = 0;
		int s = 0;
		int n = 0;

		// The largest unit in the format absorbs the rest. For 125432 ms, "mm:ss.nnn" gives m=2,
		// s=5, n=432, shown as "02:05.432". "ss.nnn" gives s=125, shown as "125.432". A format
		// with "n" alone shows 125432.
		boolean hasM = textFormat.contains("m");
		boolean hasS = textFormat.contains("s");
		boolean hasN = textFormat.contains("n");

		if(hasM) {
			//剩余秒数。
			long remainingSeconds = remainingMillis / 1000;
			//从总毫秒数中去掉秒 = 剩下的毫秒，称之为尾数。
			m = (int) (remainingSeconds / 60);
			s = (int) (remainingSeconds % 60);
			// n is always 0 to 999 here, and %0Nd only sets a minimum width, so "n" prints 432,
			// not 4.
			n = (int) (remainingMillis % 1000);
		}else{
			if(hasS){
				s = (int) (remainingMillis / 1000);
				n = (int) (remainingMillis % 1000);
			}else{
				if(hasN){
					n = (int) (remainingMillis);
				}
			}
		}
		StringBuilder sb = new StringBuilder();

		int msSize = 0;
		int ssSize = 0;
		int nsSize = 0;

		// Counts consecutive identical reserved letters and writes the value once the run ends: on
		// a different letter, on a literal, or after the loop. The run length is the pad width, so
		// "ss" on 5 gives "05".
		for (int i = 0; i < textFormat.length(); i++) {
			char c = textFormat.charAt(i);
			boolean isReserved = c == 'm' || c == 's' || c == 'n';
			if(! isReserved){
				//遇到非保留字。

				//若之前累计了保留字，则此处补上。
				//先補m，再補s，最後補n。
				if(msSize > 0){
					String format = "%0" + msSize + "d";
					sb.append(String.format(format, m));
					msSize = 0;
				}
				if(ssSize > 0){
					String format = "%0" + ssSize + "d";
					sb.append(String.format(format, s));
					ssSize = 0;
				}
				if(nsSize > 0){
					String format = "%0" + nsSize + "d";
					sb.append(String.format(format, n));
					nsSize = 0;
				}

				// Characters other than m, s and n are copied as literals.
				sb.append(c);
			}else{
				//遇到保留字。

				if(c == 'm'){
					msSize++;
					// 如果前面s非0，则先用前面累计的s。
					if(ssSize > 0){
						sb.append(String.format("%0" + ssSize + "d", s) );
						ssSize = 0;
					}
					// 如果前面n非0，则先用前面累计的n。
					if(nsSize > 0){
						sb.append(String.format("%0" + nsSize + "d", n) );
						nsSize = 0;
					}
				}

				if(c == 's'){
					ssSize++;
					// 如果前面m非0，则先用前面累计的m。
					if(msSize > 0){
						sb.append(String.format("%0" + msSize + "d", m) );
						msSize = 0;
					}
					// 如果前面n非0，则先用前面累计的n。
					if(nsSize > 0){
						sb.append(String.format("%0" + nsSize + "d", n) );
						nsSize = 0;
					}
				}

				if(c == 'n'){
					nsSize++;
					// 如果前面m非0，则先用前面累计的m。
					if(msSize > 0){
						sb.append(String.format("%0" + msSize + "d", m) );
						msSize = 0;
					}
					// 如果前面s非0，则先用前面累计的s。
					if(ssSize > 0){
						sb.append(String.format("%0" + ssSize + "d", s) );
						ssSize = 0;
					}
				}
			}
		}
		// Flushes a run that reaches the end of the format.
		if(msSize > 0){
			String format = "%0" + msSize + "d";
			sb.append(String.format(format, m));
		}
		if(ssSize > 0){
			String format = "%0" + ssSize + "d";
			sb.append(String.format(format, s));
		}
		if(nsSize > 0){
			String format = "%0" + nsSize + "d";
			sb.append(String.format(format, n));
		}
		
		// 最终要显示的文字
		String text;
		// If the format has none of m, s or n, all three stay zero, so a non-null finalText is
		// shown all the time.
		if(m == 0 && s == 0 && n == 0 && finalText != null){
			text = finalText;
		}else{
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Holds no view reference itself. The view arrives in msg.obj on each delivery.
	 */
	private static class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			final CountDownView thiz = (CountDownView)msg.obj;
			if(!thiz.refreshText()){
				return;
			}

			// The handled message is recycled by the Looper after dispatch, so a copy keeps what
			// and obj for the next tick and for stop().
			Message nextMsg = obtainMessage();
			nextMsg.copyFrom(msg);
			sendMessageDelayed(nextMsg, 30);
		}
	}
}
