/*
 * Sends a sessionErrorTest.m call with no parameters through the shared APIManager and passes the
 * returned code and JSON to the caller's callback, if one was given.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.APIManager;

import org.json.JSONObject;

/**
 * 세션유지기능 테스트를 위한 API 요청.
 */
public class SessionErrorTest extends BaseRequest {
  /**
   * Constructor
   *
   * @param context
   */
  public SessionErrorTest(Context context) {
    super(context);
  }

  /**
   *
   * API명: sessionErrorTest.m <br/>
   * @param apiCallback
   */
  public void request(final APIManager.APICallback apiCallback) {

    try {
      APIManager.APICallback callback = new APIManager.APICallback() {

        public void response(String code, JSONObject json) {
          requiredResultProc(json);
          if(apiCallback != null) {
            apiCallback.response(code, json);
          }
        }
      };
      // An empty JSONObject is sent because the call takes no inputs. requiredResultProc runs for
      // every response code and only returns true.
      mApiManager.call("sessionErrorTest.m", new JSONObject(), callback);
    }
    catch (Exception e) { e.printStackTrace(); }
  }

  private boolean requiredResultProc(JSONObject json) {
    return true;
  }
}
