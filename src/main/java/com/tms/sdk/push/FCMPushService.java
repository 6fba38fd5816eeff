/*
 * Relays FCM data messages to PushReceiver as an explicit broadcast and stores refreshed
 * registration tokens. onMessageReceived drops null messages and messages with an empty sender.
 * sendNotification then checks two things before broadcasting: the sender must appear in the
 * configured project ID string, and PushReceiver must be declared in the manifest. The broadcast
 * carries the data map as JSON along with the RemoteMessage itself. Exceptions while relaying are
 * caught and printed, so a bad message is dropped instead of reaching the service. New tokens
 * overwrite the registration_id key that FCMRequestToken also writes.
 */
package com.tms.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.ITMSConsts;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService implements ITMSConsts {
    
	private void sendNotification(RemoteMessage remoteMessage) {

		String senderId = TMSUtil.getGCMProjectId(this);
		
		// This is a substring match against the configured sender IDs. An empty getFrom() would always
		// match, so onMessageReceived rejects that case first.
		if(senderId.contains(remoteMessage.getFrom())) {
			
			if(TMSUtil.isDeclaredBroadcastReceiver(getApplicationContext(), PushReceiver.class)) {
				Intent brIntent = new Intent(getApplicationContext(), PushReceiver.class);
				brIntent.setAction("com.google.android.fcm.intent.RECEIVE");
				brIntent.addCategory(getApplication().getPackageName());
				
				// The data map becomes the JSON payload PushReceiver parses.
				JSONObject jo = new JSONObject(remoteMessage.getData());
				brIntent.putExtra("org.mosquitto.android.mqtt.MSG", jo.toString());
				// RemoteMessage is Parcelable, so the receiver can read the full message as well
				// as the JSON string.
				brIntent.putExtra("remoteMessage", remoteMessage);
				
				sendBroadcast(brIntent);
			} else {			
				CLog.e("you must declare "+PushReceiver.class.getCanonicalName()+" on your AndroidManifest.xml first");
			}
		} else {
			CLog.e("No Match SenderID from:"+remoteMessage.getFrom()+" set:"+senderId);
		}
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            CLog.w("remoteMessage is null");
            return;
        }

		if (TextUtils.isEmpty(remoteMessage.getFrom())) {
			CLog.w("remoteMessage.getFrom() is empty");
			return;
		}
		
		CLog.i("FCM OnMessageReceived From : " + remoteMessage.getFrom() + "\npayload : " + remoteMessage.getData());

		try {
			sendNotification(remoteMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageSent(String msgId) {
		CLog.i("onMessageSent() " + msgId);
		super.onMessageSent(msgId);
	}

	@Override
	public void onSendError(String msgId, Exception e) {
		CLog.i("onSendError() " + msgId + ", " + e.toString());
		super.onSendError(msgId, e);
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		// An empty token is only logged, so it never overwrites a stored registration ID.
		if (TextUtils.isEmpty(s)) {
			CLog.i("onNewToken() token is null");
		} else {
			DataKeyUtil.setDBKey(getApplicationContext(), "registration_id", s);
			CLog.i("onNewToken, registration ID = " + s);
		}
	}
}
