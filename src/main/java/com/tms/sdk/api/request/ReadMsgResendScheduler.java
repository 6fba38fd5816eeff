/*
 * Retries read confirmations that ReadMsg failed to deliver, using a batch list kept in prefs and
 * a single alarm. When ReadMsg.request gets a response other than "000", it adds its reads to the
 * batch and broadcasts ACTION_RESEND_START_FROM_READMSG. A start action schedules an
 * ACTION_RESEND_RESEND alarm ten seconds later. The RESEND broadcast raises
 * PREF_READMSG_RESEND_COUNT and calls ReadMsg.requestResend with the batch, which broadcasts the
 * start action again if it fails. The loop ends on a "000" response or when the count reaches the
 * limit.
 */
package com.tms.sdk.api.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgResendScheduler extends BroadcastReceiver {
  /**
   * Request code used by both checkRunningAlready and getPendingIntent; with the same component
   * and action, both refer to one PendingIntent, so only one resend alarm can be pending.
   */
  private final static int SCHEDULE_ALARM_UNIQUE_ID = 901231;
  public final static long DEFAULT_SCHEDULE_TIME = 1000 * 10; // 10초

  //Resend 용 최대 카운트 5회
  public static final String PREF_READMSG_RESEND_COUNT = "PREF_READMSG_RESEND_COUNT";
  /**
   * After five failed resends, the start action sees a count of 5, logs the batch, resets the
   * count to 0 and schedules nothing more.
   */
  public static final int MAX_READMSG_RESEND_COUNT = 5;

  public static final String ACTION_RESEND_START_FROM_READMSG = "ACTION_RESEND_START_FROM_READMSG";
  public static final String ACTION_RESEND_START_FROM_DEVICECERT = "ACTION_RESEND_START_FROM_DEVICECERT";
  public static final String ACTION_RESEND_RESEND = "ACTION_RESEND_RESEND";

  private AlarmManager alarmManager;

  /**
   * With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent, so a non-null
   * result means a matching resend PendingIntent already exists.
   */
  private boolean checkRunningAlready(Context context) {
    Intent i = new Intent(context, ReadMsgResendScheduler.class);
    i.setAction(ACTION_RESEND_RESEND);

    int flags;
    // SDK TARGET 31 인경우 FLAG_MUTABLE or FLAG_IMMUTABLE 지정이 필요해서, 별도 처리.
    if (TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
      flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
    } else {
      flags = PendingIntent.FLAG_NO_CREATE;
    }

    PendingIntent alarmRunning = PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, i, flags);
    return alarmRunning != null;
  }

  private PendingIntent getPendingIntent(Context context) {
    Intent i = new Intent(context, ReadMsgResendScheduler.class);
    i.setAction(ACTION_RESEND_RESEND);

    // SDK TARGET 31 인경우 FLAG_MUTABLE or FLAG_IMMUTABLE 지정이 필요해서, 별도 처리.
    if (TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
      return PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      return PendingIntent.getBroadcast(context, SCHEDULE_ALARM_UNIQUE_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
  }

  private void scheduleAlarmForResend(Context context, AlarmManager alarmManager) {
    // Wall-clock target for RTC_WAKEUP: for example, a current time of 1,000,000 ms gives
    // 1,010,000 ms.
    long time = Calendar.getInstance().getTimeInMillis() + DEFAULT_SCHEDULE_TIME;

    CLog.d("AlarmManager Scheduled, next alarm at " + DateUtil.getMillisecondsToDate(time));

    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    CLog.i("Device os version: " + sdkVersion);

    try {
      // API 23 and up uses setExactAndAllowWhileIdle so the alarm fires even when the device is
      // idle, API 19–22 uses setExact, and older releases fall back to the inexact set.
      if (sdkVersion >= android.os.Build.VERSION_CODES.M) {
        if (sdkVersion >= android.os.Build.VERSION_CODES.M) {
          CLog.d( "Alarm schedule using setExactAndAllowWhileIdle.");
          alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context));
        }
      } else if (sdkVersion >= android.os.Build.VERSION_CODES.KITKAT) {
        if (sdkVersion >= android.os.Build.VERSION_CODES.KITKAT) {
          CLog.d( "Alarm schedule using setExact.");
          alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context));
        }
      } else {
        CLog.d("Alarm schedule using set.");
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, getPendingIntent(context));
      }

    } catch (Exception e) {
      CLog.e(e.getMessage());
    }
  }


  @Override
  public void onReceive(final Context context, Intent intent) {
    //인탠트 확인
    if (intent == null) return;

    //액션이 없을경우 패스
    if (TextUtils.isEmpty(intent.getAction())) return;

    String action = intent.getAction();
    CLog.i("[onReceive] action=" + action);

    // 1. 배치에서 재전송 대상 읽어오기
    final JSONArray reads;
    // Stays true when the batch list is null, so a missing list is handled like an empty one and
    // nothing is scheduled or sent.
    boolean completed = true;

    reads = TMSUtil.getReadMsgBatchListToPrefs(context);
    if (reads != null) {
      completed = reads.length() <= 0;
    }
    int count = 0;

    //해당 식에 걸릴경우 재전송 완료된 상태임.
    if (completed) {
      CLog.i("[ReadMsgResend] completed");
    } else {

      final Prefs prefs = new Prefs(context);

      if (ACTION_RESEND_START_FROM_READMSG.equals(action) ||
              ACTION_RESEND_START_FROM_DEVICECERT.equals(action)) {
        //재전송 알람 등록
        count = prefs.getInt(PREF_READMSG_RESEND_COUNT, 0);

        CLog.i("[ReadMsgResend] resendCount=" + count);

        //카운팅 지속 여부 검사
        if (count < MAX_READMSG_RESEND_COUNT) {

          //알람 매니저 받기.
          alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

          // Any pending RESEND alarm is cancelled before rescheduling, so repeated start
          // broadcasts move the one alarm to ten seconds from now.
          if (checkRunningAlready(context)) {

            CLog.i("[ReadMsgResend] already Scheduled");
            alarmManager.cancel(getPendingIntent(context));
          }

          //알람 스케쥴 걸고
          scheduleAlarmForResend(context, alarmManager);


        } else {    //최대 횟수 도달 시 중단

          //시도후 실패 로그남기기.
          CLog.i("[ReadMsgResend] resend failed " + reads.toString());

          //카운트 초기화 (강제동작)
          prefs.putInt(PREF_READMSG_RESEND_COUNT, 0);
        }

      } else if (ACTION_RESEND_RESEND.equals(action)) {
        //재전송 매니저

        int _count = prefs.getInt(PREF_READMSG_RESEND_COUNT, 0);
        // The count is raised before sending, so a failed attempt still counts. On failure
        // requestResend broadcasts the start action again, which checks this count against
        // MAX_READMSG_RESEND_COUNT.
        _count++;
        prefs.putInt(PREF_READMSG_RESEND_COUNT, _count);

        // 2. 서버에 전송후 결과값 처리
        ReadMsg request = new ReadMsg(context);
        // Sends the whole batch read at the top of onReceive. On "000", requestResend also marks
        // each msgId read in TMSDB, removes these entries from the batch and resets the count.
        request.requestResend(reads, new APIManager.APICallback() {
          @Override
          public void response(String code, JSONObject json) {
            CLog.i("[ReadMsgResend] code : " + code + " json : " + String.valueOf(json));

            if ("000".equals(code)) {
              //카운트 초기화
              prefs.putInt(PREF_READMSG_RESEND_COUNT, 0);
            }
          }
        });
      }
    }

  }
}
