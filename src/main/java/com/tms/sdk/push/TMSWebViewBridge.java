/*
 * Lets page JavaScript in a WebView ask whether links should be replaced, which is always answered
 * yes, and report a rich-message link click. A click becomes a JSON record stamped with the day
 * from DateUtil. The record is appended to the "click_list" queue in preferences, then a read
 * report for the message and a click report carrying the whole queue are sent.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.ClickMsg;
import com.tms.sdk.api.request.ReadMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMSWebViewBridge implements ITMSConsts
{
	private final Context mContext;

	public TMSWebViewBridge(Context context)
	{
		this.mContext = context;
	}

	@JavascriptInterface
	public boolean isReplaceLink()
	{
		CLog.i("call isReplaceLink");
		// No check is made, so callers always get true.
		return true;
	}

	@JavascriptInterface
	public void addRichClick(String msgId, String linkSeq, String linkUrl, String msgPushType)
	{
		CLog.i("call onRichClick");

		// 클릭 정보 생성.
		JSONObject mReadParam = new JSONObject();
		try
		{
			mReadParam.put("msgId", msgId);
			mReadParam.put("linkSeq", linkSeq);
			mReadParam.put("linkUrl", linkUrl);
			mReadParam.put("msgPushType", msgPushType);
			mReadParam.put("workday", DateUtil.getNowDate());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		CLog.d(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s", msgId, linkSeq, linkUrl, msgPushType));

		// 클릭 정보 저장 : key-네트워크 송신 실패시 사용
		TMSUtil.addReadMsgBatchListToPrefs(mContext, "click_list", mReadParam);
		CLog.d("clickList:" + TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list"));

		// 읽은 정보 전송
		JSONArray mReadParams = new JSONArray();
		// The read report holds only this message, built by TMSUtil.getReadParam, and its callback
		// ignores the result, so a failed read report is not sent again here.
		mReadParams.put(TMSUtil.getReadParam(msgId));

		new ReadMsg(mContext).request(mReadParams, new APIManager.APICallback()
		{
			@Override
			public void response(String resultCode, JSONObject responseJSON)
			{
			}
		});

		// 클릭 정보 전송
		final JSONArray clicks = TMSUtil.getReadMsgBatchListToPrefs(mContext, "click_list");
		// clicks is read back after the append, so the request carries this click plus any clicks
		// queued earlier that were never cleared.
		new ClickMsg(mContext).request(clicks, new APIManager.APICallback()
		{
			@Override
			public void response(String resultCode, JSONObject responseJSON)
			{
				// Only result code "000" takes the sent clicks off the queue. Any other code keeps
				// every queued click for the next call.
				if ("000".equals(resultCode))
				{
					// 성공시 clickList 클리어
					TMSUtil.removeReadMsgBatchList(mContext, "click_list", clicks);
				}
			}
		});
	}
}
