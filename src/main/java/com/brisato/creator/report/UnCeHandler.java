/*
 * Acts as an uncaught exception handler that records the crash through ReportManager and then ends
 * the process. uncaughtException asks handleException to record the error. Only when that declines
 * and a previous default handler exists is the error passed on to that handler. In every other
 * case a new thread waits one second and kills the process.
 */
package com.brisato.creator.report;

import android.app.Application;
import android.os.Process;
import android.util.Log;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "UnCeHandler";
	public Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的异常处理器
	// 程序的Application对象
	public Application myApplication;

	public UnCeHandler(Application myApplication) {
		this.myApplication = myApplication;
		// Captures whichever handler is the default at construction time; declined errors are
		// later sent there.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	}

	/**
	 * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法 thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// 如果自己处理了异常，则不会弹出错误对话框，否则需要系统进行处理
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
			return;
		} else {
			// Sleep一会后结束程序
			new Thread() {
				@Override
				public void run() {
					try {
						// If the sleep is interrupted, the error is only logged and the kill still
						// follows.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e(TAG, "error : ", e);
					}
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			}.start();
		}
	}

	/**
	 * 自定义错误处理,收集错误信息.
	 * 
	 * @param e
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(final Throwable e) {
		if (e == null) {
			return false;
		}
		ReportManager.getInstance().creatorAppPlayerEnd();
		ReportManager.getInstance().collectException(e);
		e.printStackTrace();
		return true;
	}

}
