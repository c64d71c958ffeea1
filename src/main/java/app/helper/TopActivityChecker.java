/*
 * Answers questions about the foreground task by asking the activity manager for up to ten running
 * tasks and looking only at the first one. Each check compares an activity class name with that
 * task's top or base activity, and every failure, such as an empty list or a missing service, is
 * logged and turned into false.
 */
package app.helper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import java.util.List;

import app.util3.LogHelper;

public class TopActivityChecker {
	private static final String TAG = TopActivityChecker.class.getSimpleName();
	private static TopActivityChecker instance;

	
    public static synchronized TopActivityChecker getInstance() {
        if (instance == null) {
        	instance = new TopActivityChecker();
        }
        return instance;
    }

	public boolean isLastActivity(Context context, String activityName) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only index 0 is read; the other entries requested are ignored.
			List<RunningTaskInfo> rt = activityManager.getRunningTasks(10);
			LogHelper.logVerbose(TAG,"last activity in stack = " + rt.get(0).topActivity.getClassName());
			// True only when the task holds exactly one activity and it is the named one, i.e.
			// closing it empties the task.
			if (rt.get(0).numActivities == 1
					&& rt.get(0).topActivity.getClassName().equals(activityName)) {
				LogHelper.logVerbose(TAG,"this is last activity in the stack");
				return true;
			} else {
				LogHelper.logVerbose(TAG,"this is not last activity in the stack");
			}
		} catch (Exception e) {
			LogHelper.logInfo(TAG, "Exception", e);
		}
		return false;
	}

	public boolean isBaseActivity(Context context, String activityName) {

		try {
			LogHelper.logVerbose(TAG,"activityName: " + activityName);
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> rt = activityManager.getRunningTasks(10);
			// Compares against the task's root activity, whatever is currently on top of it.
			if (rt.get(0).baseActivity.getClassName().equals(activityName)) {
				return true;
			}
		} catch (Exception e) {
			LogHelper.logInfo(TAG, "Exception", e);
		}
		return false;
	}

	public boolean isTopActivityRunning(Context context, String activityName) {
		try {
			LogHelper.logVerbose(TAG,"activityName: " + activityName);
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> rt = activityManager.getRunningTasks(10);
			// Needs the named activity on top and at most two running activities in the task;
			// three or more gives false.
			if(rt.get(0).topActivity.getClassName().equals(activityName) && rt.get(0).numRunning <= 2){
				return true;
			}
		} catch (Exception e) {
			LogHelper.logInfo(TAG, "Exception", e);
		}
		return false;
	}
}
