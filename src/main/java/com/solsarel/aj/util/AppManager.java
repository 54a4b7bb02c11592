/*
 * Keeps a process-wide stack of activities in one lazily created instance: addActivity pushes an
 * activity, and finishActivity removes and finishes one.
 */
package com.solsarel.aj.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开着的 Activity（创建时加入，销毁时移出）。
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 移出并结束（如果还没结束）指定的 Activity。
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Skips finish when the activity is already finishing, such as during its own
			// teardown; removing an activity that is not in the stack changes nothing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
