/*
 * Registers the device with the server through "deviceCert.m" and applies the settings carried in
 * the reply. request first clears the local database when the customer id has changed and makes
 * sure a device token exists. When the Firebase instance-id class is on the classpath, it waits
 * for FCMRequestToken before calling; getParam builds the payload from TMSUtil and PhoneState. On
 * a "000" reply, requiredResultProc stores ids, keys and flags, stops MQTTService for some
 * license, halt or protocol values, resends queued read and click messages, and may start
 * CollectLog. Every reply is passed on to the caller's callback.
 */
package com.tms.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.push.FCMRequestToken;
import com.tms.sdk.push.mqtt.MQTTService;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceCert API request and response handling
 */
public class DeviceCert extends BaseRequest {

	/**
	 * make Device Cert api request to initialize
	 * @param context Application Context 
	 */
	public DeviceCert(Context context) {
		super(context);
	}
	
	/**
	 * Runs only on "000" replies. getString throws JSONException for a missing key, and the catch
	 * then returns false and skips every later step. "license" and "sdkHalt" are optional keys.
	 */
	@SuppressLint("DefaultLocale")
	private boolean requiredResultProc(JSONObject json){
		try {
			TMSUtil.setAppUserId(mContext, json.getString("appUserId"));
			TMSUtil.setEncKey(mContext, json.getString("encKey"));
		
			if(json.has("license")) {
				TMSUtil.setLicenseFlag(mContext, json.getString("license"));
				// A license flag of "E" or "P" stops the MQTT service, as does an sdkHalt of "Y"
				// below.
				if("E".equals(TMSUtil.getLicenseFlag(mContext)) || "P".equals(TMSUtil.getLicenseFlag(mContext))) {
					//stop service
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}
			if(json.has("sdkHalt")) { 
				TMSUtil.setSDKLockFlag(mContext, json.getString("sdkHalt"));
				if("Y".equals(TMSUtil.getSDKLockFlag(mContext)) ) {
					//stop service
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}		
		
			
			DataKeyUtil.setDBKey(mContext, "api_log_flag", json.getString("collectApiLogFlag"));
			DataKeyUtil.setDBKey(mContext, "private_log_flag", json.getString("collectPrivateLogFlag"));
			// Recording the current customer id here stops the new-user check in request from
			// clearing the database on the next call.
			if(!StringUtil.isEmpty(TMSUtil.getCustId(mContext))){
				DataKeyUtil.setDBKey(mContext, "logined_cust_id", TMSUtil.getCustId(mContext));
			}
			
			String notiFlag = json.getString("notiFlag");
			String mktFlag = json.getString("mktFlag");
			
			DataKeyUtil.setDBKey(mContext, "noti_flag", notiFlag);
			DataKeyUtil.setDBKey(mContext, "mkt_flag", mktFlag);
			
			// resend read message log
			JSONArray msgArray = TMSUtil.getReadMsgBatchListToPrefs(mContext);
			// Queued read messages are resent by broadcasting to ReadMsgResendScheduler with the
			// DeviceCert start action.
			if(msgArray != null && msgArray.length() > 0){
				Intent intent = new Intent(mContext, ReadMsgResendScheduler.class);
				intent.setAction("ACTION_RESEND_START_FROM_DEVICECERT");
		        mContext.sendBroadcast(intent);
			}

			JSONArray clickArray = TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list");
			if(clickArray.length() > 0){
				new ClickMsg(mContext).request(clickArray, new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						if ("000".equals(code)) {
							// the sent clicks leave click_list only on success, so failed clicks
							// are sent again on the next successful DeviceCert.
							TMSUtil.removeReadMsgBatchList(mContext, "click_list", clickArray);
						}
					}					
				});
			} else{
				CLog.i("clickArray is null");
			}
			
			// Private-protocol settings are handled only when the MQTT flag is "Y". A privateFlag
			// of "Y" reconciles the protocol, and any other value stops the service.
			if("Y".equals(TMSUtil.getMQTTFlag(mContext))){ 
				String privateFlag = json.getString("privateFlag");
				DataKeyUtil.setDBKey(mContext, "private_flag", privateFlag);
				
				if("Y".equals(privateFlag)){
					String privateProtocol = json.getString("privateProtocol");
					String serverURl = "";
					try {
						URI url = new URI(TMSUtil.getMQTTServerUrl(mContext));
						// "T" maps to "tcp" and "S" to "ssl", and the result is compared with the
						// scheme of the stored MQTT server URL. A match only stores the protocol.
						// A mismatch stores it and stops the service; any other letter leaves the
						// string empty, which never matches, so it takes the same path.
						if("T".equals(privateProtocol)){
							serverURl= privateProtocol+"cp";
							serverURl = serverURl.toLowerCase();
						}
						else if("S".equals(privateProtocol)) {
							serverURl = privateProtocol+"sl";
							serverURl = serverURl.toLowerCase();
						}
						
						if(serverURl.equals(url.getScheme()))
							DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
						else{
							DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
							mContext.stopService(new Intent(mContext, MQTTService.class));
						}
					}catch (NullPointerException e) {
						DataKeyUtil.setDBKey(mContext, "private_protocol", privateProtocol);
					}
				} else {
					try{
						mContext.stopService(new Intent(mContext, MQTTService.class));
					}catch(Exception e){ }
				}
			}
			
			// Log collection is skipped only when both log flags just stored are "N".
			boolean isLogNo = "N".equals(DataKeyUtil.getDBKey(mContext, "api_log_flag")) && "N".equals(DataKeyUtil.getDBKey(mContext, "private_log_flag"));
			if(!isLogNo){
				setCollectLog();
			}
			
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * collect log request
	 */
	private void setCollectLog(){
		// Collection runs unless "oneday_log" is "N". It becomes "N" here when isDateAfter returns
		// true; an exception from isDateAfter leaves the flag unchanged.
		String yesterday = DataKeyUtil.getDBKey(mContext, "yesterday");
		String nowDate = DateUtil.getNowDateMo();
		boolean authorizeCollectLog = false;
		try{
			authorizeCollectLog = DateUtil.isDateAfter(yesterday, nowDate);
		}catch(Exception e){
			
		}
		
		if(authorizeCollectLog){
			DataKeyUtil.setDBKey(mContext, "oneday_log", "N");
		}
		
		if(!"N".equals(DataKeyUtil.getDBKey(mContext, "oneday_log"))){
		
			// On the first run there is no stored start date, so today is stored and used as the
			// start.
			if(yesterday.equals("")){
				yesterday = DateUtil.getNowDateMo();
				DataKeyUtil.setDBKey(mContext, "yesterday", yesterday);
			}
			new CollectLog(mContext).request(yesterday, null);
		}
	}
	
	/**
	 * make DEVICE_CERT api request params
	 * @param userData User JSONObject data
	 * @return request params 
	 */
	@SuppressWarnings("deprecation")
	public JSONObject getParam(JSONObject userData) {
		// userData is added only when it is non-null. Any JSONException makes the method return
		// null.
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
			if(userData != null) jsonObject.put("userData", userData);
			jsonObject.put("deviceUid", TMSUtil.getDeviceId(mContext));
			jsonObject.put("pcId", TMSUtil.getPcId(mContext));
			// A waPcId of 50 or more characters is sent as an empty string.
			if(TMSUtil.getWapcId(mContext).length() >= 50){
				jsonObject.put("waPcId", "");
			} else {
				jsonObject.put("waPcId", TMSUtil.getWapcId(mContext));
			}
			
			// advrId is sent as an empty string when no Google advertising id is available.
			if(StringUtil.isEmpty(TMSUtil.getGoogleID(mContext))){
				jsonObject.put("advrId", "");
			} else {
				jsonObject.put("advrId", TMSUtil.getGoogleID(mContext));
			}
			
			return jsonObject;
		} catch(JSONException e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Check FirebaseInstanceId Api in the project
	 * 
	 * @return boolean hasFirebaseInstanceId
	 */
	public boolean hasFirebaseInstanceIdApi(){
		// Reflection probe: a missing class throws ClassNotFoundException, which the catch turns
		// into false, and request then takes the path without FCM.
		try{ 
			Class.forName("com.google.firebase.iid.FirebaseInstanceId");
			return true;
		}catch(Exception e){
			CLog.i("com.google.firebase.iid doesn't exist");
			return false;
		}
	}
	/**
	 * make DeviceCert request to receive DeviceCert api callback
	 * @param userData User JSONObject data
	 * @param apiCallback api request result callback
	 */
	public void request(final JSONObject userData, final APIManager.APICallback apiCallback) {
		if(TMSUtil.isLauncherBadgeEnabled(mContext) && TMSUtil.isLauncherBadgeAutoClearEnabled(mContext)){
			TMS.getInstance(mContext).clearLauncherBadgeValue(false);
		}
		
		// new user check
		if(!TMSUtil.getCustId(mContext).equals(DataKeyUtil.getDBKey(mContext, "logined_cust_id"))){
			CLog.i("DeviceCert:new user");
			mDB.deleteAll();
			DataKeyUtil.setDBKey(mContext, "logined_cust_id", TMSUtil.getCustId(mContext));
		}
		
		// The result only chooses the log text; both outcomes continue to the request.
		boolean isCreateToken = PhoneState.createDeviceToken(mContext);
		String tag = isCreateToken? "Created":"Exists";
		CLog.i("Device Cert request get UUID : "+tag);
		
		//[ FCM ]
		if(hasFirebaseInstanceIdApi()){
			FCMRequestToken fcmRequestToken = new FCMRequestToken(mContext, TMSUtil.getGCMProjectId(mContext), new FCMRequestToken.Callback() {
				
				@Override
				public void callback(boolean isSuccess, String result) {
					// This callback ignores isSuccess and result, so "deviceCert.m" is called even
					// if the token fetch failed.
					try {
						mApiManager.call("deviceCert.m", getParam(userData), new APIManager.APICallback() {
							@Override
							public void response(String code, JSONObject json) {
								if("000".equals(code)) {
									// The status is set before requiredResultProc, so it stays set
									// even when processing the reply fails.
									TMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
									requiredResultProc(json);
								}
								if(apiCallback!= null)	apiCallback.response(code, json);
							}
						});
					} catch(Exception e){
						CLog.i(e.toString());
					}
				}
			});
			fcmRequestToken.execute();
		}else{
			try {
				mApiManager.call("deviceCert.m", getParam(userData), new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
						if("000".equals(code)) {
							TMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
							requiredResultProc(json);
						}
						if(apiCallback!= null)	apiCallback.response(code, json);
					}
				});
			} catch(Exception e){
				CLog.i(e.toString());
			}
		}
	}
	
	/**
	 * make DeviceCert request to receive DeviceCert api callback
	 * {@link #request(JSONObject, APIManager.APICallback)}
	 * @param apiCallback api request result callback
	 */
	public void request(APIManager.APICallback apiCallback) {
		// A null userData leaves the "userData" key out of the payload.
		request(null, apiCallback);
	}
	
	/**
	 * interface to receive DeviceCert API result
	 */
	public interface Callback {
		/**
		 * Call when Device Cert API response comes
		 * @param result API result
		 */
		public void response(APIResult result);
	}
	
	/**
	 * Wraps the raw code and JSON into an APIResult with the parsed message. A null callback only
	 * logs a warning.
	 */
	public void request(final JSONObject userData, final Callback apiCallback) {
		request(userData, new APIManager.APICallback() {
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

	/**
	 * make DeviceCert request to receive DeviceCert api callback
	 * <br>{@link #request(JSONObject, Callback)}
	 * @param apiCallback api request result callback
	 */
	public void request(Callback apiCallback) {
		request(null, apiCallback);
	}

	/**
	 * make DEVICE_CERT api request params
	 */
	public JSONObject getParam() {
		return getParam(null);
	}
}
