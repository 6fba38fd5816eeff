/*
 * Fetches a sign key and its password from the server through the "getSignKey.m" call and stores
 * them locally under "ssl_sign_key" and "ssl_sign_pass". Both request overloads build an
 * appKey/pUrl body with getParam and send it through the inherited mApiManager. They run
 * requiredResultProc only when the result code is "000". Every code and response is then forwarded
 * unchanged to the caller's callback, so the caller sees failures as well as successes.
 */
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignKey
        extends BaseRequest
{


    public GetSignKey(final Context context)
    {
        super(context);
    }
    
    /**
     * getSignKey시 후처리.
     * 
     * @param response
     */
    private boolean requiredResultProc(JSONObject response){
        try {
            // Each key is written right after its own getString, so a response with signKey but no
            // signPw stores the key, leaves the stored password as it was, and ends in the catch
            // below.
            DataKeyUtil.setDBKey(mContext, "ssl_sign_key", 
                response.getString("signKey"));
            DataKeyUtil.setDBKey(mContext, "ssl_sign_pass", 
                response.getString("signPw"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true even when parsing failed; neither request overload looks at the returned
        // value.
        return true;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // public area
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * JSONObject getparam
     * 
     * @return JSONObject
     */
    public JSONObject getParam()
    {
        try
        {
            // The body carries the application key and the MQTT server URL from TMSUtil. Any
            // exception yields null instead, and that null is passed straight to mApiManager.call.
            JSONObject param = new JSONObject();
            param.put("appKey", TMSUtil.getApplicationKey(mContext));
            param.put("pUrl", TMSUtil.getMQTTServerUrl(mContext));
            return param;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * network 통신 요청..
     * 
     * @param apiCallback
     */
    public void request(final APIManager.APICallback apiCallback)
    {
        try
        {
            // Storage runs before the caller's callback, so by the time apiCallback sees "000" the
            // key and password can already be read back through DataKeyUtil.
            mApiManager.call("getSignKey.m", getParam(), new com.tms.sdk.api.APIManager.APICallback()
            {
                @Override
                public void response(String code, JSONObject response)
                {
                    if ("000".equals(code))
                    {
                        requiredResultProc(response);
                    }
                    // Non-"000" codes skip storage but still reach the caller; with a null
                    // apiCallback a successful key is stored and nothing else happens.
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
    
    /**
     * network 통신 요청..
     * 
     * @param str
     * @param apiCallback
     */
    public void request(String str, final APIManager.APICallback apiCallback)
    {
        try
        {
            // Same flow as the no-argument request, except that the body comes from getParam(str).
            mApiManager.call("getSignKey.m", getParam(str), new com.tms.sdk.api.APIManager.APICallback()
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

    
    /**
     * JSONObject getparam
     * 
     * @return JSONObject
     */
    public JSONObject getParam(String str)
    {
        try
        {
            // Builds the same appKey and pUrl body as getParam().
            JSONObject param = new JSONObject();
            param.put("appKey", TMSUtil.getApplicationKey(mContext));
            param.put("pUrl", TMSUtil.getMQTTServerUrl(mContext));
            return param;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


}
