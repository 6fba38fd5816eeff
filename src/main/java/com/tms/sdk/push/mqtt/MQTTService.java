/*
 * A deprecated started service that, on start, resolves the MQTT server address and briefly wakes
 * the screen for start and boot actions. It stops itself when no app user id is stored. It reads
 * the action from an extra rather than from the intent action, and returns START_NOT_STICKY on
 * every path. On destroy it cancels any pending delayed close of the shared MQTTBinder child.
 */
package com.tms.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;

import java.net.URI;
import java.net.URISyntaxException;

@Deprecated
public class MQTTService extends Service implements ITMSConsts
{
    public static final String INTENT_ACTION = "intentAction";

    private Intent serviceIntent;
    private URI serverUri;

    private final int WAKEUP_HANDLER_ID = 34590;
    private final long WAKEUP_INTERVAL = 30 * 1000;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Start-only service; binding is refused by returning null.
        return null;
    }

    @Override
    public void onCreate()
    {
        CLog.i("onCreate()");
        super.onCreate();
        try
        {
            // A malformed URL leaves serverUri null, and onStartCommand tries again.
            serverUri = new URI(TMSUtil.getMQTTServerUrl(getApplicationContext()));
        } catch (URISyntaxException e)
        {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // getInstance throws when MQTTBinder was never created; the empty catch lets
            // destruction finish anyway.
            if (null != MQTTBinder.getInstance().getChild())
            {
                MQTTBinder.getInstance().getChild().cancelListener();
            }
        } catch (Exception e)
        {
        }
        CLog.i("onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        CLog.i("onStartCommand()");
        try
        {
            // 설정된 MQTT 서버정보로 설정값 설정.
            if (null == serverUri)
            {
                serverUri = new URI(TMSUtil.getMQTTServerUrl(getApplicationContext()));
            }
            CLog.i("(MQTT) serverUrl: " + TMSUtil.getMQTTServerUrl(getApplicationContext()));

            // getPort gives -1 when the URL names no port.
            String protocol = serverUri.getScheme();
            String url = serverUri.getHost();
            int port = serverUri.getPort();

            // A null intent carries no action, so the call ends without work.
            if (null == intent)
            {
                return START_NOT_STICKY;
            }

            serviceIntent = intent;

            // The action is the "intentAction" string extra, so callers must set it there rather
            // than with setAction.
            String receivedAction = serviceIntent.getStringExtra(INTENT_ACTION);
            CLog.i("receivedAction : " + receivedAction);

            if ("MQTT.START".equals(receivedAction)
                    || "MQTT.FORCE_START".equals(receivedAction)
                    || Intent.ACTION_BOOT_COMPLETED.equals(receivedAction))
            {
                PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The lock turns the screen on dim. It is acquired only while the screen is off
                // and released by wakeUpHandler after 30000 ms; the message carries its own lock.
                wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                if (!powerMgr.isScreenOn())
                {
                    wakeLock.acquire();
                    wakeUpHandler.sendMessageDelayed(wakeUpHandler.obtainMessage(WAKEUP_HANDLER_ID, wakeLock), WAKEUP_INTERVAL);
                }
            }

            // Without an app user id the service stops itself; a wake lock taken above stays held
            // until its release message runs.
            if (TextUtils.isEmpty(TMSUtil.getAppUserId(getApplicationContext())))
            {
                try
                {
                    CLog.w("AppUserId is null, Please DeviceCert first");
                    stopService(serviceIntent);
                } catch (Exception e)
                {
                }
                return START_NOT_STICKY;
            }
        } catch (Exception e)
        {
            CLog.e(e.getMessage());
            return START_NOT_STICKY;
        }
        // Never sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the service, which is its
     * main thread.
     */
    private Handler wakeUpHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == WAKEUP_HANDLER_ID)
            {
                // The lock comes from the message, so each release acts on the lock that message
                // was queued with, not on the field a later start replaced.
                final PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) msg.obj;
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != wakeLock && wakeLock.isHeld())
                        {
                            wakeLock.release();
                        }
                    }
                });
                // Drops any other queued release for the same lock.
                removeMessages(WAKEUP_HANDLER_ID, wakeLock);
            }
        }
    };
}
