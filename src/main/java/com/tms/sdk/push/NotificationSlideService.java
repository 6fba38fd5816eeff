/*
 * Shows a push message as a notification that displays one image at a time from a list of image
 * URLs read out of the payload, with back, next and close buttons that send actions back to this
 * same service. ACTION_START loads the first image through Volley, posts the notification and then
 * prefetches the other URLs into a map keyed by URL. ACTION_PREV and ACTION_NEXT move a wrapping
 * position and redraw with an image from that map. Every redraw reuses the payload bundle from the
 * latest command, and on API 28 a configuration callback redraws when the dark mode setting no
 * longer matches the flag stored at the last draw. onDestroy cancels pending requests, drops the
 * cached state and lowers the launcher badge.
 */
package com.tms.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.tms.sdk.R;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.MediaNotificationUtil;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.view.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSlideService extends BaseNotificationService {
	public static final int NOTIFICATION_ID = 235;
	public static final String ACTION_START = "NotificationSlideService.ACTION_START";
	public static final String ACTION_NEXT = "NotificationSlideService.ACTION_NEXT";
	public static final String ACTION_PREV = "NotificationSlideService.ACTION_PREV";
	public static final String ACTION_STOP = "NotificationSlideService.ACTION_STOP";
	public static final String EXTRA_KEY_HAS_THUMBNAIL = "EXTRA_KEY_HAS_THUMBNAIL";

	public static final int REQUEST_CODE_PREV = 1;
	public static final int REQUEST_CODE_NEXT = 2;
	public static final int REQUEST_CODE_STOP = 3;

	/**
	 * Index into imageUrlList of the image shown; getNextPosition and getPrevPosition keep it
	 * inside 0..size-1 by wrapping.
	 */
	private int position;
	private List<String> imageUrlList;
	/**
	 * Loaded bitmaps keyed by URL. onDestroy sets it to null, and Volley callbacks check for null
	 * so late responses are ignored.
	 */
	private HashMap<String, Bitmap> cashedResource;
	private RequestQueue requestQueue;
	private boolean hasThumbnail = false;
	/**
	 * Set by the first accepted ACTION_START. A second ACTION_START while this is true does not
	 * redraw; it stops the service and sends a restart event with the new payload.
	 */
	private boolean isRunning = false;
	/**
	 * Extras of the latest command. notifyNotificationWithImage also writes "darkModeOn" into it,
	 * which onConfigurationChanged compares against.
	 */
	private Bundle payloadBundle;
	private ComponentCallbacks componentCallbacks;

	@Override
	public void onCreate() {
		super.onCreate();

		// The list must exist before the first command, because getImageUrlList clears and refills
		// this same object instead of creating one.
		position = 0;
		imageUrlList = new ArrayList<>();
		cashedResource = new HashMap<>();

		sendEventForIncreaseLauncherBadge();

		// All image requests of this instance share this queue; it is started here and stopped in
		// onDestroy.
		requestQueue = QueueManager.getInstance().getNewRequestQueue(4);
		requestQueue.start();

		addComponentCallbacks();
	}

	private void addComponentCallbacks() {
		// Callbacks are registered only on API 28, the same level on which
		// notifyNotificationWithImage picks the night layout.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			componentCallbacks = getComponentCallbacks();
			registerComponentCallbacks(componentCallbacks);
		}
	}

	private void removeComponentCallbacks() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			// Errors while unregistering are ignored, and the field is nulled so a second call
			// does nothing.
			try {
				if (componentCallbacks != null) {
					unregisterComponentCallbacks(componentCallbacks);
					componentCallbacks = null;
				}
			} catch (Exception e) {

			}
		}
	}

	private ComponentCallbacks getComponentCallbacks() {
		return new ComponentCallbacks() {
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				// Redraws only when the current image is cached, a payload exists, and the system
				// dark mode differs from the "darkModeOn" flag saved at the last draw.
				// isStartAction is false, so startForeground is not called again.
				if (imageUrlList == null) {
					return;
				}
				String key = imageUrlList.get(position);
				if (TextUtils.isEmpty(key)) {
					return;
				}
				Bitmap bitmap = getImageInCashedResource(key);
				if (bitmap == null) {
					return;
				}
				if (payloadBundle == null) {
					return;
				}

				boolean isDarkMode = payloadBundle.getBoolean("darkModeOn");

				if (NotificationUtil.getInstance().isDarkMode(getApplicationContext()) == isDarkMode) {
					return;
				}
				CLog.d("refresh notification for darkMode");
				notifyNotificationWithImage(bitmap, false, payloadBundle);
			}

			@Override
			public void onLowMemory() {

			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.d("NotificationSlideService onDestroy()");

		// Sent before payloadBundle is cleared, because the badge intent attaches the payload
		// extras.
		sendEventForDecreaseLauncherBadge();

		removeComponentCallbacks();

		if (imageUrlList != null) {
			imageUrlList.clear();
			imageUrlList = null;
		}
		if (cashedResource != null) {
			cashedResource.clear();
			cashedResource = null;
		}
		if (payloadBundle != null) {
			payloadBundle.clear();
			payloadBundle = null;
		}

		if(requestQueue != null) {
			// A filter that accepts every request cancels all pending image downloads before the
			// queue stops.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
			requestQueue = null;
		}

		isRunning = false;

		stopForeground(true);

		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Read before any early return, so the thumbnail flag follows the latest intent even if
	    // the command is rejected.
	    hasThumbnail = intent.getBooleanExtra(EXTRA_KEY_HAS_THUMBNAIL, false);

		String action = intent.getAction();
		// Commands with no action, no extras or no usable image URL stop the service without
		// drawing anything.
		if(TextUtils.isEmpty(action)) {
			stopSelf();
			return START_NOT_STICKY;
		}

		if(intent.getExtras() == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		payloadBundle = intent.getExtras();

		// Replaces the URL list from any earlier command. The position is only reset on
		// ACTION_START.
		imageUrlList = getImageUrlList(payloadBundle);

		if(imageUrlList.size() == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}

		if(ACTION_START.equals(action)) {
			if(isRunning) {
				stopSelf();
				super.sendRestartServiceEventToPushReceiver(getApplicationContext(), payloadBundle);
				return START_NOT_STICKY;
			}

			new PushReceiver().doAfterNotificationNotified(getApplicationContext(), payloadBundle);

			isRunning = true;
			position = 0;

			// On API 26 and later, a text-only notification is put in the foreground right away,
			// before any image has loaded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notifyNotificationForStartForegroundService(payloadBundle);
			}

			final String imageUrlByPosition = imageUrlList.get(position);
			// On a cache miss the first image is fetched: a failure stops the service. A success
			// caches it, draws it with startForeground, and then prefetches the other URLs.
			if(getImageInCashedResource(imageUrlByPosition) == null) {
				ImageLoader imageRequest = new ImageLoader(requestQueue, new BitmapLruCache());
				imageRequest.get(imageUrlByPosition,
						new ImageLoader.ImageListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
								stopSelf();
							}

							@Override
							public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
								if (response == null || cashedResource == null) { // none after onDestroy
									return;
								}
								if (response.getBitmap() == null) {
									return;
								}
								Bitmap bitmap = response.getBitmap();

								CLog.d("action_start image 0 is cashed " + imageUrlByPosition);

								cashedResource.put(imageUrlByPosition, bitmap);
								notifyNotificationWithImage(bitmap, true, payloadBundle);

								requestImageList(imageUrlList);
							}
						}
				);
			} else {
				Bitmap image = cashedResource.get(imageUrlByPosition);
				notifyNotificationWithImage(image, true, payloadBundle);
			}
		} else if(ACTION_PREV.equals(action)) {
			// Steps back one with wraparound. If that image is not loaded yet, the loop keeps
			// stepping back up to size times until it finds a cached bitmap. Example: three URLs,
			// position 0, only index 0 cached: step to 2 (miss), then the loop tries 1 (miss) and
			// 0 (hit), draws index 0 and requests the missing ones again. If nothing is cached,
			// there is no redraw.
			position = getPrevPosition();

			final String imageUrlByPosition = imageUrlList.get(position);
			if(getImageInCashedResource(imageUrlByPosition) == null) {
				// move on to the nearest image that is already loaded
				for (int i = 0; i < imageUrlList.size(); i++) {
					Bitmap bitmap = getImageInCashedResource(imageUrlList.get(position = getPrevPosition()));
					if(bitmap == null) {
						continue;
					}
					notifyNotificationWithImage(bitmap, false, payloadBundle);
					requestImageList(imageUrlList);
					break;
				}
			} else {
				Bitmap image = cashedResource.get(imageUrlByPosition);
				notifyNotificationWithImage(image, false, payloadBundle);
			}
		} else if(ACTION_NEXT.equals(action)) {
			// Mirror of ACTION_PREV moving forward: a miss makes the loop walk forward to the
			// nearest cached image, draw it, and re-request the images that are still missing.
			position = getNextPosition();

			final String imageUrlByPosition = imageUrlList.get(position);
			if(getImageInCashedResource(imageUrlByPosition) == null) {
				// move on to the nearest image that is already loaded
				for (int i = 0; i < imageUrlList.size(); i++) {
					Bitmap bitmap = getImageInCashedResource(imageUrlList.get(position = getNextPosition()));
					if(bitmap == null) {
						continue;
					}
					notifyNotificationWithImage(bitmap, false, payloadBundle);
					requestImageList(imageUrlList);
					break;
				}
			} else {
				Bitmap image = cashedResource.get(imageUrlByPosition);
				notifyNotificationWithImage(image, false, payloadBundle);
			}
		} else if(ACTION_STOP.equals(action)) {
			// ACTION_STOP and any unknown action end the service; the cleanup happens in
			// onDestroy.
			stopSelf();
		} else {
			stopSelf();
		}

		return START_NOT_STICKY;
	}

	private void sendEventForIncreaseLauncherBadge() {
		Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
		// Badge broadcast to PushReceiver with type 5, sent once from onCreate; onDestroy sends
		// the matching type 1 broadcast.
		badgeIntent.setAction("pushreceiver.badge.action");
		badgeIntent.putExtra("pushreceiver.badge.type", 5);
		sendBroadcast(badgeIntent);
	}

	private void sendEventForDecreaseLauncherBadge() {
		Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
		badgeIntent.setAction("pushreceiver.badge.action");
		badgeIntent.putExtra("pushreceiver.badge.type", 1);
		if (payloadBundle != null) badgeIntent.putExtras(payloadBundle);
		sendBroadcast(badgeIntent);
	}

	private int getNextPosition() {
		// Pre-increments the field and wraps to 0 at the list size. With size 3: position 2
		// becomes 3, which is ≥ 3, so it becomes 0. The field is changed as a side effect.
		return ++position >= imageUrlList.size() ? (position = 0) : position;
	}

	private int getPrevPosition() {
		// Pre-decrements and wraps to the last index. With size 3: position 0 becomes -1, so it
		// becomes 2.
		return --position < 0 ? (position = (imageUrlList.size() - 1)) : position;
	}

	/**
	 * Parses the PushMsg contents as a JSON object and reads "img" as a string that itself holds a
	 * JSON array; empty entries are skipped. A JSONException, such as a missing "img" key or
	 * malformed JSON, is logged and returns the entries added so far, possibly none, which makes
	 * the caller stop.
	 */
	private List<String> getImageUrlList(Bundle bundle) {
		imageUrlList.clear();

		final PushMsg pushMsg = new PushMsg(bundle);
		final String contents = pushMsg.contents;
		if (TextUtils.isEmpty(contents)) {
			return imageUrlList;
		}

		try {
			JSONObject jsonObject = new JSONObject(contents);
			String imgArrayValue = jsonObject.getString("img");
			if (TextUtils.isEmpty(imgArrayValue)) {
				return imageUrlList;
			}

			JSONArray jsonArray = new JSONArray(imgArrayValue);
			for (int i = 0; i < jsonArray.length(); i++) {
				if (!TextUtils.isEmpty(jsonArray.getString(i))) {
					imageUrlList.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			CLog.e("parsed error : " + e.toString());
		}

		return imageUrlList;
	}

	/**
	 * Requests every non-empty URL that is not yet in the map. Results are stored and errors are
	 * only logged. Because a key is added only on success, a URL still downloading or previously
	 * failed is requested again on the next call.
	 */
	private void requestImageList(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			final String url = list.get(i);
			if(!TextUtils.isEmpty(url)) {
			    if(!cashedResource.containsKey(url)) {
					final int finalIndex = i;
					// Each loader gets its own BitmapLruCache, so Volley's memory cache is not
					// shared between calls; cashedResource is what persists between commands.
					ImageLoader imageRequest = new ImageLoader(requestQueue, new BitmapLruCache());
					imageRequest.get(url,
							new ImageLoader.ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
								}

								@Override
								public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
									if (response == null || cashedResource == null) { // none after onDestroy
										return;
									}
									if (response.getBitmap() == null) {
										return;
									}
									Bitmap bitmap = response.getBitmap();
									CLog.d("requestImageList() image " + finalIndex + " loading is complete " + url);

									cashedResource.put(url, bitmap);
								}
							}
					);
				}
			}
		}
	}

	/**
	 * Returns null after onDestroy has cleared the map, or when the URL has not loaded yet.
	 */
	private Bitmap getImageInCashedResource(String key) {
		if(cashedResource == null) {
			return null;
		}
		if(cashedResource.containsKey(key)) {
			return cashedResource.get(key);
		}
		return null;
	}

	/**
	 * The same notification goes into startForeground and notify under NOTIFICATION_ID, so the
	 * later image draws replace it in place; setOnlyAlertOnce keeps those updates silent.
	 */
	private void notifyNotificationForStartForegroundService(Bundle data) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notificationBuilderForNoScale = NotificationUtil.getInstance().getNotificationForBigTextStyle(getApplicationContext(), data, true, hasThumbnail);
		notificationBuilderForNoScale.setOnlyAlertOnce(true);

		startForeground(NOTIFICATION_ID, notificationBuilderForNoScale.build());
		notificationManager.notify(NOTIFICATION_ID, notificationBuilderForNoScale.build());
	}

	private void notifyNotificationWithImage(Bitmap bitmap, boolean isStartAction, Bundle data) {
		Context context = getApplicationContext();
		final PushMsg pushMsg = new PushMsg(data);
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

	    NotificationCompat.Builder builder = null;
		// The builder depends on the message style: empty gives custom text, "F" full image, "Y"
		// the YouTube style, and any other value the plain image style.
		if (TextUtils.isEmpty(pushMsg.getStyle())) {
			builder = NotificationUtil.getInstance().getNotificationForCustomTextStyle(context, data, bitmap, true, hasThumbnail);
		} else if ("F".equals(pushMsg.getStyle())) {
			builder = NotificationUtil.getInstance().getNotificationBuilderForFullImageStyle(context, data, bitmap, true, hasThumbnail);
		} else if ("Y".equals(pushMsg.getStyle())) {
			builder = NotificationUtil.getInstance().getNotificationBuilderForYoutubeStyle(context, data, bitmap, true, hasThumbnail);
		} else {
			builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, data, bitmap, hasThumbnail);
		}

		TMSUtil.getApplicationName(context);
		int icon = NotificationUtil.getInstance().getSmallIcon(context);
		DateUtil.getNotificationWhenTime();
		Bitmap largeIcon = NotificationUtil.getInstance().getLargeIcon(context, bitmap, hasThumbnail);

		int primaryTextColor = 0;
		int titleTextColor = 0;
		int secondaryTextColor = 0;
		int colorizeColor = 0;
		// When colorizing, the background and text colors are taken from the current bitmap;
		// otherwise only the primary text color comes from NotificationUtil.
		boolean isColorize = NotificationUtil.getInstance().isColorize(pushMsg);
		if(isColorize) {
			MediaNotificationUtil mediaUtil = new MediaNotificationUtil(context, bitmap);
			colorizeColor = mediaUtil.getBackgroundColor();
			primaryTextColor = mediaUtil.getPrimaryTextColor();
			secondaryTextColor = mediaUtil.getSecondaryTextColor();
			titleTextColor = primaryTextColor;
		} else {
			primaryTextColor = NotificationUtil.getInstance().getColor(context, isColorize);
		}

		RemoteViews notification;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && NotificationUtil.getInstance().isDarkMode(context)) {
			notification = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded_night);
		} else {
			notification = new RemoteViews(getPackageName(), R.layout.notification_slide_expanded);
		}

		// If the large icon is shown when expanded, the thumbnail setting chooses between an icon
		// derived from this bitmap and the default large icon; otherwise the icon computed above
		// is used.
		Bitmap largeImage = 	TMSUtil.isShowLargeIconWhenExpanded(context)
				? (TMSUtil.isShowThumbnailWhenExpanded(context))
				? NotificationUtil.getInstance().getLargeIcon(context, bitmap, hasThumbnail)
				: NotificationUtil.getInstance().getLargeIcon(context)
				: largeIcon;

		NotificationUtil.getInstance().makeLayoutForCustomStyle(context, notification, pushMsg,
				icon, largeImage, isColorize,
				primaryTextColor, titleTextColor, secondaryTextColor, colorizeColor, true);

		NotificationUtil.getInstance().setPaddingForCustomExpandStyle(context, notification);
		NotificationUtil.getInstance().setBigPictureForCustomExpandStyle(context, notification, bitmap);

		// Each button uses its own request code, so under FLAG_UPDATE_CURRENT the three
		// PendingIntents do not overwrite each other. Copying the payload into each one lets the
		// next command pass the extras and URL checks in onStartCommand.
		Intent prevIntent = new Intent(context, NotificationSlideService.class);
		prevIntent.setAction(ACTION_PREV);
		prevIntent.putExtras(data);
		PendingIntent prevPendingIntent = PendingIntent.getService(context, REQUEST_CODE_PREV, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setOnClickPendingIntent(R.id.notification_relativelayout_back, prevPendingIntent);

		Intent nextIntent = new Intent(context, NotificationSlideService.class);
		nextIntent.setAction(ACTION_NEXT);
		nextIntent.putExtras(data);
		PendingIntent nextPendingIntent = PendingIntent.getService(context, REQUEST_CODE_NEXT, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setOnClickPendingIntent(R.id.notification_imageview_next, nextPendingIntent);

		Intent stopIntent = new Intent(context, NotificationSlideService.class);
		stopIntent.setAction(ACTION_STOP);
		stopIntent.putExtras(data);
		PendingIntent stopPendingIntent = PendingIntent.getService(context, REQUEST_CODE_STOP, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setOnClickPendingIntent(R.id.notification_relativelayout_close, stopPendingIntent);

		builder.setCustomBigContentView(notification);
		builder.setOnlyAlertOnce(true);

		// Only the ACTION_START path promotes the service to the foreground; PREV, NEXT and dark
		// mode redraws just notify.
		if (isStartAction) {
			startForeground(NOTIFICATION_ID, builder.build());
		}

		// remembered so a later dark mode change can refresh the notification
		data.putBoolean("darkModeOn", NotificationUtil.getInstance().isDarkMode(context));

		// Keeps the bundle with the fresh "darkModeOn" flag, so the next configuration change
		// compares against this draw.
		payloadBundle = data;

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
