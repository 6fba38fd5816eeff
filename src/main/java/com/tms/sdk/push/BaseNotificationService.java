/*
 * Base service that refuses binding and can forward a bundle's extras to PushReceiver as an FCM
 * receive broadcast.
 */
package com.tms.sdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class BaseNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null rejects every bind request.
		return null;
	}

	public void sendRestartServiceEventToPushReceiver(Context context,
			Bundle bundle) {
		Intent intent = new Intent(getApplicationContext(),
				PushReceiver.class);
		intent.setAction("com.google.android.fcm.intent.RECEIVE");
		// The broadcast is sent through the caller's context, not this service's.
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
