/*
 * Installs itself as the default uncaught-exception handler. It posts each crash's stack trace,
 * together with the login user, as a form to a log server, then hands the crash to the handler
 * that was installed before. init must run before any crash so that the context and the previous
 * handler are set.
 */
package com.solsarel.aj.utils;

import android.content.Context;
import android.util.Log;

import com.solsarel.aj.util.GlobalStatic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 未捕获异常处理：把崩溃堆栈上报到日志服务器（和网页页签上报页面错误的方式一样），
 * 再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashUp";
	private static final String URL = "http://dev.crashlog.example/hyapp/crash/save/log";
	/** 等待上报完成的最长时间（毫秒） */
	private static final long REPORT_WAIT = 5000L;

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
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init twice does not store this handler as its own predecessor, which would make
		// uncaughtException call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		final String message = writer.toString();
		// 崩溃可能发生在主线程，网络请求放到另一个线程里做，并等它做完
		Thread reporter = new Thread(new Runnable() {
			@Override
			public void run() {
				postInfoToServer(message);
			}
		});
		// Android forbids network calls on the main thread, so the post runs on its own thread;
		// join waits at most REPORT_WAIT before moving on.
		reporter.start();
		try {
			reporter.join(REPORT_WAIT);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and still passes the crash on.
			Thread.currentThread().interrupt();
		}
		// Without a previous handler, the crash ends here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void postInfoToServer(String msg) {
		String userName = GlobalStatic.getLoginUser(mContext);
		Log.i(TAG, "gh:" + userName);
		// The connect and read timeouts each use REPORT_WAIT, the same limit the join uses.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(REPORT_WAIT, TimeUnit.MILLISECONDS)
				.readTimeout(REPORT_WAIT, TimeUnit.MILLISECONDS)
				.build();
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("ygbm", userName);
		formBuilder.add("os", "android");
		formBuilder.add("platform", "hyaj");
		formBuilder.add("message", msg);
		Request request = new Request.Builder().url(URL).post(formBuilder.build()).build();
		try {
			Response response = okHttpClient.newCall(request).execute();
			Log.i(TAG, "CrashUponResponse:" + response.toString());
			response.close();
		} catch (Exception e) {
			Log.i(TAG, "CrashUpFailure: " + e.getMessage());
		}
	}
}
