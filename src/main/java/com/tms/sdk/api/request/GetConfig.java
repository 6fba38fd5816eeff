/*
 * Fetches the current notification, marketing and private flags by posting a trimmed device
 * payload to the same "deviceCert.m" endpoint that DeviceCert uses. On a "000" reply,
 * requiredResultProc stores the three flags, the app user id and the encryption key. It also keeps
 * the flags in fields that request(Callback) passes to its callback, and request(Callback) clears
 * those fields first, so a failed reply reports empty strings.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve config value for notiFlag and mktFlag
 */
public class GetConfig extends BaseRequest {
	
	/**
	 * These fields are written by requiredResultProc and read in request(Callback)'s callback
	 * after the reply arrives.
	 */
	private String mNotiFlag;
	private String mMktFlag;
	private String mPrivateFlag;

	/**
	 * make GET_CONFIG api request
	 * @param context Application Context
	 */
	public GetConfig(Context context) {
		super(context);
	}
	
	private void requiredResultProc(JSONObject json){
		try {
			// Keys are read in order, so a missing key throws JSONException. Fields assigned
			// before it keep their new values, and everything after it, including appUserId and
			// encKey, is skipped.
			mNotiFlag = json.getString("notiFlag");
			mMktFlag = json.getString("mktFlag");
			mPrivateFlag = json.getString("privateFlag");
			DataKeyUtil.setDBKey(mContext, "noti_flag", mNotiFlag);
			DataKeyUtil.setDBKey(mContext, "mkt_flag", mMktFlag);
			DataKeyUtil.setDBKey(mContext, "private_flag", mPrivateFlag);
			
			TMSUtil.setAppUserId(mContext, json.getString("appUserId"));
			TMSUtil.setEncKey(mContext, json.getString("encKey"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike DeviceCert.getParam, this payload has no userData, deviceUid, pcId, waPcId or advrId.
	 * Any JSONException makes it return null.
	 */
	public JSONObject getParam() {
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("appKey", TMSUtil.getApplicationKey(mContext));
			jsonObject.put("uuid", TMSUtil.getUUID(mContext));
			jsonObject.put("pushToken", TMSUtil.getGCMToken(mContext));
			jsonObject.put("appVer", PhoneState.getAppVersion(mContext));
			jsonObject.put("custId", TMSUtil.getCustId(mContext));
			jsonObject.put("sdkVer", "3.9.34");
			jsonObject.put("os", "A");
			jsonObject.put("osVer", PhoneState.getOsVersion());
			jsonObject.put("device", PhoneState.getDeviceName());
			jsonObject.put("sessCnt", "1");
			jsonObject.put("naCode", PhoneState.getCountry(mContext));
			jsonObject.put("langCode", PhoneState.getLanguage(mContext));
		
			return jsonObject;
		} catch(JSONException e){
			e.printStackTrace();
			return null;
		}
	}
	
	public void request(final APIManager.APICallback apiCallback) {
		try{
			// The caller's callback gets every reply code. An exception thrown by call is only
			// logged, and no callback follows.
			mApiManager.call("deviceCert.m", getParam(), new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					if("000".equals(code)) {
						requiredResultProc(json);
					}
					if(apiCallback != null)	apiCallback.response(code, json);
				}
			});
		} catch(Exception e){
			CLog.i(e.toString());
		}
	}
	
	/**
	 * interface to receive GET_CONFIG API result
	 */
	public interface Callback {
		/**
		 * Call when GET_CONFIG API response comes
		 * @param result API result
		 * @param notiFlag noti flag value
		 * @param mktFlag mkt flag value
		 * @param privateFlag private flag value
		 */
		public void response(APIResult result, String notiFlag, String mktFlag, String privateFlag);
	}
	
	/**
	 * Call GET_CONFIG API to server
	 * @param apiCallback API request result callback
	 */
	public void request(final Callback apiCallback) {
		// Clearing the fields first means a reply other than "000" passes empty strings rather
		// than values left from an earlier call.
		mNotiFlag = "";
		mMktFlag = "";
		mPrivateFlag = "";
		
		request(new APIManager.APICallback() {
			@Override
			public void response(String code, JSONObject json) {
				if(apiCallback == null){
					CLog.w("callback is null");
				}else{
					apiCallback.response(new APIResult(code, parseResponseMsg(json), json), mNotiFlag, mMktFlag, mPrivateFlag);
				}
			}
		});
	}
}
