/*
 * Static facade over one lazily created ShitThread. The first getShit or deleteShit call builds
 * the instance, which starts the background thread, and then pushes the stored debug flag and
 * interval into it. Settings made before that first call wait in static fields until init replays
 * them; later settings go straight to the running thread.
 */
package com.renvivex.module.shit;

public class ShitModule {
	private static boolean debug;
	/**
	 * Milliseconds: 30 * 1000 = 30000. This matches ShitThread's default and ends up in
	 * Thread.sleep.
	 */
	private static int interval = 30 * 1000;
	private static ShitModule instance;

	private ShitThread shitThread;

	/**
	 * 设置调试模式
	 */
	public static void setDebug(boolean debug) {
		ShitModule.debug = debug;
		if (instance != null) {
			instance.shitThread.setDebug(debug);
		}
	}

	/**
	 * 设置服务器数据同步时间间隔
	 */
	public static void setInterval(int interval) {
		ShitModule.interval = interval;
		if (instance != null) {
			instance.shitThread.setInterval(interval);
		}
	}

	/**
	 * 快速查询用户数据
	 */
	public static Shit getShit(int shittype, int subjectid) {
		init();
		return instance._getShit(shittype, subjectid);
	}

	/**
	 * 删除快速厕纸数据
	 */
	public static void deleteShit(int shittype, int subjectid) {
		init();
		instance._deleteShit(shittype, subjectid);
	}

	private static void init() {
		if (instance == null) {
			instance = new ShitModule();
			setDebug(debug);
			setInterval(interval);
		}
	}

	private ShitModule() {
		shitThread = new ShitThread();
		shitThread.start();
	}

	private Shit _getShit(int shittype, int subjectid) {
		return shitThread.getShit(shittype, subjectid);
	}

	private void _deleteShit(int shittype, int subjectid) {
		shitThread.deleteShit(shittype, subjectid);
	}
}
