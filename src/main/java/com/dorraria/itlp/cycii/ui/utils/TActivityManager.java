/*
 * Static helpers. One asks the system ActivityManager for running tasks and returns the first
 * entry, or null when the list is null or empty. The others keep a process-wide counter that
 * callers raise on main activity creation and lower on destruction.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TActivityManager {

	// ///////////////////////////////////////////////////////////////////////////
	public static ActivityManager.RunningTaskInfo topRunningTask(Context aContext) {

		ActivityManager mActivityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only entry 0 is used, and the limit of 3 just bounds how many tasks come back.
		List<ActivityManager.RunningTaskInfo> mRunTaskList = mActivityManager.getRunningTasks(3);
		if ((mRunTaskList != null) && (mRunTaskList.size() > 0)) {
			return mRunTaskList.get(0);
		} else {
			return null;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Number of main activity instances currently created
	static private int FMainActivityCreateCount = 0;

	public static void mainActivityCreate() {
		FMainActivityCreateCount++;
	}

	public static void mainActivityDestroy() {
		// There is no floor at zero, so a destroy without a matching create drives the count
		// negative.
		FMainActivityCreateCount--;
	}

	public static int mainActivityCreateCount() {
		return FMainActivityCreateCount;
	}

}
