package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.common.util.CLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CLICK_MSG request API
 */
public class ClickMsg extends BaseRequest {

	/**
	 * make ClickMsg request to get callback
	 * @param context Application Context
	 */
	public ClickMsg(Context context) {
		super(context);
	}
	
	/**
	 * make ClickMsg api request params
	 * @param msgArray click message data list
	 * @return request params
	 */
	public JSONObject getParam(JSONArray msgArray) {
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("clicks", msgArray);
		
			return jsonObject;
		} catch(Exception e){
			e.printStackTrace();
			// On failure this returns null, and request passes that null on to the call as its
			// params.
			return null;
		}
	}
	
	/**
	 * Call to send API to server
	 * @param msgArray ClickMsg data list
	 * @param apiCallback api request result callback
	 */
	public void request(JSONArray msgArray, APIManager.APICallback apiCallback) {
		try{
			mApiManager.call("clickMsg.m", getParam(msgArray), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					// Only code "000" counts as success. requiredResultProc runs before the
					// caller's callback.
					if("000".equals(code)) {
						requiredResultProc(json);
					}
					// The caller's callback is invoked for every response code, failures included.
					if(apiCallback != null)	apiCallback.response(code, json);
				}
			});
		}catch(Exception e){
			// Exceptions thrown while issuing the call are only printed, and no callback is
			// invoked.
			e.printStackTrace();
		}
	}
	
	private boolean requiredResultProc(JSONObject json) {
		// nothing to do.
		return true;
	}

	/**
	 * interface to receive CLICK_MSG API result
	 */
	public interface Callback{
		/**
		 * Call when CLICK_MSG API response comes
		 * @param result API result 
		 */
		public void response(APIResult result);
	}
	
	/**
	 * Adapter that wraps code and json into an APIResult. A null callback is only logged; the
	 * request is still sent.
	 */
	public void request(JSONArray msgArray, final Callback apiCallback) {
		request(msgArray, new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
				if(apiCallback == null){
					CLog.w("callback is null");
				}else{
					apiCallback.response(new APIResult(code, parseResponseMsg(json), json));
				}
			}
		});
	}
}
