/*
 * Reads two things the push code keeps outside itself: the text saved under log_text in the
 * private pushlog preferences, and string meta-data from this app's own manifest entry. Neither
 * helper throws for missing data; they fall back to an empty string or null.
 */
package com.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers of the Baidu push path: the log kept between runs and the keys the manifest holds as
 * meta-data.
 */
public class Utils {

	/** The push log of the previous runs, read once the push path starts. */
	public static String logStringCache = "";

	/**
	 * Empty string when nothing has been saved yet.
	 */
	public static String getLogText(Context context) {
		return context.getSharedPreferences("pushlog", Context.MODE_PRIVATE).getString("log_text", "");
	}

	/** The manifest meta-data value under metaKey, or null when there is none. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
