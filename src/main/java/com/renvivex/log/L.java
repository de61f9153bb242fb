package com.renvivex.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logger facade. Every message goes to all registered LogHandlers regardless of level, while
 * Android Log gets it only when LOG_LEVEL is at least the message level.
 */
public final class L {

	public static final int NONE = 0;
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOS = 5;
	/**
	 * Higher values print more. The default DEBUG keeps VERBOS out of Android Log, and NONE keeps
	 * everything out of it, but handlers still receive every message.
	 */
	public static int LOG_LEVEL = DEBUG;

	private static final String SPLITER = "------------------------------";

	private List<LogHandler> handlers;

	private static L instance;

	/**
	 * Created lazily on first use by any static method.
	 */
	private static L getInstance() {
		if (instance == null)
			instance = new L();
		return instance;
	}

	private L() {
		handlers = new ArrayList<LogHandler>();
	}

	/**
	 * Handlers get msg as given, even when it is null. Only the Android Log output substitutes
	 * "<no message>".
	 */
	private void writeError(String TAG, String msg) {
		handleLog(L.ERROR, TAG, msg);

		if (L.LOG_LEVEL >= L.ERROR)
			Log.e(TAG, msg == null ? "<no message>" : msg);

	}

	private void writeWarn(String TAG, String msg) {
		handleLog(L.WARN, TAG, msg);

		if (L.LOG_LEVEL >= L.WARN)
			Log.w(TAG, msg == null ? "<no message>" : msg);

	}

	private void writeInfo(String TAG, String msg) {
		handleLog(L.INFO, TAG, msg);

		if (L.LOG_LEVEL >= L.INFO) {
			Log.i(TAG, msg == null ? "<no message>" : msg);
		}

	}

	private void writeDebug(String TAG, String msg) {
		handleLog(L.DEBUG, TAG, msg);

		if (L.LOG_LEVEL >= L.DEBUG) {
			Log.d(TAG, msg == null ? "<no message>" : msg);
		}

	}

	private void writeVerbose(String TAG, String msg) {
		handleLog(L.VERBOS, TAG, msg);

		if (L.LOG_LEVEL >= L.VERBOS) {
			Log.v(TAG, msg == null ? "<no message>" : msg);
		}

	}

	/**
	 * Handlers get only msg, and the stack trace is appended just for Android Log. tr must be
	 * non-null.
	 */
	private void writeError(String TAG, String msg, Throwable tr) {
		handleLog(L.ERROR, TAG, msg);

		if (L.LOG_LEVEL >= L.ERROR) {
			Log.e(TAG, (msg == null ? "<no message>" : msg) + "\n"
					+ getThrowableString(tr));
		}

	}

	private void writeWarn(String TAG, String msg, Throwable tr) {
		handleLog(L.WARN, TAG, msg);

		if (L.LOG_LEVEL >= L.WARN) {
			Log.w(TAG, (msg == null ? "<no message>" : msg) + "\n"
					+ getThrowableString(tr));
		}

	}

	private void writeInfo(String TAG, String msg, Throwable tr) {
		handleLog(L.INFO, TAG, msg);

		if (L.LOG_LEVEL >= L.INFO) {
			Log.i(TAG, (msg == null ? "<no message>" : msg) + "\n"
					+ getThrowableString(tr));
		}

	}

	private void writeDebug(String TAG, String msg, Throwable tr) {
		handleLog(L.DEBUG, TAG, msg);

		if (L.LOG_LEVEL >= L.DEBUG) {
			Log.d(TAG, (msg == null ? "<no message>" : msg) + "\n"
					+ getThrowableString(tr));
		}

	}

	private void writeVerbose(String TAG, String msg, Throwable tr) {
		handleLog(L.VERBOS, TAG, msg);

		if (L.LOG_LEVEL >= L.VERBOS) {
			Log.v(TAG, (msg == null ? "<no message>" : msg) + "\n"
					+ getThrowableString(tr));
		}

	}

	private void handleLog(int type, String TAG, String msg) {
		// Handlers are called in registration order on the calling thread.
		for (LogHandler handler : handlers) {
			handler.handleLog(type, TAG, msg);
		}
	}

	/**
	 * Frames only, one per line, without the exception message or cause. Three frames give three
	 * lines, each ending in a newline.
	 */
	private String getThrowableString(Throwable tr) {
		StringBuilder trString = new StringBuilder();

		StackTraceElement[] stacks = tr.getStackTrace();
		for (StackTraceElement item : stacks) {
			trString.append(item.toString()).append("\n");
		}

		return trString.toString();
	}

	public static int getLogLevel() {
		return L.LOG_LEVEL;
	}

	/**
	 * Static, so it changes the threshold for every caller at once.
	 */
	public static void setLogLevel(int level) {
		L.LOG_LEVEL = level;
	}

	/**
	 * Adding the same handler twice delivers each message twice, and RemoveHandler drops only the
	 * first occurrence.
	 */
	public static void AddHandler(LogHandler handler) {
		getInstance().handlers.add(handler);
	}

	public static void RemoveHandler(LogHandler handler) {
		getInstance().handlers.remove(handler);
	}

	/**
	 * Send a {@link #ERROR} log message.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String TAG, String msg) {
		// All static entry points delegate to the singleton, so registered handlers apply to every
		// call site.
		getInstance().writeError(TAG, msg);
	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String TAG, String msg) {
		getInstance().writeWarn(TAG, msg);
	}

	/**
	 * Send a {@link #INFO} log message.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String TAG, String msg) {
		getInstance().writeInfo(TAG, msg);
	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String TAG, String msg) {
		getInstance().writeDebug(TAG, msg);
	}

	/**
	 * Send a {@link #VERBOS} log message.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String TAG, String msg) {
		getInstance().writeVerbose(TAG, msg);
	}

	/**
	 * Send a {@link #ERROR} log message and log the exception.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void e(String TAG, String msg, Throwable tr) {
		getInstance().writeError(TAG, msg, tr);
	}

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(String TAG, String msg, Throwable tr) {
		getInstance().writeWarn(TAG, msg, tr);
	}

	/**
	 * Send a {@link #INFO} log message and log the exception.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void i(String TAG, String msg, Throwable tr) {
		getInstance().writeInfo(TAG, msg, tr);
	}

	/**
	 * Send a {@link #DEBUG} log message and log the exception.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void d(String TAG, String msg, Throwable tr) {
		getInstance().writeDebug(TAG, msg, tr);
	}

	/**
	 * Send a {@link #VERBOS} log message and log the exception.
	 * 
	 * @param TAG
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void v(String TAG, String msg, Throwable tr) {
		getInstance().writeVerbose(TAG, msg, tr);
	}

	/**
	 * es, ws, is, ds and vs write the fixed SPLITER line at their own level, under the same
	 * handler and threshold rules.
	 */
	public static void es(String TAG) {
		getInstance().writeError(TAG, SPLITER);
	}

	public static void ws(String TAG) {
		getInstance().writeWarn(TAG, SPLITER);
	}

	public static void is(String TAG) {
		getInstance().writeInfo(TAG, SPLITER);
	}

	public static void ds(String TAG) {
		getInstance().writeDebug(TAG, SPLITER);
	}

	public static void vs(String TAG) {
		getInstance().writeVerbose(TAG, SPLITER);
	}
}
