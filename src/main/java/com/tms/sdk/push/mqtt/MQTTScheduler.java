/*
 * Schedules a single wake-up alarm that broadcasts "MQTT.RESTART" to RestartReceiver one minute
 * ahead. Each schedule first cancels the alarm built from the same intent and request code.
 */
package com.tms.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;

import java.util.Calendar;

public class MQTTScheduler
{
    /**
     * The same request code and intent in makePendingIntent and cancelSchedule make both describe
     * one PendingIntent, so a cancel reaches the alarm set earlier.
     */
    private static final int SCHEDULE_ALARM_UNIQUE_ID = 901232;
    public static final long DEFAULT_SCHEDULE_TIME = 1 * 60 * 1000L;

    private static MQTTScheduler instance;

    /**
     * Filled lazily in cancelSchedule, so setSchedule must call that before set or this field
     * would still be null.
     */
    public AlarmManager privateAlarm;

    private MQTTScheduler()
    {

    }

    public static MQTTScheduler getInstance()
    {
        if (null == instance)
        {
            instance = new MQTTScheduler();
        }

        return instance;
    }

    private PendingIntent makePendingIntent(Context context)
    {
        Intent intent = new Intent(context, RestartReceiver.class);
        intent.setAction("MQTT.RESTART");
        PendingIntent sender = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return sender;
    }

    /**
     * Replaces any pending alarm with one that fires RestartReceiver one minute (60000 ms) ahead.
     */
    public void setSchedule(Context context)
    {
        Calendar cal = Calendar.getInstance();
        long toMS = cal.getTimeInMillis();
        // e.g. now plus 60000 ms; RTC_WAKEUP wakes the device at that wall-clock time.
        toMS += DEFAULT_SCHEDULE_TIME;

        CLog.d("AlarmManager Schedule next alarm at " + DateUtil.getMillisecondsToDate(toMS));
        CLog.i("Device os version: " + Build.VERSION.SDK_INT + ", Release version: " + Build.VERSION.RELEASE);
        try
        {
            cancelSchedule(context);
            privateAlarm.set(AlarmManager.RTC_WAKEUP, toMS, makePendingIntent(context));
        } catch (Exception e)
        {
            // A failed set is only logged, and since the cancel already ran, no alarm exists until
            // the next setSchedule.
            CLog.e(e.getMessage());
        }
    }

    private void cancelSchedule(Context context)
    {
        CLog.d("cancelSchedule init..");
        if (null == privateAlarm)
        {
            privateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        try
        {
            Intent intent = new Intent(context, RestartReceiver.class);
            intent.setAction("MQTT.RESTART");
            PendingIntent sender = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            privateAlarm.cancel(sender);
            // Cancelling the PendingIntent as well means makePendingIntent creates a fresh one
            // rather than reusing the cancelled token.
            sender.cancel();
        } catch (Exception e)
        {
            CLog.e("[ cancelSchedule ] exception: " + e.getMessage());
        }
    }
}
