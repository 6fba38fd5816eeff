package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.ITMSConsts;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.api.request.SetArrive;
import com.tms.sdk.bean.Msg;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.PhoneState;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.db.TMSDB;
import com.tms.sdk.push.mqtt.RestartReceiver;
import com.tms.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver implements ITMSConsts {
	/**
	 * Created together with the receiver on the constructing thread; it schedules finishRunnable
	 * so the wake lock is released after DEFAULT_SHOWING_TIME.
	 */
	private final Handler mFinishHandler = new Handler();
	private boolean hasImage = false;
	private boolean hasThumbnail = false;
	private static final String USE = "Y";

	/**
	 * @hide
	 */
	public int getNotificationId(Bundle msg) {

		// getInt returns 0 when the key is absent, so 0 means the payload supplied no id.
		int id = msg.getInt("notificationId");
		// A missing id is derived from the clock and kept below Integer.MAX_VALUE: for
		// 5,000,000,000 ms the result is 5,000,000,000 - 2 * 2,147,483,647 = 705,032,706.
		if(id == 0)
			id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
		return id;
	}

	/**
	 * Assigned anew on every wakeLockScreen call; it is acquired only when the screen was off.
	 */
	private PowerManager.WakeLock wl;
	private static final int DEFAULT_SHOWING_TIME = 30 * 1000;  // 30 seconds

	private final Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			// The lock is null before any wakeLockScreen call and may already be released, so both
			// checks guard release().
			if(wl != null)
				if(wl.isHeld())
					wl.release();
		};
	};

	/**
	 * @hide
	 */
	private void wakeLockScreen(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wl = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"myapp:tag");
		// The lock is acquired, and its 30-second release scheduled, only when the screen is off;
		// with the screen already on nothing is held.
		boolean isScreenOn = powerManager.isScreenOn();
		if (!isScreenOn) {
			wl.acquire();
			mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
		}
	}

	/**
	 * @hide
	 */
	public void doAfterNotificationNotified(Context context, Bundle msg) {

		// Reached only from showNotification, after notify; the rich services started in
		// checkCategory never come here, so they get no popup, database row or event broadcast.
		CLog.i("ALERT FLAG : "+ DataKeyUtil.getDBKey(context, "alert_flag"));


		if(TMSUtil.isWakeLockScreen(context)) {
			wakeLockScreen(context);
		}

		// popup
		if ("Y".equals(DataKeyUtil.getDBKey(context, "alert_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "alert_flag"))) {
			// An empty or missing alert_flag counts as enabled, so the popup is skipped only when
			// the flag holds some value other than Y.
			showPopup(context, msg);
		}

		// The message id comes from the raw payload key "i"; insertMsgToDB stores it as unread and
		// not deleted.
		insertMsgToDB(TMSDB.getInstance(context), msg.getString("i"));

		// The event broadcast goes out last, after the popup and the database insert.
		sendToNotificationEventListener(context, msg);
	}

	private Prefs prefs;
	public static final String BADGE_ACTION = "pushreceiver.badge.action";
	public static final String BADGE_EXTRA = "pushreceiver.badge.extra";
	public static final String BADGE_TYPE = "pushreceiver.badge.type";
	public static final int BADGE_TYPE_CANCELED = 1;
	public static final int BADGE_TYPE_CLICKED = 2;
	public static final int BADGE_TYPE_UPDATE = 3;
	public static final int BADGE_TYPE_CLEAR = 4;
	public static final int BADGE_TYPE_INCREASE = 5;

	/**
	 * @hide
	 */
	public static final String BADGE_TYPE_TIME = "pushreceiver.badge.type.time";
	/**
	 * @hide
	 */
	public static final String BADGE_TYPE_COUNT_INTIME = "pushreceiver.badge.update.countInTime";

	/**
	 * @hide
	 */
	public static final String NOTIFICATION_GROUP = "com.tms.sdk.notification_type";

	/**
	 * @hide
	 */
	public static final int NOTIFICATION_SUMMARY_ID = 30000;

	/**
	 * @hide
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.isEmpty(intent.getAction())) {
			CLog.w("action is empty");
			return;
		}
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			return;
		}


		CLog.i("onReceive() -> " + intent.toString());

		// The badge helpers read and write through this field, so it has to be assigned here,
		// before both the badge branch and the notification path.
		prefs = new Prefs(context);

		// mPushImage is static and the flags outlive a single broadcast, so they are cleared here;
		// otherwise an image from an earlier message could be used again.
		mPushImage = null;
		hasImage = false;
		hasThumbnail = false;

		if(intent.getAction().equals(BADGE_ACTION)) {
			// A missing type defaults to 0, which matches no case, so the broadcast is ignored.
			int type = intent.getIntExtra(BADGE_TYPE, 0);
			switch (type) {
				case BADGE_TYPE_CLICKED:
					// The click listener is notified only when no click activity class is
					// configured.
					if (TextUtils.isEmpty(TMSUtil.getNotificationClickActivityClass(context)))
						sendToNotificationClickListener(context, intent.getExtras());

					// Rich notifications started by checkCategory carry a richPushType, and clicks
					// on them leave the badge unchanged.
					if(TextUtils.isEmpty(intent.getStringExtra("richPushType"))) {
						decreaseLauncherBadge(context);
					}
					break;
				case BADGE_TYPE_CANCELED:
					// Cancels are counted inside a 5-second window that starts at the stored time;
					// the window start moves only on the first cancel, on a clear, or when the
					// window has expired.
					long updateTime = prefs.getLong(BADGE_TYPE_TIME) ;
					long nowTime = new Date().getTime();
					int countInTime = prefs.getInt(BADGE_TYPE_COUNT_INTIME);

					// 첫알림
					if(updateTime == 0) {
						prefs.putLong(BADGE_TYPE_TIME, nowTime);
						prefs.putInt(BADGE_TYPE_COUNT_INTIME, countInTime + 1);
						decreaseLauncherBadge(context);
					} else {
						// too many cancels within 5 seconds: clear the badge
						if ((nowTime - updateTime) < 5000) {
							// Example: stored time 10,000 ms and a count of 41; a cancel at 13,000
							// ms clears the badge to 0 and restarts the window, while with a count
							// of 10 it only decrements and the count becomes 11. Notifications
							// stay because isAll is false.
							if(countInTime > 40) {
								clearLauncherBadge(context, false);

								prefs.putLong(BADGE_TYPE_TIME, nowTime);
								prefs.putInt(BADGE_TYPE_COUNT_INTIME, 0);
							} else {
								decreaseLauncherBadge(context);
								prefs.putInt(BADGE_TYPE_COUNT_INTIME, countInTime + 1);
							}
						} else {
							// reset & decrement
							decreaseLauncherBadge(context);
							prefs.putLong(BADGE_TYPE_TIME, nowTime);
							prefs.putInt(BADGE_TYPE_COUNT_INTIME, 0);
						}
					}
					break;
				case BADGE_TYPE_UPDATE:
					// A missing BADGE_EXTRA sets the badge to 0.
					updateLauncherBadge(context, intent.getIntExtra(BADGE_EXTRA, 0));
					break;
				case BADGE_TYPE_CLEAR:
					// A true extra also cancels every notification of the app before the badge is
					// zeroed.
					clearLauncherBadge(context, intent.getBooleanExtra(BADGE_EXTRA, false));
					break;
				case BADGE_TYPE_INCREASE:
					increaseLauncherBadge(context);
					break;
				default:
					break;
			}

			return;
		}

		try {

			// The payload is a JSON string extra; a missing extra or malformed JSON throws, the
			// error is logged and the broadcast is dropped.
			String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
			CLog.i("onReceive() message : " + message);
			Bundle msg = TMSUtil.jsonToBundle(new JSONObject(message));
			// Payload keys are merged into the intent extras, which every later step reads.
			intent.putExtras(msg);
		} catch (Exception e) {
			CLog.e(e.toString());
			return;
		}

		// With no interceptor configured, or when the interceptor allows display, processing
		// continues.
		if(interceptMessage(context, intent.getExtras())) {
			onPushMessage(context, intent);
		}

	}

	/**
	 * @hide
	 */
	private boolean isImagePush(String notiImg) {
		// Downloads are skipped on devices without the newer notification style and for any value
		// lacking "http", which sends the chain straight to its next step.
		if (!PhoneState.isNotificationNewStyle())
			return false;

		if (TextUtils.isEmpty(notiImg))
			return false;

		return notiImg.contains("http");
	}

	/**
	 * @hide
	 */
	private static final int START_TASK_TO_FRONT = 2;

	/**
	 * @hide
	 */
	@SuppressLint("DefaultLocale")
	private boolean isOtherApp(Context context) {
		boolean isBackground = true;



		// A locked keyguard makes the method return false at once; the API level decides between
		// the newer and older keyguard query.
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (myKM.isKeyguardLocked()) {
				CLog.d("screen is locked");
				isBackground = false;
			} else {
				CLog.d("screen is unlocked");
			}
		} else {
			if (myKM.inKeyguardRestrictedInputMode()) {
				CLog.d("screen is locked");
				isBackground =  false;
			} else {
				CLog.d("screen is unlocked");
			}
		}

		if(!isBackground) {
			return false;
		}



		String appname = null;
		ActivityManager.RunningAppProcessInfo foregroundProcess = null;
		android.app.ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { // above Android 5.0
			Field processStateField = null;
			try {
				// processState is read from RunningAppProcessInfo through reflection.
				processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
			} catch (NoSuchFieldException e) {
				CLog.e(e.getMessage());
			}
			// Takes the first foreground-importance process whose processState equals
			// START_TASK_TO_FRONT; if none matches, the name stays empty, which matches no rule
			// below and yields false.
			for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {


				// only foreground processes whose processState is the top task
				if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					continue;

				Integer state = null;
				try {
					state = processStateField.getInt(app);
				} catch (IllegalAccessException e) {
					CLog.e(e.getMessage());
				} catch (IllegalArgumentException e) {
					CLog.e(e.getMessage());
				}

				if (state != null && state == START_TASK_TO_FRONT) {
					foregroundProcess = app;
					break;
				}
			}
			appname = foregroundProcess == null ? "" : foregroundProcess.processName;
		} else {
			// On older releases the package of the top activity of the first running task is used.
			appname = ((ActivityManager.RunningTaskInfo) am.getRunningTasks(10).get(0)).topActivity.getPackageName();
		}

		CLog.i("TOP Activity : " + appname);

		// True when the top name contains launcher or locker, equals one of three fixed package
		// names, or is this app's own package.
		boolean hasLauncher = appname.toLowerCase().indexOf("launcher") != -1;
		boolean hasLocker = appname.toLowerCase().indexOf("locker") != -1;
		return hasLauncher || hasLocker || //런쳐 or 잠금화면
				appname.equals("com.google.android.googlequicksearchbox") ||
				appname.equals("com.cashslide") ||
				appname.equals("com.kakao.home") ||
				appname.equals(context.getPackageName())
				;
	}
	/**
	 * @hide
	 */
	private void sendToNotificationClickListener(Context context, Bundle msg) {
		Intent clickIntent = null;
		String action = TMSUtil.getNotificationClickListenerAction(context);
		String className = TMSUtil.getNotificationClickListenerClass(context);
		if(TextUtils.isEmpty(className)) {
			return;
		}

		// Nothing is sent unless the class is declared as a receiver in the manifest; otherwise
		// only a warning is logged.
		if(TMSUtil.isDeclaredBroadcastReceiver(context, className)) {
			try {
				Class cls = Class.forName(className);
				clickIntent = new Intent(context, cls).putExtras(msg);
				clickIntent.setAction(action);
			} catch (ClassNotFoundException e) {
				CLog.i("cannot found (" + className + ")");
			}
			// When the class cannot be loaded, an implicit broadcast with the configured action is
			// sent instead.
			if (clickIntent == null) {
				clickIntent = new Intent(action).putExtras(msg);
			}

			CLog.i("sendClickEvent " + clickIntent.toString());
			context.sendBroadcast(clickIntent);
		} else {
			// 없으면 경고메시지 출력
			CLog.w(("you must declare " + className + " on your AndroidManifest.xml first"));
		}
	}

	/**
	 * @hide
	 */
	private void sendToNotificationEventListener(Context context, Bundle msg) {
		Intent intent = null;

		String action = TMSUtil.getNotificationEventListenerAction(context);
		String className = TMSUtil.getNotificationEventListenerClass(context);

		if(TextUtils.isEmpty(className)) {
			return;
		}
		if(TMSUtil.isDeclaredBroadcastReceiver(context, className)) {
			try {
				Class cls = Class.forName(className);
				intent = new Intent(context, cls).putExtras(msg);
				intent.setAction(action);
			} catch (ClassNotFoundException e) {
				CLog.i("cannot found (" + className + ")");
			}

			if (intent == null) {
				intent = new Intent(action).putExtras(msg);
			}

			if(intent != null) {
				// Unlike the click broadcast, the event broadcast also carries the app package
				// name as a category.
				intent.addCategory(context.getPackageName());

				context.sendBroadcast(intent);
			}
		} else {
			// 없으면 경고메시지 출력
			CLog.w(("you must declare " + className + " on your AndroidManifest.xml first"));
		}
	}
	/**
	 * @hide
	 */
	private boolean interceptMessage(Context context, Bundle msg) {
		// Starts as true, so a missing or undeclared interceptor, or one that cannot be
		// instantiated, leaves display allowed.
		boolean isShown = true;
		Intent innerIntent = null;

		String action = TMSUtil.getNotificationInterceptorAction(context);
		String className = TMSUtil.getNotificationInterceptorClass(context);

		if(TextUtils.isEmpty(className)) {
			return isShown;
		}

		if(TMSUtil.isDeclaredBroadcastReceiver(context, className)) {
			Class cls = null;
			try {
				cls = Class.forName(className);
				innerIntent = new Intent(context, cls).putExtras(msg);
				innerIntent.setAction(action);
			} catch (ClassNotFoundException e) {
				CLog.i("NotificationInterceptor is not set or cannot found (" + className + ")");
			}

			if (innerIntent == null) {
				CLog.d("innerIntent == null");
				innerIntent = new Intent(action).putExtras(msg);
			}

			try {
				// A new interceptor instance is made for each message; its onReceive runs
				// synchronously before showNotification() is asked for the decision.
				NotificationInterceptor listener = (NotificationInterceptor) cls.newInstance();
				listener.onReceive(context, innerIntent);

				isShown = listener.showNotification();
				if(!isShown) {
					CLog.i("Notification won't be notified because NotificationInterceptor#showNotification() return false");
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		} else {
			// 없으면 경고메시지 출력
			CLog.w("you must declare " + className + " on your AndroidManifest.xml first");
		}

		return isShown;
	}

	/**
	 * @hide
	 */
	private void onPushMessage(final Context context, final Intent intent) {

		// The id is fixed here so every later step, including showNotification, reads the same
		// value from the extras.
		intent.putExtra("notificationId", getNotificationId(intent.getExtras()));

		Bundle msg = intent.getExtras();

		PushMsg pushMsg = new PushMsg(msg);
		CLog.d("onPushMessage pushMsg : "+pushMsg);

		// The arrival request is sent before any filtering, so invalid, duplicate and suppressed
		// messages are reported too; its response is only logged.
		if (TMSUtil.checkArriveFlagOnAndroidManifest(context)) {
			String arrvMsg = pushMsg.msgId;
			SetArrive reqSmsg = new SetArrive(context);
			reqSmsg.request(arrvMsg, new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
					CLog.d("code :" + code);
				}
			});
		}

		if (!pushMsg.isAvailable()) {
			CLog.i("msgId or notiTitle or notiMsg or msgType is null");

			// An incomplete message sends a forced MQTT restart broadcast only when both the MQTT
			// flag and the private flag are Y.
			if ("Y".equals(TMSUtil.getMQTTFlag(context)) && "Y".equals(TMSUtil.getPrivateFlag(context))) {
				Intent i = new Intent(context, RestartReceiver.class);
				i.setAction("MQTT.FORCE_START");
				context.sendBroadcast(i);
			}
			return;
		}

		// Duplicate ids stop here, before noti_flag and quiet hours are checked.
		if (TMSDB.getInstance(context).isDuplicateMsgForPushReceiver(pushMsg.msgId)) {
			CLog.i("already exist msg");
			return;
		}

		CLog.i("NOTI FLAG : "+ DataKeyUtil.getDBKey(context, "noti_flag"));

		if ("N".equals(DataKeyUtil.getDBKey(context, "noti_flag"))) {
			CLog.w("NotiFlag is N, notification won't be shown.");
			return;
		}

		// Quiet hours apply only when do_not_disturb_flag is exactly Y.
		if (DataKeyUtil.getDBKey(context, "do_not_disturb_flag").equals("Y")) {
			if (isDoNotDisturbTime(context)) {
				CLog.w("it's DoNotDisturb time. notification won't be shown.");
				return;
			}
		}
		// From here on, the flow continues inside the image download callbacks.
		requestPushImg(context,intent);

	}

	private boolean isDoNotDisturbTime(Context context) {


		try {
			// The value is read as eight digits, HHmmHHmm: "22000700" gives a start of 22:00 and
			// an end of 07:00, both set on today's date.
			String dndTime = DataKeyUtil.getDBKey(context, "do_not_disturb_time");
			int beginHours = Integer.parseInt(dndTime.substring(0,2));
			int beginMin = Integer.parseInt(dndTime.substring(2, 4));
			Date beginDate = new Date();
			beginDate.setHours(beginHours);
			beginDate.setMinutes(beginMin);

			int endHours = Integer.parseInt(dndTime.substring(4,6));
			int endMin = Integer.parseInt(dndTime.substring(6, 8));
			Date endDate = new Date();
			endDate.setHours(endHours);
			endDate.setMinutes(endMin);
			Date currentDate = new Date();
			// DateUtil decides whether now falls in the range; any parse failure, such as a
			// shorter string, is logged and counts as outside quiet hours.
			return DateUtil.isDoNotDisturb(beginDate, endDate, currentDate);
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}
		return false;
	}

	private void insertMsgToDB(TMSDB tmsdb, String msgId) {
		CLog.i("msg inserted");

		Msg msg2 = new Msg();
		msg2.readYn = "N";
		msg2.delYn = "N";
		msg2.msgGrpCd = "999999";
		msg2.expireDate = "0";
		msg2.msgId = msgId;

		tmsdb.insertMsg(msg2);
	}
	/**
	 * Static, so every receiver instance shares it; it holds the last downloaded main image until
	 * the next onReceive clears it.
	 */
	private static Bitmap mPushImage;
	private void requestPushImg(final Context ctx, final Intent intent) {


		// Every outcome, whether success, error or exception, moves on to the thumbnail step, so a
		// failed download only loses the picture.
		final String notiImg = intent.getExtras().getString("notiImg");

		if(!isImagePush(notiImg)) {
			requestExtraThumbnailImage(ctx, intent);
			return;
		}

		try {
			ImageLoader imageLoader;
			RequestQueue volleyRequestQueue = QueueManager.getInstance().getRequestQueueForApplication();
			imageLoader = new ImageLoader(volleyRequestQueue, new BitmapLruCache());

			imageLoader.get(notiImg, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					CLog.e("onErrorResponse:"+APIManager.getInstance(ctx).getVolleyErrorMessage(volleyError));
					requestExtraThumbnailImage(ctx, intent);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response == null) {
						return;
					}

					// Volley's ImageLoader can call onResponse with a null bitmap before the
					// download completes; returning here waits for the later callback instead of
					// moving on twice.
					if (response.getBitmap() == null) {
						return;
					}
					hasImage = true;
					mPushImage = response.getBitmap();
					requestExtraThumbnailImage(ctx, intent);
				}
			});
		} catch (Exception e) {
			CLog.e(e.getMessage());
			requestExtraThumbnailImage(ctx, intent);
		}

	}

	private void requestExtraThumbnailImage(final Context ctx, final Intent intent) {

		// The thumbnail bitmap is handed to TMSUtil and only hasThumbnail records it here; every
		// outcome continues to checkCategory.
		String img = intent.getExtras().getString("thumbnail");

		if(!isImagePush(img)) {
			checkCategory(ctx, intent);
			return;
		}

		try {
			ImageLoader imageLoader;
			RequestQueue volleyRequestQueue = QueueManager.getInstance().getRequestQueueForApplication();
			imageLoader = new ImageLoader(volleyRequestQueue, new BitmapLruCache());

			imageLoader.get(img, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					CLog.e("onErrorResponse:"+APIManager.getInstance(ctx).getVolleyErrorMessage(volleyError));
					checkCategory(ctx, intent);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response == null) {
						return;
					}

					if (response.getBitmap() == null) {
						return;
					}
					hasThumbnail = true;
					Bitmap bitmap = response.getBitmap();
					TMSUtil.setThumbnailBitmap(ctx, bitmap);
					checkCategory(ctx, intent);

				}
			});
		} catch (Exception e) {
			CLog.e(e.getMessage());
			checkCategory(ctx, intent);
		}
	}

	private void checkCategory(Context context, Intent intent) {

		Bundle extras = intent.getExtras();


		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			checkStyle(context, intent);
			return;
		}

		PushMsg pushMsg = new PushMsg(extras);

		if (TextUtils.isEmpty(pushMsg.category)) {
			checkStyle(context, intent);
			return;
		}

		NotificationUtil notificationUtil = NotificationUtil.getInstance();

		if(notificationUtil.hasNotForegroundServicePermission(context)) {
			CLog.e("If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
			checkStyle(context, intent);
			return;
		}

		// Categories A and S start their services with fixed notification ids and a richPushType
		// marker, and return without calling showNotification.
		if ("A".equals(pushMsg.category)) {
			intent = new Intent(context, NotificationAnimatedService.class);
			extras.putInt("notificationId", 236);
			extras.putString("richPushType", "A");
			extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
			intent.putExtras(extras);
			intent.setAction("NotificationAnimatedService.ACTION_START");
			startService(context, intent);

			// A non-stackable setup still cancels existing notifications and zeroes the badge for
			// rich services.
			if(!TMSUtil.isNotificationToStackable(context)) {
				clearLauncherBadge(context, true);
			}
			return;
		}

		if ("S".equals(pushMsg.category)) {
			intent = new Intent(context, NotificationSlideService.class);
			extras.putInt("notificationId", 235);
			extras.putString("richPushType", "S");
			extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
			intent.putExtras(extras);
			intent.setAction("NotificationSlideService.ACTION_START");
			startService(context, intent);

			if(!TMSUtil.isNotificationToStackable(context)) {
				clearLauncherBadge(context, true);
			}
			return;
		}

		checkStyle(context, intent);
	}

	private void checkStyle(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		PushMsg pushMsg = new PushMsg(extras);

		if (TextUtils.isEmpty(pushMsg.getStyle())) {
			showNotification(context, intent, getNotificationForDefaultStyle(context, extras));
			return;
		}

		// With neither an image nor a thumbnail downloaded, any non-empty style uses the text
		// layout.
		if (!hasImage && !hasThumbnail) {
			showNotification(context, intent, NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false, hasThumbnail).build());
			return;
		}


		// Image styles need Lollipop; earlier releases get the default layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			showNotification(context, intent, getNotificationForDefaultStyle(context, extras));
			return;
		}

		// Styles C, F and Y select their own builders; any other style uses the default layout.
		if ("C".equals(pushMsg.getStyle())) {
			showNotification(context, intent, getNotificationForConversationStyle(context, extras));
			return;
		}

		if ("F".equals(pushMsg.getStyle())) {
			showNotification(
					context,
					intent,
					NotificationUtil.getInstance().getNotificationBuilderForFullImageStyle(context, extras, mPushImage, false, hasThumbnail).build()
							);
			return;
		}

		if ("Y".equals(pushMsg.getStyle())) {
			showNotification(
					context,
					intent,
					NotificationUtil.getInstance().getNotificationBuilderForYoutubeStyle(context, extras, mPushImage, false, hasThumbnail).build()
					);
			return;
		}

		showNotification(context, intent, getNotificationForDefaultStyle(context, extras));


	}

	private Notification getNotificationForConversationStyle(Context context, Bundle msg){
		// The conversation builder is used only when both the device and the app's target SDK are
		// at least API 28; otherwise the image-style builder is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
				TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.P) {
			return NotificationUtil.getInstance().getNotificationBuilderForConversationStyle(context, msg, mPushImage, hasThumbnail).build();
		} else {
			return NotificationUtil.getInstance().getNotificationForImageStyle(context, msg, mPushImage, hasThumbnail).build();
		}
	}
	private Notification getNotificationForDefaultStyle(Context context, Bundle extras){

		Notification notification;
		// The image layout is used only when the main image downloaded, otherwise the text layout;
		// the thumbnail flag is passed through in both cases.
		if(hasImage) {
			notification = NotificationUtil.getInstance().getNotificationForImageStyle(context, extras, mPushImage, hasThumbnail).build();
		} else {
			notification = NotificationUtil.getInstance().getNotificationForTextStyle(context, extras, false, hasThumbnail).build();
		}

		return notification;
	}

	private void showNotification(Context context, Intent intent, Notification notification) {

		// Non-stackable mode cancels every earlier notification and zeroes the stored badge before
		// posting, so only the newest notification remains.
		if(!TMSUtil.isNotificationToStackable(context)) {
			// clear all notification
			clearLauncherBadge(context, true);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle msg = intent.getExtras();

		// The id was placed in the extras by onPushMessage, so the same message posts under one
		// id.
		int notificationId = msg.getInt("notificationId");

		// The badge increase follows notify and comes before the popup, the database insert and
		// the event broadcast.
		notificationManager.notify(notificationId, notification);

		// 2.increase badge
		increaseLauncherBadge(context);

		// 3. make popup, insert to db, send to Event listener
		doAfterNotificationNotified(context, msg);

	}
	private void startService(Context context, Intent intent) {
		// From API 26 the foreground start is used; older releases use a plain startService.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	private void clearLauncherBadge(Context context, boolean isAll) {

		// Only a true isAll cancels notifications; the badge is zeroed in both cases.
		if(isAll) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}
		updateLauncherBadge(context, 0);
	}

	private void decreaseLauncherBadge(Context context) {

		if(TMSUtil.isLauncherBadgeAutoUpdateEnabled(context)) {
			// The count never drops below 0: 3 becomes 2, and 0 stays 0.
			int count = prefs.getInt("pref_badge_count", 0);

			// 0인경우 처리
			if (count > 0) {
				count--;
			} else {
				count = 0;
			}
			updateLauncherBadge(context, count);
		}
	}

	private void increaseLauncherBadge(Context context) {
		// Increase and decrease act only when badge auto-update is enabled, while
		// updateLauncherBadge also needs the badge itself enabled.
		if(TMSUtil.isLauncherBadgeAutoUpdateEnabled(context)) {
			int count = prefs.getInt("pref_badge_count", 0);
			count++;
			updateLauncherBadge(context, count);
		}
	}

	private void updateLauncherBadge(Context context, int count) {
		if(TMSUtil.isLauncherBadgeEnabled(context)) {

			// From API 26 the count is always stored and broadcast as 0, whatever value was passed
			// in.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				count = 0;
			}

			// The count is stored before the launch intent check, so it is saved even when the app
			// has no launch activity and no broadcast is sent.
			prefs.putInt("pref_badge_count", count);

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());

			if (intent == null) {
				return;
			}
			ComponentName cn = intent.getComponent();
			// The badge broadcast names the package and class of the app's launch activity along
			// with the count.
			Intent badgeUpdate = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badgeUpdate.putExtra("badge_count_package_name", cn.getPackageName());
			badgeUpdate.putExtra("badge_count_class_name", cn.getClassName());
			badgeUpdate.putExtra("badge_count", count);

			CLog.d("badge : "+count+" package : "+cn.getPackageName()+" class : "+cn.getClassName());
			context.sendBroadcast(new Intent(badgeUpdate));
		}

	}


	private void showPopup(Context context, Bundle bundle) {

		try {
			PushMsg m = new PushMsg(bundle);
			// A toast replaces the popup only when noti-or-popup mode is on and the message type
			// is T; otherwise the configured popup activity is started.
			if (TMSUtil.getNotiOrPopup(context) && m.msgType.equals("T")) {
				Toast.makeText(context, m.notiMsg, Toast.LENGTH_SHORT).show();
			} else {
				Class cls = null;
				String className  = TMSUtil.getPopupActivity(context);
				if(StringUtil.isEmpty(className)) return;
				try {
					cls = Class.forName(className);

				} catch (ClassNotFoundException e) {
					CLog.i("PopupActivity is not set or cannot found (" + className + ")");
					return;
				}
				CLog.i("pushPopupActivity :" + className);
				Intent intent = new Intent(context, cls);
				// NEW_TASK is required to start an activity from a receiver context; MULTIPLE_TASK
				// and NO_HISTORY are set with it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

				intent.putExtras(bundle);

				// With the foreground option on, the popup starts only when the keyguard is
				// unlocked and isOtherApp finds a matching top process.
				if(TMSUtil.isShowPopupActivityWhenForeground(context)) {
					if(isOtherApp(context)) {
						context.startActivity(intent);
					}
				} else {
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the popup is skipped; the rest of
			// doAfterNotificationNotified still runs.
			CLog.e(e.getMessage());
		}
	}

}
