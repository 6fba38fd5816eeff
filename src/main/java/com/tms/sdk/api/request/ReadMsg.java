package com.tms.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메시지 확인신호 API.
 */
public class ReadMsg extends BaseRequest {
	public interface Callback {
		/**
		 * 수신확인 응답
		 * @param result 응답결과
		 */
		public void response(APIResult result);
	}

	/**
	 * Constructor
	 * @param context
	 */
	public ReadMsg(Context context) {
		super(context);
	}

	/**
	 * Does nothing unless ReadMsgResendScheduler is declared as a receiver; failed reads are then
	 * not retried. With resendCheck true the entries are already stored, so only the scheduler
	 * broadcast is sent.
	 */
	private void sendReadEventToBatch(JSONArray reads, boolean resendCheck) {
		if (TMSUtil.isDeclaredBroadcastReceiver(mContext, ReadMsgResendScheduler.class)) {
			//재전송이 아닐때만 등록 (이미 있는것은 다시 등록되지않도록)
			if(!resendCheck) {
				//배치에 readMsg 피킹신호 추가
				TMSUtil.addReadMsgBatchListToPrefs(mContext, reads);
			}
			// The START action makes the scheduler arm its alarm while the retry count is below
			// the maximum.
			Intent intent = new Intent(mContext, ReadMsgResendScheduler.class);
			intent.setAction(ReadMsgResendScheduler.ACTION_RESEND_START_FROM_READMSG);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Msg 객체로부터 JSONArray 생성 (JSON Parameter 생성)
	 * @param msg
	 * @return
	 */
	public JSONArray getJsonArrayFromMsg(Msg msg) {
		// Returns null for a null msg or empty id. request(JSONArray) then sends nothing.
		if(msg == null) { CLog.w("msg is null"); return null; }
		if(TextUtils.isEmpty(msg.msgId)) { CLog.w("msgid is empty"); return null; }
		JSONArray reads = new JSONArray();
		reads.put(TMSUtil.getReadParam(msg.msgId));
		return reads;
	}

	/**
	 * MsgId 스트링이 JSONArray 내장된 Array Parameter생성.
	 * @param msgId : null일 경우 처리하지않고 null리턴.
	 * @return
	 */
	public JSONArray getJsonArrayFromMsgId(String msgId) {
		if(TextUtils.isEmpty(msgId)) { CLog.w("msgid is empty"); return null; }
		JSONArray reads = new JSONArray();
		reads.put(TMSUtil.getReadParam(msgId));
		return reads;
	}

	/**
	 * MsgId List 로부터 JSONArray 생성 (JSON Parameter 생성)
	 * @param msgIdList
	 * @return
	 */
	public JSONArray getJsonArrayFromMsgIdList(List<String> msgIdList) {
		if(msgIdList == null) { CLog.w("msgIdList is null"); return null; }
		JSONArray result = new JSONArray();

		// Null or empty ids are skipped. An empty or all-empty list yields an empty array rather
		// than null, and that array is still sent.
		for (int i = 0; i < msgIdList.size(); i++) {
			if(TextUtils.isEmpty(msgIdList.get(i)) != true) {
				result.put(TMSUtil.getReadParam(msgIdList.get(i)));
			}
		}

		return result;
	}

	/**
	 * Msg List 로부터 JSONArray 생성 (JSON Parameter 생성)
	 * @param msgList
	 * @return
	 */
	public JSONArray getJsonArrayFromMsgList(List<Msg> msgList) {
		if(msgList == null) { CLog.w("msgList is null"); return null; }
		JSONArray result = new JSONArray();

		// Null entries are skipped; msgId itself is not checked here.
		for (int i = 0; i < msgList.size(); i++) {
			if(msgList.get(i) != null) {
				result.put(TMSUtil.getReadParam(msgList.get(i).msgId));
			}
		}

		return result;
	}

	/**
	 * 수신파라미터 JSONObject 생성
	 * @param reads
	 * @return
	 */
	public JSONObject getParamFromJsonArray(JSONArray reads) {
		// Wraps as {"reads": [...]}. Null only for null input.
		if(reads == null) { CLog.w("reads is null"); return null; }

		try {
			JSONObject param = new JSONObject();
			param.put("reads", reads);
			return param;
		}
		catch(Exception e) { e.printStackTrace(); }

		return null;
	}

  /**
   * 수신 확인신호
   *
   * @param msgId
   * @param callback
   */
	public void request(String msgId, APIManager.APICallback callback) {
		JSONArray reads = getJsonArrayFromMsgId(msgId);
		request(reads, callback);
	}

  /**
   * API명: readMsg.m <br/>
   * @param msg
   * @param callback
   */
  public void request(Msg msg, APIManager.APICallback callback) {
    JSONArray reads = getJsonArrayFromMsg(msg);
    request(reads, callback);
  }

  /**
   * API명: readMsg.m <br/>
   * @param msgList
   * @param callback
   */
  public void request(ArrayList<Msg> msgList, APIManager.APICallback callback) {
    JSONArray reads = getJsonArrayFromMsgList(msgList);
    request(reads, callback);
  }

	/**
	 * 수신 확인신호
	 *  @param msgIdList
	 *  @param callback
	 */
	public void request(List<String> msgIdList, APIManager.APICallback callback) {
		JSONArray reads = getJsonArrayFromMsgIdList(msgIdList);
		request(reads, callback);
	}


  /**
   * 배치에 의한 resend 처리용
   */
  protected void requestResend(final JSONArray reads, final APIManager.APICallback apiCallback){
    // Used by the scheduler. Unlike request(JSONArray, ...), it passes resendCheck=true on failure
    // so the stored batch is not appended again.
    try {
      APIManager.APICallback callback = new APIManager.APICallback() {
        @Override
        public void response(String code, JSONObject json) {
          //응답 성공
          if ("000".equals(code)) {

            // The DB instance is fetched here before the loop uses it.
            mDB = TMSDB.getInstance(mContext);
            for (int i = 0; i < reads.length(); i++) {
              // Each entry must carry "msgId". A failing entry is logged and the rest are still
              // updated.
              try {
                //DB 수신 갱신하기.
                mDB.updateReadMsgWhereMsgId(reads.getJSONObject(i).getString("msgId"));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            requiredResultProc(json);

            //수신신호전송 성공 시 Batch 에 읽음여부 Clear
            TMSUtil.removeReadMsgBatchList(mContext, "read_list", reads);
            // The reset lets the next failure start a full new round of retries.
            mPrefs.putInt(ReadMsgResendScheduler.PREF_READMSG_RESEND_COUNT, 0);

          } else {
            //배치에 이미 등록되어 있으므로 재등록 없이 재전송만 요청.
            sendReadEventToBatch(reads, true);
          }

          // The caller's callback runs for every code, after DB and batch handling.
          if (apiCallback != null) {
            apiCallback.response(code, json);
          }
        }
      };
      mApiManager.call("readMsg.m", getParamFromJsonArray(reads), callback);
    }
    catch (Exception e) { e.printStackTrace(); }
  }

	/**
	 * 수신 확인신호
	 * @param reads
	 * @param apiCallback
	 */
	public void request(final JSONArray reads, final APIManager.APICallback apiCallback) {
		// A null array, from an empty id or null list, sends nothing, and the callback is never
		// called.
		if(reads == null){
			CLog.w("reads parameter is null");
			return;
		}

		try {
      APIManager.APICallback callback = new APIManager.APICallback() {

				// On failure, the entries are first stored in the batch list, then the scheduler
				// is triggered.
				public void response(String code, JSONObject json) {
					//응답 성공
					if("000".equals(code) == true) {

						for (int i = 0; i < reads.length(); i++) {
							try {
								//DB 수신 갱신하기.
								mDB.updateReadMsgWhereMsgId(reads.getJSONObject(i).getString("msgId"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						requiredResultProc(json);

						//수신신호전송 성공 시 Batch 에 읽음여부 Clear
						TMSUtil.removeReadMsgBatchList(mContext, "read_list", reads);
						mPrefs.putInt(ReadMsgResendScheduler.PREF_READMSG_RESEND_COUNT, 0);

					} else {
						//Resend
						sendReadEventToBatch(reads, false);
					}

					if(apiCallback != null) {
						apiCallback.response(code, json);
					}
				}
			};
			mApiManager.call("readMsg.m", getParamFromJsonArray(reads), callback);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	private boolean requiredResultProc(JSONObject json) {
		return true;
	}


	/**
	 * 수신 확인신호
	 *
	 * @param msgId
	 * @param callback
	 */
	public void request(String msgId, Callback callback) {
		JSONArray reads = getJsonArrayFromMsgId(msgId);
		request(reads, callback);
	}

	/**
	 * API명: readMsg.m <br/>
	 * @param msg
	 * @param callback
	 */
	public void request(Msg msg, Callback callback) {
		JSONArray reads = getJsonArrayFromMsg(msg);
		request(reads, callback);
	}

	/**
	 * API명: readMsg.m <br/>
	 * @param msgList
	 * @param callback
	 */
	public void request(ArrayList<Msg> msgList, Callback callback) {
		JSONArray reads = getJsonArrayFromMsgList(msgList);
		request(reads, callback);
	}

	/**
	 * 수신 확인신호
	 *  @param msgIdList
	 *  @param callback
	 */
	public void request(List<String> msgIdList, Callback callback) {
		JSONArray reads = getJsonArrayFromMsgIdList(msgIdList);
		request(reads, callback);
	}

	/**
	 * 수신 확인신호
	 * @param reads
	 * @param apiCallback
	 */
	public void request(final JSONArray reads, final Callback apiCallback) {
		// A null callback still sends the request and runs the DB and batch handling. Only the
		// result delivery is skipped.
		APIManager.APICallback callback = new APIManager.APICallback() {

			public void response(String code, JSONObject json) {
				if(apiCallback == null) { CLog.w("callback is null"); return; }
				APIResult result = new APIResult(code, parseResponseMsg(json), json);
				apiCallback.response(result);
			}
		};
		request(reads, callback);
	}
}
