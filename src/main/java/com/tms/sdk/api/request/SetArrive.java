/*
 * Reports that a single message arrived by posting setArrive.m with an "arrives" array holding one
 * entry built from the msgId. request builds the array, wraps it in the parameter object and
 * passes the response code and JSON to the optional callback.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메세지 도착 신호 API.
 */
public class SetArrive extends BaseRequest {

  /**
   * Constructor
   * @param context
   */
  public SetArrive(Context context) {
    super(context);
  }

  /**
   * MsgId 스트링이 JSONArray 내장된 Array Parameter생성.
   * @param msgId : null일 경우 처리하지않고 null리턴.
   * @return
   */
  public JSONArray getJsonArrayFromMsgId(String msgId) {
    if(TextUtils.isEmpty(msgId)) { CLog.w("msgid is empty"); return null; }
    JSONArray reads = new JSONArray();
    // Entries come from TMSUtil.getReadParam, the same builder ReadMsg uses for its reads, so
    // arrive and read entries have the same shape.
    reads.put(TMSUtil.getReadParam(msgId));
    return reads;
  }

  /**
   * Arrive 파라미터 JSONObject 생성
   * @param arrives
   * @return
   */
  public JSONObject getParamFromJsonArray(JSONArray arrives) {
    if(arrives == null) { CLog.w("arrives is null"); return null; }

    try {
      JSONObject param = new JSONObject();
      param.put("arrives", arrives);
      return param;
    }
    catch(Exception e) { e.printStackTrace(); }

    return null;
  }


  /**
   * API명: setArrive.m <br/>
   * @param msgId
   * @param apiCallback
   */
  public void request(String msgId, final APIManager.APICallback apiCallback) {
    try {
      // An empty or null msgId gives null here; getParamFromJsonArray then returns null, and that
      // null is passed to mApiManager.call as the parameter.
      JSONArray arrives = getJsonArrayFromMsgId(msgId);
      APIManager.APICallback callback = new APIManager.APICallback() {

        public void response(String code, JSONObject json) {
          //응답 성공
          if("000".equals(code) == true) {
            requiredResultProc(json);
          }

          if(apiCallback != null) {
            apiCallback.response(code, json);
          }
        }
      };

      mApiManager.call("setArrive.m", getParamFromJsonArray(arrives), callback);
    }
    catch(Exception e) { CLog.e(e.getMessage()); }
  }

  private boolean requiredResultProc(JSONObject json) {
    return true;
  }

}
