/*
 * Requests an FCM token on a background thread for one or more sender IDs and reports the outcome
 * to a Callback. doInBackground joins the sender IDs with commas and asks FirebaseInstanceId for a
 * token. It stores a usable token under registration_id and returns a Result holding a success
 * flag and either the token or an error message. onPostExecute then passes that Result to the
 * callback.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;

import java.util.ArrayList;
import java.util.List;

public class FCMRequestToken extends AsyncTask<String, FCMRequestToken.Result, FCMRequestToken.Result> {
	
	public static class Result {
		private boolean isSuccess;
		private String message;
		
		public String getMessage() {
			return message;
		}
		public boolean isSuccess() {
			return isSuccess;
		}		
		public void setMessage(String message) {
			this.message = message;
		}
		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
	}	
	
	public interface Callback {
		public void callback(boolean isSuccess, String message);
	}
	
	private List<String> fcmSenderIdList;
	private Callback callback;
	private Context context;

	public FCMRequestToken(Context context, String senderId, Callback callback) {
		this.context = context;
		this.fcmSenderIdList = new ArrayList<>();
		this.fcmSenderIdList.add(senderId);
		this.callback = callback;
	}

	public FCMRequestToken(Context context, List<String> senderIdList, Callback callback) {
		this.context = context;
		// The list is kept by reference, so caller changes made before execution affect the
		// request; a null list fails with "senderId is empty".
		this.fcmSenderIdList = senderIdList;
		this.callback = callback;
	}

	@Override
	protected Result doInBackground(String... params) {
		Result result = new Result();
		if(fcmSenderIdList == null) {
			result.setSuccess(false);
			result.setMessage("senderId is empty");
			return result;
		}

		// Sender IDs are joined with commas for a single token request
		StringBuilder sb = new StringBuilder();
		// A comma goes after every entry but the last, so ["111", "222"] becomes "111,222".
		for(int i=0; i<fcmSenderIdList.size(); i++) {
			sb.append(fcmSenderIdList.get(i));
			if(i != fcmSenderIdList.size()-1) {
				sb.append(",");
			}
		}

		String senderId = sb.toString();
        // An empty list joins to an empty string and is rejected here before any network call.
        if (TextUtils.isEmpty(senderId)) {
            result.setSuccess(false);
            result.setMessage("senderId is empty");
            return result;
        }
        
		String token = null;
		String message = "success";
		try {
			token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
		} catch (Exception e) {
			// The fixed text covers exceptions whose string form is empty, so the callback still
			// gets a failure reason.
			if (TextUtils.isEmpty(e.toString())) {
				message = "FirebaseInstanceId getToken error";
			} else {
				message = e.toString();
			}
		}

		CLog.i("[FCMRequestToken] senderId : " + fcmSenderIdList.toString() + " token : " + token + " message : " + message);

		if (TextUtils.isEmpty(token)) {
			result.setSuccess(false);
			result.setMessage(message);
		} else if (token.equals("SERVICE_NOT_AVAILABLE")) {
			result.setSuccess(false);
			result.setMessage(token);
		} else {
			result.setSuccess(true);
			result.setMessage(token);
			DataKeyUtil.setDBKey(context, "registration_id", token);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(callback != null) {
			// AsyncTask runs this on the main thread; without a callback the result is simply
			// discarded.
			callback.callback(result.isSuccess(), result.getMessage());
		}	
	}
}
