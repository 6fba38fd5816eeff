/*
 * Sends one TMS API call per call(). It reads the stored server URL, app user id and network
 * settings through TMSUtil, then posts a JSON body on the shared Volley queue. Every outcome
 * passes through respond, including the no-URL case. respond first writes an API log row to TMSDB
 * when logging is on, then passes the code and answer to the caller's callback, so those two steps
 * always run in that order.
 */
package com.tms.sdk.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request to the TMS server (server URL + API name) through the application's Volley queue.
 * The body is {"id": app user id, "d": params}; the answer is {"code", "msg", payload fields}, handed to the
 * callback whole. "902" stands for no answer, "904" for no server URL, "104" for an answer without a code.
 */
public class APIManager {
	public interface APICallback {
		void response(String code, JSONObject json);
	}

	/**
	 * The single instance; it is replaced whenever a caller's application context differs from the
	 * one it holds.
	 */
	private static APIManager instance;
	private final Context mContext;

	private APIManager(Context context) {
		// Holding the application context rather than the one passed in keeps the singleton from
		// holding on to an Activity.
		mContext = context.getApplicationContext();
	}

	/** One manager per application context. */
	public static synchronized APIManager getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new APIManager(context);
		}
		return instance;
	}

	public void call(final String apiName, final JSONObject params, final APICallback callback) throws JSONException {
		String serverUrl = TMSUtil.getServerUrl(mContext);
		// An empty stored URL ends the call before any body is built or request queued; the
		// callback still runs, with code "904" and a null answer.
		if (serverUrl.isEmpty()) {
			respond(apiName, params, callback, "904", null);
			return;
		}
		JSONObject body = new JSONObject();
		body.put("id", TMSUtil.getAppUserId(mContext));
		// A null params is sent as an empty object, so "d" is always present.
		body.put("d", params == null ? new JSONObject() : params);
		// Exactly one slash joins the parts: a server URL "base" or "base/" with API "login" both
		// give "base/login".
		String url = (serverUrl.endsWith("/") ? serverUrl : serverUrl + "/") + apiName;
		CLog.i("API " + url + " " + body);
		JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The callback gets the whole answer, and the code "104" only when the answer has
				// no "code" field.
				respond(apiName, params, callback, response.optString("code", "104"), response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CLog.e(apiName + ": " + getVolleyErrorMessage(error));
				// Any Volley failure, whether a timeout or an HTTP error status, reaches the
				// callback as "902" with no answer object.
				respond(apiName, params, callback, "902", null);
			}
		});
		// The timeout in milliseconds, the retry count and the backoff multiplier come from stored
		// settings, with ITMSConsts defaults when unset.
		request.setRetryPolicy(new DefaultRetryPolicy(TMSUtil.getNetworkTimeout(mContext), TMSUtil.getNetworkRetryCount(mContext),
				TMSUtil.getNetworkBackoffMultiplier(mContext)));
		// With caching off, every call reaches the server.
		request.setShouldCache(false);
		QueueManager.getInstance().getRequestQueueForApplication().add(request);
	}

	/** Keeps an API log when the server asked for them (api_log_flag "Y"), then answers the callback. */
	private void respond(String apiName, JSONObject params, APICallback callback, String code, JSONObject json) {
		if ("Y".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag"))) {
			String now = DateUtil.getNowDate();
			// The yyyyMMddHHmmss stamp is split into its first eight characters (day) and its last
			// six (time of day). params goes through String.valueOf, so a null params is logged as
			// "null".
			TMSDB.getInstance(mContext).insertLog("A", now.substring(0, 8), now.substring(8), apiName, String.valueOf(params), code, null);
		}
		// The callback is optional; without one, only the log row is kept.
		if (callback != null) {
			callback.response(code, json);
		}
	}

	public String getVolleyErrorMessage(VolleyError error) {
		if (error == null) return "";
		// An HTTP status takes precedence over the exception text, e.g. "HTTP 500"; otherwise the
		// result is the error's class name, plus its message when there is one.
		if (error.networkResponse != null) return "HTTP " + error.networkResponse.statusCode;
		return error.getClass().getSimpleName() + (error.getMessage() == null ? "" : ": " + error.getMessage());
	}
}
