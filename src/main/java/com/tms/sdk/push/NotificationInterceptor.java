/*
 * Stores the context and intent of each broadcast so subclasses can read the incoming push as a
 * PushMsg or as the Firebase RemoteMessage in the "remoteMessage" extra. Both getters log and
 * return null unless onReceive has run through this class first.
 */
package com.tms.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;

/**
 * 푸쉬메시지를 가로채 Notification 노출을 처리한다
 **/
public class NotificationInterceptor extends BroadcastReceiver {

    private Context context;

    private Intent intent;

    public NotificationInterceptor(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        this.intent = intent;
    }

    public PushMsg getPushMsg() {

        if(context != null && intent != null) {
            return new PushMsg(intent.getExtras());
        }

        CLog.e("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");

        return null;
    }

    public RemoteMessage getRemoteMessage() {

        if(context != null && intent != null) {
            try {
                // The parcel read and cast share one try, so a wrong-typed extra or any other
                // exception is logged and becomes a null result.
                return (RemoteMessage) intent.getParcelableExtra("remoteMessage");
            } catch (Exception e) {
                CLog.e(e.toString());
            }
            return null;
        }

        CLog.e("[NotificationInterceptor] must be declared \"super.onReceive(context, intent);\" first");

        return null;
    }

    /**
     * Always true in this class; only a subclass override can make it report false.
     */
    public boolean showNotification() {
        return true;
    }
}
