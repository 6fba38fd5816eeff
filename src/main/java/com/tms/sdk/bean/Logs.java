/*
 * Copies the cursor's current row into public fields by column name. The cursor must sit on a row
 * and expose all seven columns, or getColumnIndexOrThrow throws IllegalArgumentException; NULL
 * cells come out as null.
 */
package com.tms.sdk.bean;

import android.database.Cursor;

/**
 * A stored log row: an API log ("A": time, api, param, result) or a private log ("P": time, text).
 */
public class Logs {
	public String logFlag, date, time, api, param, result, privateLog;

	public Logs(Cursor c) {
		logFlag = c.getString(c.getColumnIndexOrThrow("logFlag"));
		date = c.getString(c.getColumnIndexOrThrow("date"));
		time = c.getString(c.getColumnIndexOrThrow("time"));
		api = c.getString(c.getColumnIndexOrThrow("api"));
		param = c.getString(c.getColumnIndexOrThrow("param"));
		result = c.getString(c.getColumnIndexOrThrow("result"));
		privateLog = c.getString(c.getColumnIndexOrThrow("privateLog"));
	}
}
