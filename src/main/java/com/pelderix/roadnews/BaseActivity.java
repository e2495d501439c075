/*
 * Base activity that tracks whether the whole app, not one screen, is in the foreground, and
 * reports the changes through a static KPIUtil shared by all subclasses. onCreate builds that
 * KPIUtil only while it is still null. When the app has left the foreground, onStop clears
 * isActive and sends the background reports. The next onResume of any subclass sees the cleared
 * flag and sends the foreground launch report.
 */
package com.pelderix.roadnews;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pelderix.roadnews.util.KPIUtil;

import java.util.List;

public class BaseActivity extends FragmentActivity{
	public static String TAG = "BaseActivity";
	public  static boolean isActive = true;
	public static KPIUtil kpiUtil;
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!isAppOnForeground()){
			isActive = false;
			kpiUtil.sendRPV();
			kpiUtil.sendActionKPI();
			kpiUtil.sendLaunchKPI("0003");
			Log.e(TAG, "-------------background");

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!isActive){
			isActive = true;
			kpiUtil.sendLaunchKPI("0002");
			Log.e(TAG, "-------------foreground");
		}
	}
	public boolean isAppOnForeground() {
		boolean onForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Returns a list of application processes that are running on the
		// device

		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		if (appProcesses == null)
		{
			return onForeground;
		}

		// Only this app's process entry counts, and only at foreground importance. A null process
		// list from the system counts as background.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				onForeground = true;
				break;
			}
		}
		return onForeground;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(kpiUtil == null){
			kpiUtil = new KPIUtil(getApplicationContext());
		}
		super.onCreate(savedInstanceState);
	}

}
