/*
 * Receives notification click broadcasts. onReceive stores the context and intent, logs the action
 * and rich-push type, and stops the rich-push foreground service when the intent matches the
 * configured click listener. The stored intent then backs getPushMsg, getAppLink and both
 * requestReadMsg overloads, which rebuild a PushMsg per call and return null or do nothing if
 * onReceive has not run first.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.ReadMsg;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification 클릭 이벤트를 수신한다.
 *
 * - ForegroundService 로 생성된 Notification 종료
 */
public class NotificationReceiver extends BroadcastReceiver implements ITMSConsts {

    private Context context;
    /**
     * The last broadcast's intent; each onReceive replaces it, and every public method parses its
     * extras.
     */
    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored before the action check, so the getters still have data for a broadcast that
        // carries no action.
        this.context = context;
        this.intent = intent;

        StringBuilder log = new StringBuilder();
        log.append("[NotificationReceiver] onReceive()");

        // check action
        if (TextUtils.isEmpty(intent.getAction())) {
            // Reached for an empty or missing action; returning here means no service is stopped
            // for that broadcast.
            log.append("intent action is null" );
            CLog.i(log.toString());
            return;
        }

        log.append(" action=" + intent.getAction())
                .append(" notificationKey=" + intent.getStringExtra("richPushType"));

        // Notification Click Listener
        closeForegroundServiceNotification(intent);

        CLog.i(log.toString());
    }

    // First to call method: onReceive(Context context, Intent intent)
    public PushMsg getPushMsg() {

        if(context != null && intent != null) {
            return new PushMsg(intent.getExtras());
        }

        CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");

        return null;
    }

    // First to call method: onReceive(Context context, Intent intent)
    public String getAppLink() {

        if(context != null && intent != null) {

            PushMsg pushMsg = new PushMsg(intent.getExtras());

            String pushData = pushMsg.data;

            if(TextUtils.isEmpty(pushData)){
                CLog.e("[NotificationReceiver] getPushMsg() onParsed error");
                return null;
            }

            try {
                JSONObject pushDataObject = new JSONObject(pushData);

                // getString throws when "l" is missing, so data {} returns null from the catch;
                // only a non-empty "l" string is returned.
                String appLinkUrl = pushDataObject.getString("l");
                if(TextUtils.isEmpty(appLinkUrl)) {
                    CLog.i("[NotificationReceiver] getPushMsg() appLinkUrl is empty");
                    return null;
                }

                return appLinkUrl;
            } catch (JSONException e) {
                CLog.e("[NotificationReceiver] getPushMsg() onParsed error");
                return null;
            }
        }

        CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");

        return null;
    }

    // First to call method: onReceive(Context context, Intent intent)
    public void requestReadMsg(final APIManager.APICallback callback) {

        if(context == null || intent == null) {
            CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
            return;
        }

        // Logged only; with a msgId present the read request is still sent using a null callback.
        if(callback == null) {
            CLog.i("[NotificationReceiver] requestReadMsg() callback is null");
        }

        PushMsg pushMsg = new PushMsg(intent.getExtras());

        String msgId = pushMsg.msgId;
        if (TextUtils.isEmpty(msgId)) {
            CLog.i("[NotificationReceiver] requestReadMsg() msgId is null");
            return;
        }
        new ReadMsg(context).request(msgId, callback);
    }

    // First to call method: onReceive(Context context, Intent intent)
    public void requestReadMsg(final ReadMsg.Callback callback) {

        // Same checks and msgId lookup as the APICallback overload; only the callback type given
        // to ReadMsg differs.
        if(context == null || intent == null) {
            CLog.e("[NotificationReceiver] must be declared \"super.onReceive(context, intent);\" first");
            return;
        }

        if(callback == null) {
            CLog.i("[NotificationReceiver] requestReadMsg() callback is null");
        }

        PushMsg pushMsg = new PushMsg(intent.getExtras());

        String msgId = pushMsg.msgId;
        if (TextUtils.isEmpty(msgId)) {
            CLog.i("[NotificationReceiver] requestReadMsg() msgId is null");
            return;
        }
        new ReadMsg(context).request(msgId, callback);
    }

    /**
     * ForegroundService 로 생성된 Notification 확인 후 삭제
     */
    private void closeForegroundServiceNotification(Intent serviceIntent){

        // Compares against the click listener class and action from TMSUtil, not the click
        // activity ones, so only broadcasts addressed to the configured listener stop a service.
        if(TMSUtil.getNotificationClickListenerClass(context).equals(serviceIntent.getComponent().getClassName()) &&
                TMSUtil.getNotificationClickListenerAction(context).equals(serviceIntent.getAction())) {

            String richPushType = serviceIntent.getStringExtra("richPushType");

            if(TextUtils.isEmpty(richPushType))
                return;

            // "A" stops NotificationAnimatedService and "S" stops NotificationSlideService; any
            // other value, like the empty case above, stops neither.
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
