/*
 * Reads and writes strings in one private SharedPreferences file; TMSUtil builds all its stored
 * settings on these two calls.
 */
package com.tms.sdk.common.util;

import android.content.Context;

/**
 * The SDK's key-value store (file "tms_data_key"). A missing key reads as "".
 */
public class DataKeyUtil {
	private static final String FILE_NAME = "tms_data_key";

	public static String getDBKey(Context context, String key) {
		String value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
		return value == null ? "" : value;
	}

	public static void setDBKey(Context context, String key, String value) {
		// commit writes synchronously, so a read right after it returns the new value.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
