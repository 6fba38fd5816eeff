/*
 * Starts one short MQTT session per accepted broadcast. It first checks the intent, the private
 * and MQTT flags, the server URL and the app user id, then configures the shared MQTTBinder child
 * and starts it. onConnect schedules a close 65000 ms later and onFinish schedules the next alarm,
 * so the alarm, connect, close and alarm cycle repeats while the flags allow.
 */
package com.tms.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.TMSUtil;

import java.net.URI;

public class RestartReceiver extends BroadcastReceiver implements ITMSConsts
{
    /**
     * Passed to closeToAfterMillisecond, which adds 5000, so a session stays open for 65000 ms.
     */
    public static final long DEFAULT_SCHEDULE_TIME = 1 * 60 * 1000L;

    @Override
    public synchronized void onReceive(Context context, Intent intent)
    {
        if (null == intent)
        {
            CLog.w("[ RestartReceiver ] intent is null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
        {
            CLog.w("[ RestartReceiver ] intent action is empty");
            return;
        }

        // An empty private flag, or "N" on either the MQTT flag or the private flag, ends the
        // broadcast with no connect.
        if (TextUtils.isEmpty(TMSUtil.getPrivateFlag(context)))
        {
            CLog.w("[ RestartReceiver ] private is not enabled");
            return;
        }

        if ("N".equals(TMSUtil.getMQTTFlag(context)) || "N".equals(TMSUtil.getPrivateFlag(context)))
        {
            CLog.w("[ RestartReceiver ] private is not enabled");
            return;
        }

        Log.d("TAG", "Device build version: " + Build.VERSION.SDK_INT + ", Release version: " + Build.VERSION.RELEASE);

        // Only the start, force-start and restart actions connect; any other action is logged and
        // ignored.
        if ("MQTT.FORCE_START".equals(action) || "MQTT.START".equals(action) || "MQTT.RESTART".equals(action))
        {
            try
            {
                // url 가져오고
                String url = TMSUtil.getMQTTServerUrl(context);

                if (TextUtils.isEmpty(url))
                {
                    CLog.w("url is empty");
                    return;
                }

                // userid 가져오고
                String appUserId = TMSUtil.getAppUserId(context);
                if (TextUtils.isEmpty(appUserId))
                {
                    CLog.w("appUserId is null");
                    return;
                }

                // 연결.
                URI serverUri = new URI(url);
                String protocol = serverUri.getScheme();
                String host = serverUri.getHost();
                // As in URI generally, getPort returns -1 when the URL names no port, and that
                // value goes into the URL as it is.
                int port = serverUri.getPort();

                MQTTBinder.ConnectInfo child = null;
                // Keep-alive is 60 seconds; withInfo reuses, reconnects or replaces the shared
                // child.
                MQTTBinder.newInstance(context).withInfo(appUserId, protocol, host, port, 60);
                child = MQTTBinder.getInstance().getChild();

                // The child is null when withInfo dropped one that had no protocol.
                if (null == child)
                {
                    CLog.w("service is null");
                    return;
                }

                // start connects the child, and this callback stays on the child for later starts
                // that pass null.
                child.start(new MQTTBinder.IMQTTServiceCallback()
                {
                    @Override
                    public void onConnect(MQTTBinder.ConnectInfo info)
                    {
                        info.closeToAfterMillisecond(DEFAULT_SCHEDULE_TIME);
                    }

                    @Override
                    public void onFinish()
                    {
                        CLog.d("[ Binder finish ]");
                        // The next session starts from MQTTScheduler's alarm.
                        MQTTScheduler.getInstance().setSchedule(context);
                    }
                });

            } catch (Exception e)
            {
                // Any failure, such as a malformed URL from new URI, is only logged, and no alarm
                // is set here.
                CLog.e("Receiver error(mqtt) " + e.getMessage());
            }
        }
        else
        {
            CLog.w("[ RestartReceiver ] not support action: " + action);
        }
    }

}
