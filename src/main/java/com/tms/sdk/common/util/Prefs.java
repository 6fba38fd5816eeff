/*
 * Wraps one SharedPreferences file, "pref_tms", opened with MODE_MULTI_PROCESS, behind
 * null-checked typed getters and setters. Getters return a fixed default (false, -1, -1L or "")
 * when the key is null or absent or the read throws, so callers cannot tell a missing key from a
 * stored default. Each put that passes its null checks goes through the Editor made in the
 * constructor and is written with a synchronous commit.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.ITMSConsts;

public class Prefs implements ITMSConsts {

	private SharedPreferences prefs;
	/**
	 * Single Editor reused by every put; each put commits, so no pending change is left between
	 * calls.
	 */
	private SharedPreferences.Editor edit;

	public Prefs(Context context) {
		prefs = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
		edit = prefs.edit();
	}

	public Boolean getBoolean(String key) {
		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return false;
		}

		try {
			// A value stored under key with another type makes SharedPreferences throw
			// ClassCastException, which is caught here and yields false.
			return prefs.getBoolean(key, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getInt(String key) {
		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return -1;
		}

		try {
			return prefs.getInt(key, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public Long getLong(String key) {
		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return -1L;
		}

		try {
			return prefs.getLong(key, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	public String getString(String key) {

		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return "";
		}

		try {
			return prefs.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void putBoolean(String key, boolean value) {

		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return;
		}

		try {
			edit.putBoolean(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The commit runs even if the put threw, writing whatever the editor holds.
		edit.commit();
	}

	public void putInt(String key, int value) {

		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return;
		}

		try {
			edit.putInt(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit.commit();
	}

	public void putLong(String key, long value) {
		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return;
		}

		try {
			edit.putLong(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit.commit();
	}

	public void putString(String key, String value) {
		if (key == null) {
			CLog.e("[Prefs] key cannot be null");
			return;
		}

		// Null values are refused rather than passed on, so putString never removes a key.
		if (value == null) {
			CLog.e("[Prefs] value cannot be null");
			return;
		}

		try {
			edit.putString(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit.commit();
	}

    /**
     * The caller's default applies only to a missing key; a null key or a read error still gives
     * -1.
     */
    public int getInt(String key, int value) {
        if (key == null) {
            CLog.e("[Prefs] key cannot be null");
            return -1;
        }

        try {
            return prefs.getInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
