/*
 * Handles a tap on a push notification in a plain Activity that apps are meant to subclass.
 * onCreate and onNewIntent each store the application context and the delivering intent. If that
 * intent's extras form a displayable push message, they broadcast a click event to PushReceiver
 * and stop the rich-push foreground service behind the notification. The public getters and read
 * requests rebuild a PushMsg from the stored intent on each call, so they only work after one of
 * those lifecycle methods has run through this class.
 */
package com.tms.sdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.ReadMsg;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  앱링크 또는 자체 액티비티를 실행할 수 있는 엑티비티.
 */
public class NotificationClickActivity extends Activity implements ITMSConsts {

    private Context context;
    /**
     * Holds the intent whose extras every public method parses; onNewIntent replaces it, so later
     * calls see the latest tap rather than the launching one.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        intent = getIntent();

        // check push message and null check
        if(isAvailablePush(intent.getExtras())) {

            // build click event for PushReceiver
            sendClickEventToPushReceiver(intent);

            // close notification
            closeForegroundServiceNotification(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        context = getApplicationContext();

        // Overwrites the stored field so getPushMsg, getAppLink and requestReadMsg read the newly
        // delivered message; those methods never consult getIntent().
        this.intent = intent;

        // check push message and null check
        if(isAvailablePush(intent.getExtras())) {

            // build click event for PushReceiver
            sendClickEventToPushReceiver(intent);

            // close notification
            closeForegroundServiceNotification(intent);
        }
    }

    // First to call method: onNewIntent(Intent intent)
    public PushMsg getPushMsg() {

        if(context != null && intent != null) {
            return new PushMsg(intent.getExtras());
        }

        CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");

        return null;
    }

    // First to call method: onNewIntent(Intent intent)
    public String getAppLink() {

        if(context != null && intent != null) {

            PushMsg pushMsg = new PushMsg(intent.getExtras());

            String pushData = pushMsg.data;

            if(TextUtils.isEmpty(pushData)){
                CLog.e("[NotificationClickResultActivity] getPushMsg() onParsed error");
                return null;
            }

            try {
                JSONObject pushDataObject = new JSONObject(pushData);

                // org.json's getString throws JSONException when "l" is absent, so a data payload
                // of {} ends in the catch block and returns null; a present but empty "l" is
                // caught by the check below instead.
                String appLinkUrl = pushDataObject.getString("l");
                if(TextUtils.isEmpty(appLinkUrl)) {
                    CLog.i("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
                    return null;
                }

                return appLinkUrl;
            } catch (JSONException e) {
                CLog.e("[NotificationClickResultActivity] getPushMsg() onParsed error");
                return null;
            }
        }

        CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");

        return null;
    }

    // First to call method: onNewIntent(Intent intent)
    public void requestReadMsg(final APIManager.APICallback callback) {

        if(context == null || intent == null) {
            CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        // A null callback is only logged; if a msgId exists the read request below is still sent,
        // with nothing to notify.
        if(callback == null) {
            CLog.i("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        PushMsg pushMsg = new PushMsg(intent.getExtras());

        String msgId = pushMsg.msgId;
        if (TextUtils.isEmpty(msgId)) {
            CLog.i("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }
        new ReadMsg(context).request(msgId, callback);
    }

    // First to call method: onNewIntent(Intent intent)
    public void requestReadMsg(final ReadMsg.Callback callback) {

        // Same checks and msgId lookup as the APICallback overload; only the callback type handed
        // to ReadMsg.request differs.
        if(context == null || intent == null) {
            CLog.e("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        if(callback == null) {
            CLog.i("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        PushMsg pushMsg = new PushMsg(intent.getExtras());

        String msgId = pushMsg.msgId;
        if (TextUtils.isEmpty(msgId)) {
            CLog.i("[NotificationClickResultActivity] requestReadMsg() msgId is null");
            return;
        }
        new ReadMsg(context).request(msgId, callback);
    }

    /**
     * 클릭 가능한 푸쉬 메시지 필터
     */
    private boolean isAvailablePush(Bundle extras) {

        // True only when msgId, notiTitle, notiMsg and msgType are all non-empty; for example, a
        // message with an empty notiTitle fails, so neither the click broadcast nor the service
        // stop happens.
        PushMsg pushMsg = new PushMsg(extras);

        // push message filter
        if(!StringUtil.isEmpty(pushMsg.msgId) && !StringUtil.isEmpty(pushMsg.notiTitle) && !StringUtil.isEmpty(pushMsg.notiMsg) && !StringUtil.isEmpty(pushMsg.msgType))
            return true;
        else
            return false;
    }

    /**
     * PushReceiver 용 클릭 이벤트 인텐트를 만든다.
     */
    private void sendClickEventToPushReceiver(Intent intent){
        // Explicit intent to PushReceiver in this app, carrying every extra of the tapped
        // notification plus the value 2 under "pushreceiver.badge.type".
        Intent receiverIntent = new Intent(context, PushReceiver.class);
        receiverIntent.setAction("pushreceiver.badge.action");
        receiverIntent.putExtras(intent.getExtras());
        receiverIntent.putExtra("pushreceiver.badge.type", 2);
        context.sendBroadcast(receiverIntent);
    }

    /**
     * ForegroundService 로 생성된 Notification 확인 후 삭제
     */
    private void closeForegroundServiceNotification(Intent serviceIntent){

        // Acts only when the intent's component class and action both equal what TMSUtil reports
        // for the click activity in this context; an intent that reaches this Activity any other
        // way leaves the services running.
        if(TMSUtil.getNotificationClickActivityClass(context).equals(serviceIntent.getComponent().getClassName()) &&
                TMSUtil.getNotificationClickActivityAction(context).equals(serviceIntent.getAction())) {

            String richPushType = serviceIntent.getStringExtra("richPushType");

            if(TextUtils.isEmpty(richPushType))
                return;

            // "A" stops NotificationAnimatedService and "S" stops NotificationSlideService; any
            // other non-empty value stops nothing.
            if("A".equals(richPushType)) {
                Intent intent = new Intent(context, NotificationAnimatedService.class);
                context.stopService(intent);
            }else if ("S".equals(richPushType)) {
                Intent intent = new Intent(context, NotificationSlideService.class);
                context.stopService(intent);
            }
        }
    }
}
