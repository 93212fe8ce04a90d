/*
 * A lazily created process-wide handler that, once init installs it, logs each uncaught exception
 * with its thread name. It then passes the exception to the default handler that was set before,
 * so normal crash handling still runs.
 */
package com.cr.hxkj.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕捉：记录崩溃信息后交给原来的处理器
 */
public class CrashCaughtHandler implements Thread.UncaughtExceptionHandler {

	private static CrashCaughtHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashCaughtHandler getInstance() {
		if (instance == null) {
			instance = new CrashCaughtHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Skipping when already installed stops a second init from saving this handler as its own
		// predecessor, which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashCaughtHandler", "程序异常退出：" + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
