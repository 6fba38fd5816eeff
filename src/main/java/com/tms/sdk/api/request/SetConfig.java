package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;

import org.json.JSONObject;

/**
 * 단말기의 설정 정보를 변경하거나 설정 정보확인 시 사용한다.
 */
public class SetConfig extends BaseRequest {
	public interface Callback {
		/**
		 * API응답
		 * @param result 응답결과
		 * @param notiFlag 푸시수신동의값
		 * @param mktFlag 마케팅수신동의값
		 */
		public void response(APIResult result, String notiFlag, String mktFlag);
	}

	/**
	 * Set only by requiredResultProc after a "000" response. Read by the Callback variant of
	 * request.
	 */
	private String mNotiFlag;
	private String mMktFlag;

	/**
	 * Constructor
	 * @param context
	 */
	public SetConfig(Context context) {
		super(context);
	}

	/**
	 * 푸시/마케팅 수신동의 플래그 세팅. null값일 경우 Y
	 *
	 * @param notiFlag Y:푸시수신동의, N: 푸시수신 미동의
	 * @param mktFlag 마케팅수신동의 Y:수신동의, N: 수신 미동의
	 */
  public JSONObject getParam(String notiFlag, String mktFlag) {
		try {
			JSONObject param = new JSONObject();

			// Null or empty flags default to "Y".
			if(TextUtils.isEmpty(notiFlag)) {
				notiFlag = "Y";
			}
			if(TextUtils.isEmpty(mktFlag)) {
				mktFlag = "Y";
			}

			param.put("notiFlag", notiFlag);
			param.put("mktFlag", mktFlag);
			param.put("loginState", DataKeyUtil.getDBKey(mContext, "logined_state"));

			return param;
		} catch(Exception e) { e.printStackTrace(); }
		return null;
	}

  /**
   * API명: setConfig.m <br/>
   * @param notiAgree 푸시수신동의 여부
   * @param mktAgree 마케팅수신동의 여부
   * @param callback
   */
	public void request(boolean notiAgree, boolean mktAgree, APIManager.APICallback callback) {
		// Booleans always map to Y or N, so the "Y" default in getParam never applies on this
		// path.
		String notiflag = (notiAgree) ? "Y" : "N" ;
		String mktflag = (mktAgree) ? "Y" : "N" ;
		request(notiflag, mktflag, callback);
	}

	/**
	 * Reads both flags from the response and stores them in the DB. A missing key throws, and the
	 * method returns false with the earlier fields possibly already set.
	 */
	boolean requiredResultProc(JSONObject json) {
		try {
			mNotiFlag = json.getString("notiFlag");
			mMktFlag = json.getString("mktFlag");

			DataKeyUtil.setDBKey(mContext, "noti_flag", mNotiFlag);
			DataKeyUtil.setDBKey(mContext, "mkt_flag", mMktFlag);

			return true;
		}
		catch(Exception e) { e.printStackTrace(); return false; }
	}
	
	/**
	 * API명: setConfig.m <br/>
	 * @param notiAgree 푸시수신동의 여부
	 * @param mktAgree 마케팅수신동의 여부
	 * @param callback
	 */
	public void request(boolean notiAgree, boolean mktAgree, Callback callback) {
		String notiflag = (notiAgree) ? "Y" : "N" ;
		String mktflag = (mktAgree) ? "Y" : "N" ;
		request(notiflag, mktflag, callback);
	}

	/**
	 * 세팅값 요청
	 * @param notiFlag
	 * @param mktFlag
	 * @param apiCallback
	 */
	
	public void request(final String notiFlag, final String mktFlag, final Callback apiCallback) {

		// Reset so that a failed or unparsable response reports "" instead of flags from an
		// earlier call.
		mNotiFlag="";
		mMktFlag = "";
		
		APIManager.APICallback callback = new APIManager.APICallback() {

			public void response(String code, JSONObject json) {
				if(apiCallback == null) { CLog.w("callback is null"); return; }
				APIResult result = new APIResult(code, parseResponseMsg(json), json);
				// The inner callback runs requiredResultProc before this one, so on "000" these
				// hold the flags from this response.
				apiCallback.response(result, mNotiFlag, mMktFlag);
			}
		};

		request(notiFlag, mktFlag, callback);
	}

	/**
	 * 설정값 변경 요청 (setConfig.m)
	 * @param notiFlag
	 * @param mktFlag
	 * @param apiCallback
	 */
	public void request(final String notiFlag, final String mktFlag, APIManager.APICallback apiCallback) {

		try {
			APIManager.APICallback callback = new APIManager.APICallback() {
				public void response(String code, JSONObject json) {
					//응답 성공
					if("000".equals(code) == true) {
						// The flags are stored only on "000".
						requiredResultProc(json);
					}
					if(apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			};
			mApiManager.call("setConfig.m", getParam(notiFlag, mktFlag), callback);
		} catch(Exception e) { e.printStackTrace(); }
	}
}
