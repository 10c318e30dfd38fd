/*
 * Asks the system ActivityManager for running services, with no cap on how many are returned, and
 * reports whether any of them has exactly the given class name. The comparison is exact and
 * case-sensitive, so it needs the fully qualified class name.
 */
package com.calrolin.gentedelfud.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

/**
 * Service helpers.
 */
public class ServiceTools {

	/**
	 * True when a service of the given class name is running in this app.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(serviceClassName))
				return true;
		}
		return false;
	}
}
