/*
 * Logs a customer in through "login.m" and keeps local login state in step with the server.
 * request first records the new cust_id and wipes the local message database when that id differs
 * from the last logged-in one. On result "000", requiredResultProc marks the user as logged in and
 * stores the notiFlag and mktFlag values the server returns. The Callback overloads reuse that
 * path and report mNotiFlag and mMktFlag. Those fields are filled by requiredResultProc before the
 * wrapping callback runs, so they are state shared between one request and its response.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Login
        extends BaseRequest
{
    
    /**
     * Flags from the most recent successful response; the Callback overloads reset them to ""
     * before each request.
     */
    private String mNotiFlag;
    private String mMktFlag;

    public interface Callback {
        void response(APIResult result, String notiFlag, String mktFlag);
    }
    
    public Login(Context context)
    {
        super(context);
    }
    
    /**
     * login시 후처리.
     * 
     * @param response
     */
    private boolean requiredResultProc(JSONObject response)
    {
        // double check custID
        if (!StringUtil.isEmpty(TMSUtil.getCustId(mContext)))
        {
            // Uses the id read back through TMSUtil rather than the request argument, so nothing
            // is recorded as logged in while that id is empty.
            DataKeyUtil.setDBKey(mContext, "logined_cust_id", TMSUtil.getCustId(mContext));
            DataKeyUtil.setDBKey(mContext, "logined_state", "Y");
        }
        
        try
        {
            // Both flags are read before either is stored. If mktFlag is missing, mNotiFlag is
            // already updated in memory but neither value reaches DataKeyUtil.
            mNotiFlag = response.getString("notiFlag");
            mMktFlag = response.getString("mktFlag");
            DataKeyUtil.setDBKey(mContext, "noti_flag", mNotiFlag);
            DataKeyUtil.setDBKey(mContext, "mkt_flag", mMktFlag);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return true;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // public area
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * JSONObject getparam
     * 
     * @param custId
     * @param userData
     * @return JSONObject
     */
    public JSONObject getParam(String custId, JSONObject userData)
    {
        try
        {
            JSONObject param = new JSONObject();
            // custId is always present; userData is added only when non-null, so request(custId,
            // apiCallback) sends just the id.
            param.put("custId", custId);
            
            if (userData != null) {
                param.put("userData", userData);
            }
            
            return param;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public void request(String custId, final APIManager.APICallback apiCallback)
    {
        request(custId, null, apiCallback);
    }
    
    /**
     * network 통신 요청..
     * 
     * @param custId
     * @param userData
     * @param apiCallback
     */
    public void request(String custId, final JSONObject userData, final APIManager.APICallback apiCallback)
    {
        try
        {
            // cust_id is written before the server answers, so it changes even when the login then
            // fails.
            DataKeyUtil.setDBKey(mContext, "cust_id", custId);

            String cust = DataKeyUtil.getDBKey(mContext, "logined_cust_id");
            // A customer other than the last logged-in one starts with an empty local message
            // store and max_user_msg_id reset to "-1". A null custId throws here at the latest;
            // the catch swallows the exception and apiCallback is never called.
            if (!custId.equals(cust)) {
                CLog.i("Login:new user");
                // truncate
                mDB.deleteAll();
                DataKeyUtil.setDBKey(mContext, "max_user_msg_id", "-1");
            }
        
            mApiManager.call("login.m", getParam(custId, userData), new com.tms.sdk.api.APIManager.APICallback()
            {
                @Override
                public void response(String code, JSONObject response)
                {
                    // requiredResultProc runs before apiCallback so that the Callback wrapper
                    // below reads the flags from this response.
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
    
    public void request(String custId, final Callback callback) {
        request(custId, null, callback);
    }

    public void request(String custId, final JSONObject userData, final Callback callback) {
        // An empty or null custId returns before any request is made, and callback is never
        // invoked.
        if (TextUtils.isEmpty(custId)) {
            CLog.w("custId is empty");
            return;
        }

        // Clearing the flags first makes a failed login, or a response without flags, report ""
        // instead of values left over from an earlier call.
        mNotiFlag = "";
        mMktFlag = "";

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    // The result wraps the raw code, the message extracted by the inherited
                    // parseResponseMsg, and the full response.
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            mNotiFlag,
                            mMktFlag);
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        request(custId, userData, apiCallback);
    }
}
