/*
 * Records every uncaught exception to the log and appends it to crash.log in the app's files
 * directory. It then passes the exception on to the default handler that was installed before
 * init, so the usual crash behaviour still follows. One shared instance is installed by init.
 */
package com.telvitor.grill.app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常处理：记录崩溃信息到文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	public static final String FILE_NAME = "crash.log";

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Without this check, a second init would store this handler as its own default and loop
		// forever when passing a crash on.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(new File(
					mContext.getFilesDir(), FILE_NAME), true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()) + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "writing the crash log failed", e);
		}
		// The previous handler is called after the file is written; a failure while writing is
		// only logged and does not stop it.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
