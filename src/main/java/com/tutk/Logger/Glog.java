/*
 * Static pass-through to android.util.Log; tag and message go through unchanged, so filtering by
 * tag works as it does with Log itself.
 */
package com.tutk.Logger;

import android.util.Log;

/**
 * Log front of the camera layer: debug, info and error lines go to android.util.Log under the
 * caller's tag.
 */
public class Glog {

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void I(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}
}
