/*
 * Base for request classes. Its constructor gathers the shared TMSDB and APIManager instances and
 * a Prefs object for the given context, and subclasses use them through the protected fields.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.db.TMSDB;

import org.json.JSONObject;

/**
 * What every request class shares: the context, the database, the API manager and the preferences.
 */
public class BaseRequest {
	protected Context mContext;
	protected TMSDB mDB;
	protected APIManager mApiManager;
	protected Prefs mPrefs;

	public BaseRequest(Context context) {
		mContext = context;
		mDB = TMSDB.getInstance(context);
		mApiManager = APIManager.getInstance(context);
		// The database and API manager come from getInstance, but a new Prefs is made for every
		// request.
		mPrefs = new Prefs(context);
	}

	/** The server's message in an answer; "" without one. */
	protected String parseResponseMsg(JSONObject json) {
		return json == null ? "" : json.optString("msg");
	}
}
