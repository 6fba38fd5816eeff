/*
 * Holds the logging switch and tag in static fields, so setDebugMode and setDebugName change them
 * for every later call in the process.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.util.Log;

/**
 * SDK log: lines go to logcat under the debug tag while debug mode is on; errors always do.
 */
public class CLog {
	private static boolean debugMode = false;
	private static String tag = "TMS";

	public static void setDebugMode(Context context, boolean debug) {
		debugMode = debug;
	}

	public static void setDebugName(Context context, String name) {
		tag = name;
	}

	public static void d(String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		if (debugMode) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (debugMode) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (debugMode) Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
