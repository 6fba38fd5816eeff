/*
 * Synchronises the local message store with the server through "newMsg.m", one page at a time, and
 * then hands results to the caller. request records its parameters in the p fields. On result
 * "000", requiredResultProc saves each unexpired message and its group, then calls request again
 * for the next page as long as pages come back full. isComplete is the shared flag that holds back
 * the caller's callback until the last page or an error; at that point expired messages and empty
 * groups are removed, a badge requery broadcast is sent and the callback fires once. The Callback
 * overloads always sync from page 1 across all groups, then answer with a list read from the local
 * store through TMS.
 */
package com.tms.sdk.api.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.view.Badge;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsg 
    extends BaseRequest
{
    
    /**
     * Serves both as the "all groups" value sent in requests and as the group given to H and L
     * messages that are updated rather than inserted.
     */
    public static final String SELECT_ALL_MSG_GRP_CD = "-1";
    public static final int DEFAULT_MSG_PER_PAGE = 20;

    public interface Callback {
        void response(APIResult result, ArrayList<Msg> msgs);
    }
    
    // 다음 데이터를 가져오기 위한 attr
    private String pType;
    /**
     * Parameters of the page in flight. requiredResultProc uses them to ask for the next page with
     * the same type, id and group and only the page number raised, while pApiCallback carries the
     * caller's callback across pages.
     */
    private String pReqUserMsgId;
    private String pMsgGrpCode;
    private String pPageNum;
    private String pPageSize;
    private APIManager.APICallback pApiCallback;
    
    /**
     * Stays false while pages are still to come. It is set true on an empty page, a short page, a
     * non-"000" code or a failed parse.
     */
    private boolean isComplete;
    
    public NewMsg(Context context)
    {
        super(context);
    }
    
    /**
     * A last id of "-1" gives type "P" and any other id gives "N"; a null id throws at the equals
     * call.
     */
    private String getType(String maxUserMsgId) {
        String type = "";
        if (maxUserMsgId.equals("-1")) {
            type = "P";
        } else {
            type = "N";
        }
        
        return type;
    }
    /**
     * newMsg시 후처리.
     * 
     * @param response
     */
    private boolean requiredResultProc(JSONObject response)
    {
        try 
        {
            HashMap<String, Msg> locationMsgList = new HashMap<String, Msg>();
            
            String maxUserMsgId = response.getString("maxUserMsgId");
            // Stored before any message is parsed, so the new id is kept even if a later message
            // in this page fails.
            DataKeyUtil.setDBKey(mContext, "max_user_msg_id", maxUserMsgId);
            
            JSONArray msgList = response.getJSONArray("msgs");
            int msgListSize = msgList.length();
            CLog.i("msgListSize=" + msgListSize);

            // An empty page ends the sync at once, skipping the group updates and the paging
            // check.
            if (msgListSize < 1) {
                isComplete = true;
                return true;
            }
            
            for (int i = 0; i < msgListSize; i++)
            {
                Msg msg = new Msg(msgList.getJSONObject(i));
                
                // Both values lose their last six digits before comparing; for example
                // 12345678901234 / 1000000 = 12345678, so a message whose expireDate differs from
                // now only in those digits still counts as unexpired. Expired messages are skipped
                // but still count toward msgListSize.
                if (Long.parseLong(msg.expireDate) / 1000000 >= Long.parseLong(DateUtil.getNowDate()) / 1000000) {
                    // For a userMsgId already stored, the row is updated in place; H and L
                    // messages are first moved to the all-groups code.
                    if (mDB.isDuplicateMsgForNewMsg(msg.userMsgId)) {
                        if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
                            msg.msgGrpCd = SELECT_ALL_MSG_GRP_CD;
                        }
                        mDB.updateMsg(msg);
                    } else {
                        // A new message that arrives without delYn is stored as not deleted.
                        if (StringUtil.isEmpty(msg.delYn)) {
                            msg.delYn = "N";
                        }

                        if ("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
                            String addScript = TMSUtil.getAddScript(mContext);
                            if (!StringUtil.isEmpty(addScript)) {
                                msg.msgText += addScript;
                            }
                            // Each new H or L message gets its own group code below every existing
                            // one, capped so that codes start at -1 at most. A smallest code of 5
                            // is clamped to 0 and gives "-1"; a smallest code of -3 gives "-4".
                            int minMsgGrpCd = mDB.selectMinMsgCode();

                            if (minMsgGrpCd > 0) {
                                minMsgGrpCd = 0;
                            }
                            msg.msgGrpCd = String.valueOf(minMsgGrpCd - 1);
                            mDB.insertMsgGrp(msg);
                        }

                        // The group row is inserted before the message for H and L messages; other
                        // types go straight to insertMsg.
                        mDB.insertMsg(msg);
                    }

                    // Keeps one message per group for this page. A later message replaces the kept
                    // one only when its regDate is not earlier and its userMsgId is strictly
                    // larger: regDate 100 id 7 followed by regDate 100 id 9 keeps id 9, while a
                    // following regDate 90 id 12 leaves id 9 in place.
                    if (!locationMsgList.containsKey(msg.msgGrpCd)) {
                        locationMsgList.put(msg.msgGrpCd, msg);
                    } else {
                        if (locationMsgList.containsKey(msg.msgGrpCd)) {
                            if (Long.parseLong(locationMsgList.get(msg.msgGrpCd).regDate) <= Long.parseLong(msg.regDate)) {
                                if (Long.parseLong(locationMsgList.get(msg.msgGrpCd).userMsgId) < Long.parseLong(msg.userMsgId)) {
                                    locationMsgList.put(msg.msgGrpCd, msg);
                                }
                            }
                        }
                    }

                }
            }

            // Each group seen on this page has its recent-message entry updated if the group
            // exists, and is created otherwise.
            for (String key : locationMsgList.keySet()) {
                Msg locationMsg = locationMsgList.get(key);
                if (mDB.selectMsgGrp(key) != null) {
                    mDB.updateRecentMsgGrp(locationMsg);
                } else {
                    mDB.insertMsgGrp(locationMsg);
                }
            }

            try {
                // 모든 메시지를 다 받았는지 체크.
                int msgPageSize = Integer.parseInt(pPageSize);
                // A full page means more may follow: with a page size of 20, a page of 20 messages
                // fetches page 2, while a page of 7 ends the sync. The nested request resets
                // isComplete to false, so this page's response handler does not call the caller;
                // the last page's handler does.
                if (msgListSize >= msgPageSize) {
                    // 다음 가져오기. page만 1 증가.
                    request(pType, pReqUserMsgId, pMsgGrpCode, "" + (Integer.parseInt(pPageNum) + 1), pPageSize, pApiCallback);
                } else {
                    isComplete = true;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            
        } catch (Exception e)
        {
            // Any parse failure marks the sync complete so that the caller still gets its
            // callback, carrying this page's code and response.
            e.printStackTrace();
            isComplete = true;
            return false;
        }
        
        return true;
    }
    
     
    ///////////////////////////////////////////////////////////////////////
    // public area
    ///////////////////////////////////////////////////////////////////////
    
    /**
     * JSONObject getparam
     * 
     * @param type
     * @param maxUserMsgId
     * @param msgGrpCode
     * @param pageNum
     * @param pageSize
     * @return JSONObject
     */
    public JSONObject getParam(String type, String maxUserMsgId, String msgGrpCode, String pageNum, String pageSize)
    {
        try
        {
            // All values are sent as strings, with page and row nested under pageInfo; a
            // JSONException yields null.
            JSONObject param = new JSONObject();
            param.put("type", type);
            param.put("reqUserMsgId", maxUserMsgId);
            param.put("msgGrpCd", msgGrpCode);

            JSONObject pageInfo = new JSONObject();
            pageInfo.put("page", pageNum);
            pageInfo.put("row", pageSize);
            param.put("pageInfo", pageInfo);
            
            return param;
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * network 통신 요청.. 1페이지씩 가져옴.
     * 
     * @param apiCallback
     */
    public void request(final APIManager.APICallback apiCallback)
    {
        // Syncs all groups starting from page 1, with DEFAULT_MSG_PER_PAGE messages per page.
        request(SELECT_ALL_MSG_GRP_CD, 1, DEFAULT_MSG_PER_PAGE, apiCallback);
    }

    public void request(String msgGrpCode, final APIManager.APICallback apiCallback) {
        request(msgGrpCode, 1, DEFAULT_MSG_PER_PAGE, apiCallback);
    }

    public void request(String msgGrpCode, final int pageNum, final int pageSize, final APIManager.APICallback apiCallback) {
        // The starting id is read from the local store only on a fresh request. Later pages reuse
        // it through pReqUserMsgId rather than reading it again after their own inserts.
        String maxUserMsgId = mDB.selectLastUserMsgId();
        request(
                getType(maxUserMsgId),
                maxUserMsgId,
                msgGrpCode,
                String.valueOf(pageNum),
                String.valueOf(pageSize),
                apiCallback);
    }

    /**
     * network 통신 요청.. 
     * 
     * @param type
     * @param maxUserMsgId
     * @param msgGrpCode
     * @param pageNum
     * @param pageSize
     * @param apiCallback
     */
    public void request(String type, String maxUserMsgId, String msgGrpCode, String pageNum, String pageSize, final APIManager.APICallback apiCallback)
    {
        // These fields hold the state of the current sync, so two syncs started on the same
        // instance overwrite each other's paging state.
        isComplete = false;

        pType = type;
        pReqUserMsgId = maxUserMsgId;
        pMsgGrpCode = msgGrpCode;
        pPageNum = pageNum;
        pPageSize = pageSize;
        pApiCallback = apiCallback;

        try
        {

            mApiManager.call("newMsg.m", getParam(type, maxUserMsgId, msgGrpCode, pageNum, pageSize), new com.tms.sdk.api.APIManager.APICallback()
            {
                @Override
                public void response(String code, JSONObject response)
                {
                    if ("000".equals(code))
                    {
                        requiredResultProc(response);
                    } else {
                        isComplete = true;
                    }

                    // Cleanup, the badge broadcast and the caller's callback run only once
                    // isComplete is set, and only when a callback was given. With a null
                    // apiCallback none of them happen.
                    if(apiCallback != null && isComplete) {
                        mDB.deleteExpireMsg();
                        mDB.deleteEmptyMsgGrp();
                        // 모든 처리를 끝내고 badge update해야함.
                        mContext.sendBroadcast(new Intent(mContext, Badge.class).setAction("com.pms.sdk.requery"));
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

    public void request(final Callback callback)
    {
        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    // The list is read from the local store after cleanup, not taken from the
                    // response, so it also includes messages saved by earlier syncs.
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findAllMsgs());
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        request(apiCallback);
    }

    public void request(final boolean isRead, final Callback callback) {
        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    // Same full sync as above; the read flag only filters the local read.
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsByReadYN(isRead));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        request(apiCallback);
    }

    public void request(final String msgGrpCode, final Callback callback) {
        // An empty or null group code returns without a request, and callback is never called.
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        }

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsByMsgGrpCode(msgGrpCode));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        // The sync still covers all groups; msgGrpCode only filters the local read.
        request(apiCallback);
    }

    public void request(final boolean isRead, final String msgGrpCode, final Callback callback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        }

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsByReadYNWithMsgGrpCode(isRead, msgGrpCode));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        request(apiCallback);
    }

    public void request(final int pageNum, final int pageSize, final Callback callback) {
        // pageNum must be at least 1 and pageSize at least 0. Otherwise no request is made and
        // callback is not called, while a pageSize of 0 is accepted.
        if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        } else if (pageSize < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsPerPage(pageNum, pageSize));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        // pageNum and pageSize only shape the local read; the server sync always starts at page 1
        // with DEFAULT_MSG_PER_PAGE.
        request(apiCallback);
    }

    public void request(final boolean isRead, final int pageNum, final int pageSize, final Callback callback) {
        if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        } else if (pageSize < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsByReadYNPerPage(isRead, pageNum, pageSize));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        // Same full sync; the read flag and paging apply only to the local read.
        request(apiCallback);
    }

    public void request(final String msgGrpCode, final int pageNum, final int pageSize, final Callback callback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        } else if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        } else if (pageSize < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsWithMsgGrpCodePerPage(msgGrpCode, pageNum, pageSize));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        // Same full sync; the group code and paging apply only to the local read.
        request(apiCallback);
    }

    public void request(final boolean isRead, final String msgGrpCode, final int pageNum, final int pageSize, final Callback callback) {
        if (TextUtils.isEmpty(msgGrpCode)) {
            CLog.w("msgGrpCode is empty");
            return;
        } else if (pageNum < 1) {
            CLog.w("pageNum must bigger than 0");
            return;
        } else if (pageSize < 0) {
            CLog.w("pageSize must bigger than -1");
            return;
        }

        APIManager.APICallback apiCallback = new APIManager.APICallback() {
            @Override
            public void response(String code, JSONObject response) {
                if (callback != null) {
                    callback.response(
                            new APIResult(code, parseResponseMsg(response), response),
                            TMS.getInstance(mContext).findMsgsByReadYNWithMsgGrpCodePerPage(isRead, msgGrpCode, pageNum, pageSize));
                } else {
                    CLog.w("callback is null");
                }
            }
        };

        // Same full sync; the read flag, group code and paging all apply only to the local read.
        request(apiCallback);
    }
}
