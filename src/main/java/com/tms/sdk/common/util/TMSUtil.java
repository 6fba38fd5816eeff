/*
 * Maps every stored SDK setting onto a named key in DataKeyUtil's string store, so each getter and
 * setter pair is a thin wrapper over get and set. Booleans are kept as "Y" or "N", numbers as
 * decimal text, classes and enums by name, and the large icon as Base64 PNG. An empty string
 * always means never set, and each getter then falls back to its own default. Read and click
 * batches are kept in Prefs instead, as JSON array text under a key, and every call reads, changes
 * and writes back the whole array. The thumbnail alone stays in memory.
 */
package com.tms.sdk.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.tms.sdk.ITMSConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * The SDK's stored settings and identity, kept as DataKeys (read-message batches in Prefs), and small helpers.
 */
public class TMSUtil {
	/**
	 * Held only in this static field, so it is shared by every caller in the process and, unlike
	 * the stored settings, is gone once the process restarts.
	 */
	private static Bitmap thumbnailBitmap;

	private static String get(Context context, String key) {
		return DataKeyUtil.getDBKey(context, key);
	}

	private static void set(Context context, String key, String value) {
		// Mapping null to "" makes a cleared value look the same as a key never written, so the
		// defaults in getFlag and getInt apply again.
		DataKeyUtil.setDBKey(context, key, value == null ? "" : value);
	}

	private static boolean getFlag(Context context, String key, boolean defaultValue) {
		String value = get(context, key);
		// "" gives the default and "Y" gives true; any other text, including "N" or lowercase "y",
		// gives false.
		return value.isEmpty() ? defaultValue : "Y".equals(value);
	}

	private static void setFlag(Context context, String key, boolean value) {
		set(context, key, value ? "Y" : "N");
	}

	private static int getInt(Context context, String key, int defaultValue) {
		try {
			// Any text that does not parse, "" included, yields the default: "abc" gives
			// defaultValue, while "-5" gives -5.
			return Integer.parseInt(get(context, key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static void setInt(Context context, String key, int value) {
		set(context, key, String.valueOf(value));
	}

	/**
	 * getName gives the binary name, so a nested class is stored as Outer$Inner; a null class
	 * clears the key.
	 */
	private static void setClass(Context context, String key, Class<?> cls) {
		set(context, key, cls == null ? "" : cls.getName());
	}

	// identity, server and session
	public static String getApplicationKey(Context context) { return get(context, "app_key"); }
	public static void setApplicationKey(Context context, String appKey) { set(context, "app_key", appKey); }
	/**
	 * APIManager.call reads this value, and an empty result makes it answer "904" without sending
	 * a request.
	 */
	public static String getServerUrl(Context context) { return get(context, "server_url"); }
	public static void setServerUrl(Context context, String url) { set(context, "server_url", url); }
	public static String getCustId(Context context) { return get(context, "cust_id"); }
	public static void setCustId(Context context, String custId) { set(context, "cust_id", custId); }
	public static String getDeviceId(Context context) { return get(context, "device_id"); }
	public static void setDeviceId(Context context, String deviceId) { set(context, "device_id", deviceId); }
	public static String getUUID(Context context) { return get(context, "uuid"); }
	public static void setUUID(Context context, String uuid) { set(context, "uuid", uuid); }
	public static String getEnableUUIDFlag(Context context) { return get(context, "enable_TmsUUID"); }
	public static String getGCMProjectId(Context context) { return get(context, "gcm_project_id"); }
	public static void setGCMProjectId(Context context, String id) { set(context, "gcm_project_id", id); }
	public static String getGCMToken(Context context) { return get(context, "registration_id"); }
	public static void setGCMToken(Context context, String token) { set(context, "registration_id", token); }
	public static String getGoogleID(Context context) { return get(context, "google_id"); }
	public static void setGoogleID(Context context, String id) { set(context, "google_id", id); }
	public static String getPcId(Context context) { return get(context, "pref_gspcid"); }
	public static void setPcId(Context context, String id) { set(context, "pref_gspcid", id); }
	public static String getWapcId(Context context) { return get(context, "pref_wapcid"); }
	public static void setWapcId(Context context, String id) { set(context, "pref_wapcid", id); }
	/**
	 * Sent as "id" in every API body; it is "" until set.
	 */
	public static String getAppUserId(Context context) { return get(context, "app_user_id"); }
	public static void setAppUserId(Context context, String id) { set(context, "app_user_id", id); }
	public static void setEncKey(Context context, String key) { set(context, "enc_key", key); }
	public static void setDeviceCertStatus(Context context, String status) { set(context, "pref_devicecert_status", status); }
	public static String getLicenseFlag(Context context) { return get(context, "license_flag"); }
	public static void setLicenseFlag(Context context, String flag) { set(context, "license_flag", flag); }
	public static String getSDKLockFlag(Context context) { return get(context, "sdk_lock_flag"); }
	public static void setSDKLockFlag(Context context, String flag) { set(context, "sdk_lock_flag", flag); }
	/**
	 * Returns the raw stored text ("Y", "N" or ""), while setMQTTFlag writes through setFlag, so
	 * callers compare the result against "Y".
	 */
	public static String getMQTTFlag(Context context) { return get(context, "mqtt_flag"); }
	public static void setMQTTFlag(Context context, boolean enabled) { setFlag(context, "mqtt_flag", enabled); }
	public static String getPrivateFlag(Context context) { return get(context, "private_flag"); }

	/** Both private server URLs are kept; the one of the protocol the server named ("T" tcp, "S" ssl) is used, else tcp first. */
	public static void setMQTTServerUrl(Context context, String sslUrl, String tcpUrl) {
		set(context, "mqtt_server_ssl_url", sslUrl);
		set(context, "mqtt_server_tcp_url", tcpUrl);
	}

	public static String getMQTTServerUrl(Context context) {
		String ssl = get(context, "mqtt_server_ssl_url");
		String tcp = get(context, "mqtt_server_tcp_url");
		String protocol = get(context, "private_protocol");
		// Protocol "S" gives the ssl URL, and so does no protocol when the tcp URL is empty.
		// Protocol "T", or any other non-"S" protocol with a tcp URL present, gives the tcp URL. A
		// blank result comes back as null, so protocol "T" with no tcp URL gives null even when an
		// ssl URL is stored.
		if ("S".equals(protocol) || ("".equals(tcp) && !"T".equals(protocol))) return StringUtil.isEmpty(ssl) ? null : ssl;
		return StringUtil.isEmpty(tcp) ? null : tcp;
	}

	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	public static String getApplicationId(Context context) {
		return context.getPackageName();
	}

	public static String getApplicationName(Context context) {
		// loadLabel returns a CharSequence, which String.valueOf turns into plain text.
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/** The application meta-data TMS_SET_ARRIVE asks for arrival receipts. */
	public static boolean checkArriveFlagOnAndroidManifest(Context context) {
		try {
			// Without GET_META_DATA the metaData bundle comes back null. A missing key, or a value
			// that is not a boolean, reads as false.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean("TMS_SET_ARRIVE", false);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isDeclaredBroadcastReceiver(Context context, Class<?> cls) {
		// A null class returns false without any package lookup.
		return cls != null && isDeclaredBroadcastReceiver(context, cls.getName());
	}

	public static boolean isDeclaredBroadcastReceiver(Context context, String className) {
		try {
			// getReceiverInfo throws when the component is not declared in the manifest; any
			// exception, not only that one, counts as not declared.
			context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// read and click batches, kept in Prefs as JSON arrays
	public static JSONArray getReadMsgBatchListToPrefs(Context context) {
		// The one-argument form always uses the key "read_list".
		return getReadMsgBatchListToPrefs(context, "read_list");
	}

	public static JSONArray getReadMsgBatchListToPrefs(Context context, String key) {
		try {
			String list = new Prefs(context).getString(key);
			// A blank or missing entry gives an empty array, and so does malformed text, which is
			// caught below. Callers therefore always get a fresh, non-null array, and the next
			// write replaces the malformed text.
			return StringUtil.isEmpty(list) ? new JSONArray() : new JSONArray(list);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public static void addReadMsgBatchListToPrefs(Context context, JSONArray reads) {
		JSONArray list = getReadMsgBatchListToPrefs(context);
		for (int i = 0; i < reads.length(); i++) {
			// Items are appended in order with no de-duplication, so a message queued twice
			// appears twice.
			list.put(reads.opt(i));
		}
		new Prefs(context).putString("read_list", list.toString());
	}

	public static void addReadMsgBatchListToPrefs(Context context, String key, JSONObject item) {
		JSONArray list = getReadMsgBatchListToPrefs(context, key);
		// The same read, append and write cycle for any key, one item at a time.
		list.put(item);
		new Prefs(context).putString(key, list.toString());
	}

	// drops the sent entries; those queued while the send was pending stay
	public static void removeReadMsgBatchList(Context context, String key, JSONArray sent) {
		List<String> sentItems = new ArrayList<>();
		for (int i = 0; i < sent.length(); i++) {
			// Entries are matched by their JSON text, so an object matches only if it serialises
			// identically, key order included.
			sentItems.add(String.valueOf(sent.opt(i)));
		}
		JSONArray list = getReadMsgBatchListToPrefs(context, key);
		JSONArray rest = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			// Every stored entry equal to a sent one is dropped, including an identical entry
			// queued again while the send was pending. For example, sent [A, B] against stored [A,
			// B, C] leaves [C].
			if (!sentItems.contains(String.valueOf(list.opt(i)))) {
				rest.put(list.opt(i));
			}
		}
		new Prefs(context).putString(key, rest.toString());
	}

	public static JSONObject getReadParam(String msgId) {
		JSONObject read = new JSONObject();
		try {
			read.put("msgId", msgId);
			// workday holds the full 14-digit yyyyMMddHHmmss stamp.
			read.put("workday", DateUtil.getNowDate());
		} catch (JSONException e) {
			// On a JSONException the error is logged and the object is returned with whatever had
			// been put into it so far.
			CLog.e(e.getMessage());
		}
		return read;
	}

	/** The script appended to HTML messages: assets/tms-sdk.js when the app ships it. */
	public static String getAddScript(Context context) {
		// Try-with-resources closes both the scanner and the stream; the "\\A" delimiter makes
		// next() return the whole file as one token.
		try (InputStream in = context.getAssets().open("tms-sdk.js"); Scanner scanner = new Scanner(in, "UTF-8")) {
			return "<script>" + scanner.useDelimiter("\\A").next() + "</script>";
		} catch (Exception e) {
			// A missing asset throws IOException and an empty one makes next() throw
			// NoSuchElementException; both give "".
			return "";
		}
	}

	public static Bundle jsonToBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Only top-level keys are copied, each as a string: a nested object or array becomes
			// its JSON text, and a number its decimal text.
			bundle.putString(key, json.optString(key));
		}
		return bundle;
	}

	// badges
	public static boolean isNotificationBadgeEnabled(Context context) { return getFlag(context, "notification_badge_enabled", true); }
	public static void setNotificationBadgeEnabled(Context context, boolean enabled) { setFlag(context, "notification_badge_enabled", enabled); }
	/**
	 * When unset, the three launcher switches read false, while isNotificationBadgeEnabled above
	 * reads true, because of the defaults passed to getFlag.
	 */
	public static boolean isLauncherBadgeEnabled(Context context) { return getFlag(context, "launcher_badge_enabled", false); }
	public static void setLauncherBadgeEnabled(Context context, boolean enabled) { setFlag(context, "launcher_badge_enabled", enabled); }
	public static boolean isLauncherBadgeAutoUpdateEnabled(Context context) { return getFlag(context, "launcher_badge_auto_update_enabled", false); }
	public static void setLauncherBadgeAutoUpdateEnabled(Context context, boolean enabled) { setFlag(context, "launcher_badge_auto_update_enabled", enabled); }
	public static boolean isLauncherBadgeAutoClearEnabled(Context context) { return getFlag(context, "launcher_badge_auto_clear_enabled", false); }
	public static void setLauncherBadgeAutoClearEnabled(Context context, boolean enabled) { setFlag(context, "launcher_badge_auto_clear_enabled", enabled); }

	// default dialog
	public static void setCancellable(Context context, boolean value) { setFlag(context, "isCancellable", value); }
	/**
	 * These dialog settings are stored through setFlag, setInt, set and setClass, so a null text
	 * or class clears its key.
	 */
	public static void setCornerStyle(Context context, int value) { setInt(context, "cornerStyle", value); }
	public static void setHasShadow(Context context, boolean value) { setFlag(context, "hasShadow", value); }
	public static void setDimOnOutside(Context context, boolean value) { setFlag(context, "isDimOnOutside", value); }
	public static void setHasTransition(Context context, boolean value) { setFlag(context, "hasTransition", value); }
	public static void setShowOnLockScreen(Context context, boolean value) { setFlag(context, "showOnLockScreen", value); }
	/**
	 * Colours and sizes are stored as decimal text, so opaque white, the int -1, is kept as "-1"
	 * and reads back unchanged.
	 */
	public static void setBackgroundColor(Context context, int value) { setInt(context, "backgroundColor", value); }
	public static void setTitleTextColor(Context context, int value) { setInt(context, "titleTextColor", value); }
	public static void setTitleTextSize(Context context, int value) { setInt(context, "titleTextSize", value); }
	public static void setContentTextColor(Context context, int value) { setInt(context, "contentTextColor", value); }
	public static void setContentTextSize(Context context, int value) { setInt(context, "contentTextSize", value); }
	public static void setLeftButtonTextColor(Context context, int value) { setInt(context, "leftButtonTextColor", value); }
	public static void setLeftButtonTextSize(Context context, int value) { setInt(context, "leftButtonTextSize", value); }
	public static void setLeftButtonBackgroundColor(Context context, int value) { setInt(context, "leftButtonBackgroundColor", value); }
	public static void setRightButtonTextColor(Context context, int value) { setInt(context, "rightButtonTextColor", value); }
	public static void setRightButtonTextSize(Context context, int value) { setInt(context, "rightButtonTextSize", value); }
	public static void setRightButtonBackgroundColor(Context context, int value) { setInt(context, "rightButtonBackgroundColor", value); }
	public static void setLeftButtonText(Context context, String value) { set(context, "leftButtonText", value); }
	public static void setRightButtonText(Context context, String value) { set(context, "rightButtonText", value); }
	public static void setLeftButtonClickListenerAction(Context context, String value) { set(context, "leftButtonClickListenerAction", value); }
	public static void setLeftButtonClickListenerReceiver(Context context, Class<?> cls) { setClass(context, "leftButtonClickListenerReceiver", cls); }
	public static void setRightButtonClickListenerAction(Context context, String value) { set(context, "rightButtonClickListenerAction", value); }
	public static void setRightButtonClickListenerReceiver(Context context, Class<?> cls) { setClass(context, "rightButtonClickListenerReceiver", cls); }

	// network
	public static int getNetworkTimeout(Context context) { return getInt(context, "networkTimeout", ITMSConsts.NETWORK_TIME_OUT_MS); }
	public static void setNetworkTimeout(Context context, int value) { setInt(context, "networkTimeout", value); }
	/**
	 * The timeout and retry count feed APIManager's DefaultRetryPolicy; an unset or unparseable
	 * value falls back to the ITMSConsts constant.
	 */
	public static int getNetworkRetryCount(Context context) { return getInt(context, "networkRetryCount", ITMSConsts.NETWORK_RETRY_COUNT); }
	public static void setNetworkRetryCount(Context context, int value) { setInt(context, "networkRetryCount", value); }
	public static float getNetworkBackoffMultiplier(Context context) {
		String value = get(context, "networkBackoffMultiplier");
		// Unlike getInt, a non-empty value is parsed with no catch, so stored non-numeric text
		// throws NumberFormatException.
		return value.isEmpty() ? ITMSConsts.NETWORK_BACKOFF_MULTIPLIER : Float.parseFloat(value);
	}
	/**
	 * Stored with String.valueOf, so 1.5f is kept as "1.5" and reads back exactly.
	 */
	public static void setNetworkBackoffMultiplier(Context context, float value) { set(context, "networkBackoffMultiplier", String.valueOf(value)); }
	public static void setNetworkPreventDuplicatedRequestEnabled(Context context, boolean value) { setFlag(context, "networkPreventDuplicatedRequestEnabled", value); }
	public static void setNetworkPreventDuplicatedRequestMinimumInterval(Context context, int value) { setInt(context, "networkPreventDuplicatedRequestMinimumInterval", value); }

	// notification
	public static boolean isNotificationToExpandable(Context context) { return getFlag(context, "notification_expandable", true); }
	public static void setNotificationToExpandable(Context context, boolean value) { setFlag(context, "notification_expandable", value); }
	/**
	 * Groupable and stackable default to false when unset, while expandable above defaults to
	 * true.
	 */
	public static boolean isNotificationToGroupable(Context context) { return getFlag(context, "noti_group_flag", false); }
	public static void setNotificationToGroupable(Context context, boolean value) { setFlag(context, "noti_group_flag", value); }
	public static boolean isNotificationToStackable(Context context) { return getFlag(context, "notification_stackable", false); }
	public static void setNotificationToStackable(Context context, boolean value) { setFlag(context, "notification_stackable", value); }
	public static String getBigNotiContextMsg(Context context) { return get(context, "big_text_mode"); }
	public static void setBigNotiContextMsg(Context context, String value) { set(context, "big_text_mode", value); }
	public static boolean isWakeLockScreen(Context context) { return getFlag(context, "screen_wakeup_flag", false); }
	public static void setWakeLockScreen(Context context, boolean value) { setFlag(context, "screen_wakeup_flag", value); }
	public static String getPopupActivity(Context context) { return get(context, "push_popup_activity"); }
	public static void setPopupActivity(Context context, String className) { set(context, "push_popup_activity", className); }
	public static boolean getNotiOrPopup(Context context) { return getFlag(context, "notiorpopup_setting", false); }
	/**
	 * Boolean.TRUE.equals turns a null argument into false instead of failing on unboxing.
	 */
	public static void setNotiOrPopup(Context context, Boolean isPopup) { setFlag(context, "notiorpopup_setting", Boolean.TRUE.equals(isPopup)); }
	public static boolean isShowPopupActivityWhenForeground(Context context) { return getFlag(context, "ispopup_activity", false); }
	public static void setShowPopupActivityWhenForeground(Context context, Boolean value) { setFlag(context, "ispopup_activity", Boolean.TRUE.equals(value)); }
	public static boolean isUseCustomLayout(Context context) { return getFlag(context, "notification_use_custom_layout", false); }
	public static void setUseCustomLayout(Context context, boolean value) { setFlag(context, "notification_use_custom_layout", value); }
	/**
	 * 0 when unset or unparseable.
	 */
	public static int getIconId(Context context) { return getInt(context, "notification_icon_id", 0); }
	public static void setIconId(Context context, int value) { setInt(context, "notification_icon_id", value); }
	public static int getLargeIconId(Context context) { return getInt(context, "notification_large_icon_id", 0); }
	public static String getNotiBackColor(Context context) { return get(context, "notification_color"); }
	public static void setNotiBackColor(Context context, String value) { set(context, "notification_color", value); }
	public static int getNotiSound(Context context) { return getInt(context, "sound", 0); }
	public static void setNotiSound(Context context, int value) { setInt(context, "sound", value); }
	public static String getNotificationChannelId(Context context) { return get(context, "notification_channel_id_set_by_forced"); }
	public static void setNotificationChannelId(Context context, String value) { set(context, "notification_channel_id_set_by_forced", value); }
	public static String getNotificationChannelName(Context context) { return get(context, "notification_channel_name"); }
	public static void setNotificationChannelName(Context context, String value) { set(context, "notification_channel_name", value); }
	public static String getNotificationChannelDescription(Context context) { return get(context, "notification_channel_description"); }
	public static void setNotificationChannelDescription(Context context, String value) { set(context, "notification_channel_description", value); }
	public static String getNotificationChannelMutedName(Context context) { return get(context, "notification_channel_muted_name"); }
	public static void setNotificationChannelMutedName(Context context, String value) { set(context, "notification_channel_muted_name", value); }
	public static String getNotificationChannelMutedDescription(Context context) { return get(context, "notification_channel_muted_description"); }
	public static void setNotificationChannelMutedDescription(Context context, String value) { set(context, "notification_channel_muted_description", value); }
	public static boolean isCanModifyNotificationChannelByUser(Context context) { return getFlag(context, "can_modify_notification_channel_by_user", false); }
	public static void setCanModifyNotificationChannelByUser(Context context, boolean value) { setFlag(context, "can_modify_notification_channel_by_user", value); }
	/**
	 * Defaults to 4 when unset or unparseable.
	 */
	public static int getNotificationChannelImportance(Context context) { return getInt(context, "notification_importance", 4); }
	public static void setNotificationChannelImportance(Context context, int value) { setInt(context, "notification_importance", value); }
	public static void setNotificationPriority(Context context, int value) { setInt(context, "notification_priority", value); }
	public static String getNotificationClickListenerAction(Context context) { return get(context, "noti_receiver_action"); }
	public static void setNotificationClickListenerAction(Context context, String value) { set(context, "noti_receiver_action", value); }
	public static String getNotificationClickListenerClass(Context context) { return get(context, "noti_receiver_class"); }
	/**
	 * Stores the class name; the matching getter returns that name as text, or "" once cleared,
	 * not a Class.
	 */
	public static void setNotificationClickListenerClass(Context context, Class<?> cls) { setClass(context, "noti_receiver_class", cls); }
	public static String getNotificationEventListenerAction(Context context) { return get(context, "push_receiver_action"); }
	public static void setNotificationEventListenerAction(Context context, String value) { set(context, "push_receiver_action", value); }
	public static String getNotificationEventListenerClass(Context context) { return get(context, "push_receiver_class"); }
	public static void setNotificationEventListenerClass(Context context, Class<?> cls) { setClass(context, "push_receiver_class", cls); }
	public static String getNotificationInterceptorAction(Context context) { return get(context, "notificationInterceptorAction"); }
	public static void setNotificationInterceptorAction(Context context, String value) { set(context, "notificationInterceptorAction", value); }
	public static String getNotificationInterceptorClass(Context context) { return get(context, "notificationInterceptorReceiver"); }
	public static void setNotificationInterceptorClass(Context context, Class<?> cls) { setClass(context, "notificationInterceptorReceiver", cls); }
	public static String getNotificationClickActivityAction(Context context) { return get(context, "NotificationClickActivityAction"); }
	public static void setNotificationClickActivityAction(Context context, String value) { set(context, "NotificationClickActivityAction", value); }
	public static String getNotificationClickActivityClass(Context context) { return get(context, "NotificationClickActivityClass"); }
	public static void setNotificationClickActivityClass(Context context, Class<?> cls) { setClass(context, "NotificationClickActivityClass", cls); }
	public static boolean getNotificationClickActivityUseBackStack(Context context) { return getFlag(context, "NotificationClickActivityUseBackStack", false); }
	public static void setNotificationClickActivityUseBackStack(Context context, boolean value) { setFlag(context, "NotificationClickActivityUseBackStack", value); }
	/**
	 * When unset, the thumbnail is shown and the large icon is shown when expanded, but the
	 * thumbnail when expanded is not.
	 */
	public static boolean isShowThumbnail(Context context) { return getFlag(context, "notification_show_thumbnail", true); }
	public static void setShowThumbnail(Context context, boolean value) { setFlag(context, "notification_show_thumbnail", value); }
	public static boolean isShowThumbnailWhenExpanded(Context context) { return getFlag(context, "notification_show_thumbnail_when_expanded", false); }
	public static void setShowThumbnailWhenExpanded(Context context, boolean value) { setFlag(context, "notification_show_thumbnail_when_expanded", value); }
	public static boolean isShowLargeIconWhenExpanded(Context context) { return getFlag(context, "notification_show_large_icon_when_expanded", true); }
	public static void setShowLargeIconWhenExpanded(Context context, boolean value) { setFlag(context, "notification_show_large_icon_when_expanded", value); }

	public static ImageView.ScaleType getImageScaleType(Context context) {
		String value = get(context, "notification_expanded_image_scale_type");
		// The stored text must be an enum constant's name as written by setImageScaleType; any
		// other text makes valueOf throw IllegalArgumentException.
		return value.isEmpty() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.valueOf(value);
	}
	public static void setImageScaleType(Context context, ImageView.ScaleType type) { set(context, "notification_expanded_image_scale_type", type.name()); }
	public static ITMSConsts.IMAGE_PADDING_TYPE getImagePaddingType(Context context) {
		String value = get(context, "notification_expanded_padding_type");
		// When unset, the first declared constant is used, so reordering
		// ITMSConsts.IMAGE_PADDING_TYPE changes this default; the ratio type below works the same
		// way.
		return value.isEmpty() ? ITMSConsts.IMAGE_PADDING_TYPE.values()[0] : ITMSConsts.IMAGE_PADDING_TYPE.valueOf(value);
	}
	public static void setImagePaddingType(Context context, ITMSConsts.IMAGE_PADDING_TYPE type) { set(context, "notification_expanded_padding_type", type.name()); }
	public static ITMSConsts.IMAGE_RATIO_TYPE getImageRatioType(Context context) {
		String value = get(context, "notification_expanded_ratio_type");
		return value.isEmpty() ? ITMSConsts.IMAGE_RATIO_TYPE.values()[0] : ITMSConsts.IMAGE_RATIO_TYPE.valueOf(value);
	}
	public static void setImageRatioType(Context context, ITMSConsts.IMAGE_RATIO_TYPE type) { set(context, "notification_expanded_ratio_type", type.name()); }

	/** The large icon is kept as a Base64 PNG; null clears it. */
	public static Bitmap getLargeIconBitmap(Context context) {
		String value = get(context, "largeIconBitmap");
		// "" means no icon was stored, or it was cleared by a null bitmap.
		if (value.isEmpty()) return null;
		byte[] bytes = Base64.decode(value, Base64.DEFAULT);
		// decodeByteArray returns null for bytes it cannot decode, while text that is not valid
		// Base64 makes Base64.decode throw IllegalArgumentException.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static void setLargeIconBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			set(context, "largeIconBitmap", "");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect and the icon comes back pixel for
		// pixel. DEFAULT Base64 adds line breaks, which decode accepts.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		set(context, "largeIconBitmap", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
	}

	/** The thumbnail of the push being shown, held in memory. */
	public static Bitmap getThumbnailBitmap(Context context) {
		return thumbnailBitmap;
	}

	public static void setThumbnailBitmap(Context context, Bitmap bitmap) {
		// Replaces any earlier thumbnail; null clears it.
		thumbnailBitmap = bitmap;
	}
}
