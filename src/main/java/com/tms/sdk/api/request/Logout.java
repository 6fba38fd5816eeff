/*
 * Logs the customer out through "logout.m". Before calling the server, request clears the local
 * customer id, max_user_msg_id and the whole message database. On result "000", requiredResultProc
 * sets logined_state to "N" and stores the flags the server returns. The Callback overload wraps
 * this and reports mNotiFlag and mMktFlag, which are filled before its wrapper runs.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout 
        extends BaseRequest
{

    private String mNotiFlag;
    private String mMktFlag;

    public interface Callback {
        void response(APIResult result, String notiFlag, String mktFlag);
    }

    public Logout(Context context)
    {
        super(context);
    }
    
    /**
     * 서버 요청 완료후 처리.
     * 
     * @param response
     * @return true
     */
    private boolean requiredResultProc(JSONObject response){
        // logined_state is set before the flags are parsed, so it becomes "N" even when notiFlag
        // or mktFlag is missing from the response.
        DataKeyUtil.setDBKey(mContext, "logined_state", "N");
        try {
            mNotiFlag = response.getString("notiFlag");
            mMktFlag = response.getString("mktFlag");
            DataKeyUtil.setDBKey(mContext, "noti_flag", mNotiFlag);
            DataKeyUtil.setDBKey(mContext, "mkt_flag", mMktFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // public area
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * network 통신 요청..
     * 
     * @param apiCallback
     */
    public void request(final APIManager.APICallback apiCallback)
    {
        try
        {
            // Local cleanup happens before the call and whatever the server answers, so even a
            // failed logout leaves the device with no customer id and no stored messages.
            TMSUtil.setCustId(mContext, "");
            DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
            mDB.deleteAll();
            // The server call carries an empty body.
            mApiManager.call("logout.m", new JSONObject(), new com.tms.sdk.api.APIManager.APICallback()
            {
                @Override
                public void response(String code, JSONObject response)
                {
                    if ("000".equals(code))
                    {
                        requiredResultProc(response);
                    }
                    if (apiCallback != null)
                    {
                        apiCallback.response(code, response);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void request(final Callback callback) {
        // Reset so that a failed call reports "" instead of flags left from an earlier request.
        mNotiFlag = "";
        mMktFlag = "";

        APIManager.APICallback apiCallback = new APIManager.APICallback()
        {
            @Override
            public void response(String code, JSONObject response)
            {
                if (callback != null)
                {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            mNotiFlag,
                            mMktFlag);
                }
                else
                {
                    CLog.w("callback is null");
                }
            }
        };

        request(apiCallback);
    }
}
