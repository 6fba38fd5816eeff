/*
 * Builds Android push notifications from a payload Bundle. It prepares the notification channel
 * and assembles a NotificationCompat.Builder with sound, vibration, grouping and click/delete
 * PendingIntents. It then adds one of several styles: big text, big picture, custom RemoteViews
 * text or image, a thumbnail layout, a full-image layout, or a messaging conversation. Each style
 * wraps the payload in a PushMsg, gets its base from getNotificationCompatBuilder, and fills
 * collapsed and expanded RemoteViews through makeLayoutForCustomStyle and the layout selectors,
 * which depend on SDK level, target SDK, dark mode, launcher and model checks, and the image
 * aspect ratio. Colors come either from a configured string checked for contrast, or from an image
 * palette when colorize is on.
 */
package com.tms.sdk.common.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.system.StructUtsname;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.tms.sdk.ITMSConsts;
import com.tms.sdk.R;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements ITMSConsts so its enum types, such as IMAGE_PADDING_TYPE, can be named unqualified.
 * Settings are read through TMSUtil and DataKeyUtil on every call. The only static field that is
 * not a constant is the singleton instance.
 */
public class NotificationUtil implements ITMSConsts {

    /**
     * Smallest-width threshold in dp. A configuration at or above it counts as a tablet in
     * isRunningOnTablet.
     */
    private final static int TABLET_SMALLEST_WIDTH_DP = 600;
    /**
     * Height in dp added to the scaled image height before
     * getBigContentRemoteViewsForCustomImageStyle picks a fixed-height expanded layout.
     */
    private final static float COLLAPSED_LAYOUT_HEIGHT_DP_V24 = 96;

    /**
     * Panel widths in dp returned by getDeviceNotificationPanelWidthDp. This one is used when the
     * measured width is zero or negative. The next three replace the measured width for specific
     * device classes.
     */
    private final static float DEFAULT_NOTIFICATION_PANEL_WIDTH_DP = 360;
    private final static float SAMSUNG_TABLET_DEVICE_NOTIFICATION_PANEL_WIDTH_DP = 570;
    private final static float DEFAULT_TABLET_DEVICE_NOTIFICATION_PANEL_WIDTH_DP = 408;
    private final static float DEFAULT_GALAXY_FOLD_DEVICE_NOTIFICATION_PANEL_WIDTH_DP = 320;

    /**
     * Appended to the application id to form the FileProvider authority used by the conversation
     * style. When getUriForFile fails with NullPointerException for it, that style falls back to
     * the image style.
     */
    public final static String AUTHORITIES_PROVIDER_APPENDIX = ".tms.provider";
    /**
     * Id of the muted channel used when the builder is created with hideBigViewFlag set. See
     * createNotificationChannelForForegroundService.
     */
    public static final String NOTIFICATION_CHANNEL_ID_FOR_RICH_PUSH = "NotificationRich.ID";

    /**
     * Cache-relative paths. The conversation style writes to the same path as
     * IMAGE_PATH_BIG_PICTURE, but it builds that string inline.
     */
    public static final String IMAGE_PATH_ROOT = "image";
    public static final String IMAGE_PATH_BIG_PICTURE = "image/bigPicture.png";
    public static final String IMAGE_PATH_THUMBNAIL = "image/thumbnail.png";
    public static final String IMAGE_PATH_LARGE_ICON = "image/largeIcon.png";

    /**
     * Minimum value from NotificationColorUtil.calculateContrast that a color must exceed to be
     * kept against white, or against black as well. It is a float literal widened to double.
     */
    public static final double SAFE_CONTRAST_DIFFERENCE_VALUE = 1.6f;

    /**
     * Created lazily in getInstance without synchronization. It is the class's only non-constant
     * field.
     */
    private static NotificationUtil instance;

    private NotificationUtil() {

    }

    public static NotificationUtil getInstance() {
        if (instance == null) {
            instance = new NotificationUtil();
        }
        return instance;
    }

    /**
     * Float conversion without rounding: 360 dp at density 3.0 gives 1080.0 px.
     */
    public float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adds 0.5 before truncating, which rounds half up for positive values. At density 2.75, 16 dp
     * gives 44.0 + 0.5 = 44.5, truncated to 44 px, and 18 dp gives 49.5 + 0.5 = 50.0, so 50 px.
     */
    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * The same rounding in the other direction: 100 px at density 3.0 is 33.33 + 0.5, truncated to
     * 33 dp.
     */
    public int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((px / density) + 0.5f);
    }

    public float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * widthPixels and heightPixels follow the current orientation. That is why
     * getDeviceNotificationPanelWidthDp switches to the height in landscape.
     */
    public float getDeviceWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public float getDeviceHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Uses smallestScreenWidthDp, so the result does not change with rotation. A width of 600 dp
     * or more counts as a tablet.
     */
    public boolean isRunningOnTablet(Context context) {
        int smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidthDp >= TABLET_SMALLEST_WIDTH_DP) {
            return true;
        }
        return false;
    }

    /**
     * Order matters here. A zero or negative measurement returns the default before any device
     * check, and a fold-device match wins over the tablet check. Only tablets have the measured
     * width replaced. Example: a 1080 px-wide phone in portrait at density 3.0 yields 360 dp. On a
     * tablet configuration the result is 570 or 408, depending on isSamsungDevice.
     */
    private float getDeviceNotificationPanelWidthDp(Context context) {
        float width;
        // in landscape the panel follows the shorter side of the screen
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = pxToDp(context, getDeviceHeightPx(context));
        } else {
            width = pxToDp(context, getDeviceWidthPx(context));
        }
        CLog.d("deviceWidth : " + width);

        if (width <= 0) {
            return DEFAULT_NOTIFICATION_PANEL_WIDTH_DP;
        }

        if (isSamsungGalaxyFoldDevice(context)) {
            return DEFAULT_GALAXY_FOLD_DEVICE_NOTIFICATION_PANEL_WIDTH_DP;
        }

        if (isRunningOnTablet(context)) {
            CLog.i("isRunningOnTablet : true");
            if (isSamsungDevice(context)) {
                width = SAMSUNG_TABLET_DEVICE_NOTIFICATION_PANEL_WIDTH_DP;
            } else {
                width = DEFAULT_TABLET_DEVICE_NOTIFICATION_PANEL_WIDTH_DP;
            }
        }

        return width;
    }

    /**
     * Resolution order: a channel id set by the host app through TMSUtil, then the id stored under
     * noti_channel_id, then the literal "0". createNotificationChannel increments the stored id
     * when channel settings drift. A manual id therefore also turns off that recreation.
     */
    public String getNotificationChannelId(Context context) {
        String userSetChannelId = TMSUtil.getNotificationChannelId(context);
        if (!TextUtils.isEmpty(userSetChannelId)) {
            return userSetChannelId;
        }

        String notiChannelId = DataKeyUtil.getDBKey(context, "noti_channel_id");
        if (StringUtil.isEmpty(notiChannelId)) {
            notiChannelId = "0";
        }
        return notiChannelId;
    }

    public String getNotificationGroup() {
        return "com.tms.sdk.notification_type";
    }

    public String getNotificationChannelIdForForegroundService(Context context) {
        return NOTIFICATION_CHANNEL_ID_FOR_RICH_PUSH;
    }

    /**
     * Acts only when the device runs API 26 or later (SDK_INT > N_MR1) and the app also targets 26
     * or later; otherwise it only logs. It delegates with the currently resolved id, and that id
     * may be replaced during the call.
     */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (TMSUtil.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1) {
                String notificationChannelId = getNotificationChannelId(context);
                createNotificationChannel(context, notificationChannelId);
                CLog.i("notificationChannel [" + notificationChannelId + "] was created.");
            } else {
                CLog.i("notificationChannel was not created. TargetSDK Version is lower than 26.");

            }
        } else {
            CLog.i("notificationChannel was not created. Device Version is lower than 26.");
        }
    }

    /**
     * Creates the channel when it is absent, using the preferences for name, importance, badge,
     * ring_flag, vibe_flag and sound resource; only "Y" counts as enabled for ring and vibe here.
     * For an existing channel, a changed name or description is resubmitted. Unless the user may
     * edit the channel or the host set a manual id, badge, vibration and sound are then compared
     * with the preferences. On a mismatch the channel is deleted, and the method recurses with an
     * incremented id that is first saved to noti_channel_id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context, String notificationChannelId) {
        String name = TMSUtil.getNotificationChannelName(context);
        String description = TMSUtil.getNotificationChannelDescription(context);

        boolean badge = TMSUtil.isNotificationBadgeEnabled(context);
        boolean ring = "Y".equals(DataKeyUtil.getDBKey(context, "ring_flag"));
        boolean vibe = "Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag"));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNotificationManager.getNotificationChannel(notificationChannelId);
        if (channel == null) {
            channel = new NotificationChannel(notificationChannelId, name, TMSUtil.getNotificationChannelImportance(context));
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(1);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(badge);
            channel.enableVibration(vibe);
            if (vibe) {
                // The pattern alternates off and on durations in milliseconds: wait 1000, then
                // vibrate 1000.
                channel.setVibrationPattern(new long[]{1000, 1000});
            }
            if (ring) {
                Uri notiSound = null;
                try {
                    int soundResId = TMSUtil.getNotiSound(context);
                    // A zero or negative resource id is thrown on purpose so that the catch below
                    // picks the default notification ringtone. getNotiSoundUri applies the same
                    // rule, so both produce the same URI string for the later comparison.
                    if (soundResId <= 0) {
                        throw new Exception("default ringtone is set");
                    }
                    notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
                    CLog.d("notiSound " + soundResId + " uri " + notiSound.toString());
                } catch (Exception e) {
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    CLog.i(e.getMessage());
                }
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(notiSound, audioAttributes);
            } else {
                // A null sound makes the channel silent, and
                // isNotificationChannelSoundSettingMatched reads that back as ring off.
                channel.setSound(null, null);
            }
            mNotificationManager.createNotificationChannel(channel);
            CLog.d("notification channel created : " + notificationChannelId);
        } else {
            CLog.d("notification channel is exist");

            // Name and description can be changed on an existing channel by submitting it again,
            // so they are refreshed in place without needing a new id.
            boolean isNameAndDescriptionMatched = isNotificationInfoMatched(channel, name, description);
            if (!isNameAndDescriptionMatched) {
                channel.setName(name);
                channel.setDescription(description);
                mNotificationManager.createNotificationChannel(channel);
            }

            // When isCanModifyNotificationChannelByUser is set, no comparison happens and any
            // edits made to the channel stay.
            if (TMSUtil.isCanModifyNotificationChannelByUser(context)) {
                CLog.d("isCanModifyNotificationChannelByUser: YES");
            } else {
                // A host-supplied channel id is never replaced. The incremented id would be stored
                // under noti_channel_id, which getNotificationChannelId ignores while a manual id
                // is set.
                if (!TextUtils.isEmpty(TMSUtil.getNotificationChannelId(context))) {
                    CLog.d("NotificationChannelId: [MANUAL]");
                } else {
                    boolean isNotificationChannelSettingMatched = isNotificationChannelSettingMatched(context, channel, badge, vibe, ring);

                    if (isNotificationChannelSettingMatched) {
                        CLog.d("isNotificationChannelSettingMatched: YES");
                    } else {
                        CLog.d("notification channel setting is not matched");

                        // channel settings can't be changed once created, so a new channel id is used
                        deleteNotificationChannel(context, notificationChannelId);

                        // Example: stale channel "3" is deleted, and "4" is stored and created.
                        // The recursive call treats "4" as new unless a channel with that id
                        // already exists, in which case that channel is compared in turn.
                        String newNotificationChannelId = getNewNotificationChannelId(notificationChannelId);
                        DataKeyUtil.setDBKey(context, "noti_channel_id", newNotificationChannelId);

                        createNotificationChannel(context, newNotificationChannelId);
                    }
                }
            }
        }
    }

    /**
     * All three must agree: badge visibility, vibration on or off, and the sound as judged by
     * isNotificationChannelSoundSettingMatched.
     */
    private boolean isNotificationChannelSettingMatched(Context context, NotificationChannel channel, boolean badge, boolean vibe, boolean ring) {
        boolean isBadgeSettingMatched = (badge == channel.canShowBadge());

        boolean isVibrationSettingMatched = (vibe == channel.shouldVibrate());

        return isBadgeSettingMatched && isVibrationSettingMatched
                && isNotificationChannelSoundSettingMatched(context, ring, channel.getSound());
    }

    /**
     * A non-numeric id fails to parse and restarts from 0. So both "abc" and "0" become "1", and
     * "7" becomes "8".
     */
    private String getNewNotificationChannelId(String notificationChannelId) {
        int currentChannel = 0;
        try {
            currentChannel = Integer.parseInt(notificationChannelId);
        } catch (Exception e) {
            CLog.d("currentChannel parsing " + e.getMessage());
        }

        return String.valueOf(currentChannel + 1);
    }

    /**
     * Muted, high-importance channel with a fixed id and no lights, vibration or sound. Unlike the
     * main channel, its settings are never compared or recreated. Only a changed name or
     * description is pushed to an existing one.
     */
    private void createNotificationChannelForForegroundService(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_FOR_RICH_PUSH);
        String name = TMSUtil.getNotificationChannelMutedName(context);
        String description = TMSUtil.getNotificationChannelMutedDescription(context);
        if (channel == null) {
            boolean badge = TMSUtil.isNotificationBadgeEnabled(context);
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_FOR_RICH_PUSH, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            channel.setShowBadge(badge);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
        } else {
            boolean isNameAndDescriptionMatched = isNotificationInfoMatched(channel, name, description);
            if (!isNameAndDescriptionMatched) {
                channel.setName(name);
                channel.setDescription(description);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    private boolean isNotificationInfoMatched(NotificationChannel channel, String name, String description) {
        boolean isNameMatched = name.equals(channel.getName());
        boolean isDescriptionMatched = description.equals(channel.getDescription());
        return isNameMatched && isDescriptionMatched;
    }

    private void deleteNotificationChannel(Context context, String notificationChannelId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.deleteNotificationChannel(notificationChannelId);
        CLog.i("notificationChannel [" + notificationChannelId + "] is deleted");
    }

    /**
     * No channel sound with ring off is a match, and no sound with ring on is a mismatch. A sound
     * with ring off is also a mismatch. A sound with ring on matches only when its URI string
     * equals getNotiSoundUri.
     */
    private boolean isNotificationChannelSoundSettingMatched(Context context, boolean is_ring_true, Uri sound) {
        if (sound == null) {
            if (is_ring_true) {
                return false;
            } else {
                return true;
            }
        }
        if (!is_ring_true) {
            return false;
        }

        Uri notiSoundUri = getNotiSoundUri(context);
        if (sound.toString().equals(notiSoundUri.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the resource URI of the configured sound when its id is positive, otherwise the
     * system default notification URI. Pre-O builders play it, and the channel check compares
     * against it.
     */
    private Uri getNotiSoundUri(Context context) {
        Uri notiSound;

        int soundResId = TMSUtil.getNotiSound(context);
        CLog.d("notiSound : " + soundResId);
        if (soundResId > 0) {
            notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
        } else {
            notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return notiSound;
    }

    public Bitmap getLargeIcon(Context context) {
        return getLargeIcon(context, null, false);
    }

    /**
     * Precedence: the configured bitmap first, otherwise the decoded resource id, and a decoding
     * exception leaves it null. A thumbnail click then replaces the result with the stored
     * thumbnail, even when that is null. Otherwise, when thumbnails are enabled, a non-null passed
     * bitmap replaces it.
     */
    public Bitmap getLargeIcon(Context context, Bitmap bitmap, boolean isThumbnailBgClick) {
        Bitmap bigIcon = TMSUtil.getLargeIconBitmap(context);
        if (bigIcon == null) {
            int resId = TMSUtil.getLargeIconId(context);
            if (resId > 0) {
                try {
                    bigIcon = BitmapFactory.decodeResource(context.getResources(), resId);
                } catch (Exception e) {
                }
            }
        }

        if (isThumbnailBgClick) {
            bigIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            if (TMSUtil.isShowThumbnail(context) && bitmap != null) {
                bigIcon = bitmap;
            }
        }

        return bigIcon;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, so resources that
     * BitmapFactory cannot decode, such as vectors, still yield a bitmap. A drawable without a
     * positive intrinsic size makes createBitmap throw. Below Lollipop the drawable is wrapped and
     * mutated first.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Resolution order: the configured icon id, then the launcher application's icon, then the SDK
     * warning drawable with an error log. Below Lollipop, an icon that BitmapFactory cannot decode
     * is replaced by the large-icon resource id or, failing that, the warning drawable.
     */
    public int getSmallIcon(Context context) {
        int iconId = TMSUtil.getIconId(context);
        if (iconId > 0) {
            CLog.i("small icon(userset) :" + iconId);
        } else {
            // fall back to the launcher application's icon
            String packageName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    .getComponent().getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                packageManager.getResourcesForApplication(applicationInfo);
                iconId = applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (iconId > 0) {
                CLog.i("small icon(auto) :" + iconId);
            } else {
                CLog.e("You must set the small icon");
                iconId = R.drawable.ic_sdk_warning;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && BitmapFactory.decodeResource(context.getResources(), iconId) == null) {
            CLog.e("device can not support vector drawable");
            int largeIconId = TMSUtil.getLargeIconId(context);
            if (largeIconId > 0) {
                return largeIconId;
            }
            return R.drawable.ic_sdk_warning;
        }

        return iconId;
    }

    /**
     * Uses the RemoteViews layout when useCustomStyle allows it, otherwise the platform
     * BigTextStyle. useBigViewFlag is passed on as hideBigView.
     */
    public NotificationCompat.Builder getNotificationForTextStyle(Context context, Bundle bundle, boolean useBigViewFlag, boolean isThumbnailClick) {
        if (useCustomStyle(context)) {
            return getNotificationForCustomTextStyle(context, bundle, useBigViewFlag, isThumbnailClick);
        } else {
            return getNotificationForBigTextStyle(context, bundle, useBigViewFlag, isThumbnailClick);
        }
    }

    /**
     * With hideBigView, the builder is returned once title and text are set, so no expanded style
     * is attached. When expansion is enabled, the collapsed text becomes the configured big-noti
     * context message if it is non-empty. The expanded body always shows the full notiMsg.
     */
    public NotificationCompat.Builder getNotificationForBigTextStyle(Context context, Bundle bundle, boolean hideBigView, boolean isThumbnailClick) {

        CLog.i("style : BigText");

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, hideBigView);

        // A thumbnail click uses the stored thumbnail. Otherwise the plain large icon is used,
        // with no picture to substitute.
        Bitmap largeIcon = null;
        if (isThumbnailClick) {
            largeIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIcon(context);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceFromHtml(msg.notiMsg));

        if (hideBigView) {
            return builder;
        }

        if (TMSUtil.isNotificationToExpandable(context)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
            builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
            String bNoti = StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(context)) ? msg.notiMsg : TMSUtil.getBigNotiContextMsg(context);
            builder.setContentText(getCharSequenceFromHtml(bNoti));
            bigTextStyle.setBigContentTitle(getCharSequenceFromHtml(msg.notiTitle));
            bigTextStyle.bigText(getCharSequenceFromHtml(msg.notiMsg));
            builder.setStyle(bigTextStyle);
        }

        return builder;
    }

    public NotificationCompat.Builder getNotificationForCustomTextStyle(Context context, Bundle bundle, boolean hideBigView, boolean isThumbnailClick) {
        return getNotificationForCustomTextStyle(context, bundle, null, hideBigView, isThumbnailClick);
    }

    /**
     * Builds a collapsed RemoteViews, and adds an expanded text layout only when the message
     * measures too long and expansion is enabled. The expand arrow is hidden when the text fits.
     * bigPicture feeds both the palette and, through getLargeIcon, the large icon.
     */
    public NotificationCompat.Builder getNotificationForCustomTextStyle(Context context, Bundle bundle, Bitmap bigPicture, boolean hideBigView, boolean isThumbnailClick) {

        CLog.i("style : CustomText");

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, hideBigView);

        boolean colorize = isColorize(msg);

        int textColor = getColor(context, colorize);

        // These -1 placeholders are read only when colorize filled them. makeLayoutForCustomStyle
        // reads them only inside its branch for backColor != 0 with colorize set, and with no
        // picture and a zero configured color, backColor stays 0.
        int primaryTextColor = -1;
        int secondaryTextColor = -1;
        int backgroundColor = -1;
        int smallIcon = getSmallIcon(context);

        Bitmap largeIcon = null;
        if (isThumbnailClick) {
            largeIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIcon(context, bigPicture, isThumbnailClick);
        }

        // With colorize, textColor is replaced by the palette's primary text color. Without a
        // picture, this needs a non-zero configured color; otherwise the layout stays uncolored.
        if (colorize) {
            if (bigPicture == null) {
                if (textColor != 0) {
                    // derive the palette from a small bitmap filled with the configured color
                    Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(bitmap);
                    canvas.drawColor(textColor);
                    canvas.drawBitmap(bitmap, 0, 0, null);

                    MediaNotificationUtil util = new MediaNotificationUtil(context, bitmap);
                    primaryTextColor = util.getPrimaryTextColor();
                    textColor = primaryTextColor;
                    secondaryTextColor = util.getSecondaryTextColor();
                    backgroundColor = util.getBackgroundColor();
                }
            } else {
                MediaNotificationUtil util = new MediaNotificationUtil(context, bigPicture);
                primaryTextColor = util.getPrimaryTextColor();
                textColor = primaryTextColor;
                secondaryTextColor = util.getSecondaryTextColor();
                backgroundColor = util.getBackgroundColor();
            }
        }

        RemoteViews views = getRemoteViewsForCollapsedLayout(context);

        makeLayoutForCustomStyle(context, views, msg, smallIcon, largeIcon,
                colorize, textColor, primaryTextColor, secondaryTextColor, backgroundColor);

        boolean isExpandable = false;
        CharSequence notiMsgForEllipsize = getCharSequenceFromHtml(msg.notiMsg);
        // A non-null large icon lowers the width threshold inside isLongTextForEllipsize, because
        // the text then has less room.
        if (isLongTextForEllipsize(context, notiMsgForEllipsize, largeIcon)) {
            if (TMSUtil.isNotificationToExpandable(context)) {
                isExpandable = true;
            }
        } else {
            views.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
        }

        if (isExpandable) {

            RemoteViews bigViews =
                    getRemoteViewsForExpandedCustomText(context);

            makeLayoutForCustomStyle(context, bigViews, msg, smallIcon, largeIcon,
                    colorize, textColor, primaryTextColor, secondaryTextColor, backgroundColor,
                    true);

            builder.setCustomBigContentView(bigViews);

            // The arrow is forced visible on both views only in the expandable case.
            views.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
            bigViews.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
        } else {
            // Replaces the description that makeLayoutForCustomStyle may have taken from the
            // big-noti context message, so a non-expandable notification shows the full notiMsg.
            views.setTextViewText(R.id.notification_textview_description, getCharSequenceFromHtml(msg.notiMsg));
        }

        // hideBigView forces the arrow on even though no expanded view is attached.
        if (hideBigView) {
            views.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
        }

        // The same collapsed view also serves as the heads-up view. Title and text are still set
        // as plain values alongside the custom views.
        builder.setCustomContentView(views);
        builder.setCustomHeadsUpContentView(views);
        builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceFromHtml(msg.notiMsg));

        return builder;
    }

    /**
     * Same choice as getNotificationForTextStyle, between the custom image layout and the platform
     * BigPictureStyle.
     */
    public NotificationCompat.Builder getNotificationForImageStyle(Context context, Bundle bundle, Bitmap bitmap, boolean isThumbnailClick) {
        if (useCustomStyle(context)) {
            return getNotificationForCustomImageStyle(context, bundle, bitmap, isThumbnailClick);
        } else {
            return getNotificationForBigPictureStyle(context, bundle, bitmap, isThumbnailClick);
        }
    }

    /**
     * The collapsed large icon substitutes the thumbnail through getLargeIcon. The expanded large
     * icon follows the two TMSUtil expanded-view settings: it is either the same thumbnail-aware
     * icon, the plain configured icon, or an explicit null that hides it. The collapsed text may
     * be the big-noti message, but the summary under the picture is always notiMsg.
     */
    public NotificationCompat.Builder getNotificationForBigPictureStyle(Context context, Bundle bundle, Bitmap bitmap, boolean isThumbnailClick) {
        CLog.i("style : BigPicture");

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, false);

        Bitmap largeIcon = getLargeIcon(context, bitmap, isThumbnailClick);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        String bNoti = StringUtil.isEmpty(TMSUtil.getBigNotiContextMsg(context)) ? msg.notiMsg : TMSUtil.getBigNotiContextMsg(context);
        builder.setContentText(getCharSequenceFromHtml(bNoti));

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.setBigContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        bigPictureStyle.setSummaryText(getCharSequenceFromHtml(msg.notiMsg));

        if (TMSUtil.isShowLargeIconWhenExpanded(context)) {
            Bitmap largeIconWhenExpanded = null;
            if (TMSUtil.isShowThumbnailWhenExpanded(context)) {
                largeIconWhenExpanded = getLargeIcon(context, bitmap, isThumbnailClick);
            } else {
                largeIconWhenExpanded = getLargeIcon(context);
            }
            if (largeIconWhenExpanded != null) {
                bigPictureStyle.bigLargeIcon(largeIconWhenExpanded);
            }
        } else {
            bigPictureStyle.bigLargeIcon((Bitmap) null);
        }
        builder.setStyle(bigPictureStyle);

        return builder;
    }

    /**
     * Always attaches both collapsed and expanded custom views. With colorize, every color comes
     * from the palette of bitmap. Otherwise backColor is the contrast-checked configured color,
     * and the palette placeholders stay -1 and are not read.
     */
    public NotificationCompat.Builder getNotificationForCustomImageStyle(Context context, Bundle bundle, Bitmap bitmap, boolean isThumbnailClick) {

        CLog.i("style : CustomImage");

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, false);

        int backColor = -1;
        int primaryTextColor = -1;
        int secondaryTextColor = -1;
        int backgroundColor = -1;

        boolean colorize = isColorize(msg);

        int smallIcon = getSmallIcon(context);

        Bitmap largeIcon = getLargeIcon(context, bitmap, isThumbnailClick);

        if (colorize) {
            MediaNotificationUtil util = new MediaNotificationUtil(context, bitmap);
            primaryTextColor = util.getPrimaryTextColor();
            secondaryTextColor = util.getSecondaryTextColor();
            backgroundColor = util.getBackgroundColor();
            backColor = primaryTextColor;
        } else {
            backColor = getColor(context, colorize);
        }

        RemoteViews views = getRemoteViewsForCollapsedLayout(context);

        makeLayoutForCustomStyle(context, views, msg, smallIcon, largeIcon,
                colorize, backColor, primaryTextColor, secondaryTextColor, backgroundColor);

        RemoteViews bigViews = getBigContentRemoteViewsForCustomImageStyle(context, bitmap);

        // When expanded icons are enabled, the expanded large icon is either thumbnail-aware or
        // plain. Otherwise the collapsed icon is passed, but on N and later
        // makeLayoutForCustomStyle hides it because the setting is off.
        makeLayoutForCustomStyle(context, bigViews, msg, smallIcon, TMSUtil.isShowLargeIconWhenExpanded(context) ?
                        (TMSUtil.isShowThumbnailWhenExpanded(context) ? getLargeIcon(context, bitmap, isThumbnailClick) : getLargeIcon(context))
                        : largeIcon
                , colorize, backColor, primaryTextColor, secondaryTextColor, backgroundColor,
                true);

        // Padding, then picture: both act on the expanded image container. Only the ImageView
        // matching the configured scale type receives the bitmap.
        setPaddingForCustomExpandStyle(context, bigViews);
        setBigPictureForCustomExpandStyle(context, bigViews, bitmap);

        builder.setCustomContentView(views);
        builder.setCustomHeadsUpContentView(views);
        builder.setCustomBigContentView(bigViews);
        builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceFromHtml(msg.notiMsg));

        return builder;
    }

    /**
     * Works in two phases. First the collapsed thumbnail layout is built from thumbnail, which is
     * the stored thumbnail after a thumbnail click. Then, unless useBigViewFlag returns early, an
     * expanded view is added: the custom image layout when bitmap is non-null, otherwise an
     * expanded text layout, and only for long text with expansion enabled.
     */
    public NotificationCompat.Builder getNotificationBuilderForYoutubeStyle(Context context, Bundle bundle, Bitmap bitmap, boolean useBigViewFlag, boolean isThumbnailClick) {

        CLog.i("style : Youtube");

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, useBigViewFlag);

        Bitmap thumbnail = bitmap;
        if (isThumbnailClick) {
            thumbnail = TMSUtil.getThumbnailBitmap(context);
        }

        RemoteViews views = getRemoteViewsForYoutube(context);
        setPaddingForYoutubeLayout(context, views);

        int smallIcon = getSmallIcon(context);

        int primaryTextColor = -1;
        int secondaryTextColor = -1;
        int backgroundColor = -1;

        boolean colorize = isColorize(msg);

        // Colors for the collapsed view come from the thumbnail's palette. They are recomputed
        // from bitmap further down for the expanded view.
        int textColor = -1;
        if (colorize) {
            MediaNotificationUtil util = new MediaNotificationUtil(context, thumbnail);
            primaryTextColor = util.getPrimaryTextColor();
            secondaryTextColor = util.getSecondaryTextColor();
            backgroundColor = util.getBackgroundColor();
            textColor = primaryTextColor;
        } else {
            textColor = getColor(context, colorize);
        }

        if (textColor != 0) {
            views.setTextColor(R.id.notification_textview_appName, textColor);
            views.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", textColor);
            views.setInt(R.id.notification_imageview_expand, "setColorFilter", textColor);
        }

        if (colorize) {
            views.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", backgroundColor);
            views.setTextColor(R.id.notification_textview_title, primaryTextColor);
            views.setTextColor(R.id.notification_textview_description, secondaryTextColor);
            views.setTextColor(R.id.notification_textview_time, secondaryTextColor);
            views.setTextColor(R.id.notification_textview_dot, secondaryTextColor);
        }

        views.setTextViewText(R.id.notification_textview_title, getCharSequenceFromHtml(msg.notiTitle));
        views.setTextViewText(R.id.notification_textview_description, getCharSequenceFromHtml(msg.notiMsg));

        if (thumbnail != null) {
            // Exact 1:1 check in float. A 300×300 image uses the square view, while 320×180 (ratio
            // 1.78), or even 301×300, uses the wide one. Only one of the two views stays visible.
            if (thumbnail.getWidth() / (float) thumbnail.getHeight() == 1) {
                views.setImageViewBitmap(R.id.notification_imageview_thumbnail_square, thumbnail);
                views.setViewVisibility(R.id.notification_imageview_thumbnail, View.GONE);
                views.setViewVisibility(R.id.notification_imageview_thumbnail_square, View.VISIBLE);
            } else {
                views.setImageViewBitmap(R.id.notification_imageview_thumbnail, thumbnail);
                views.setViewVisibility(R.id.notification_imageview_thumbnail, View.VISIBLE);
                views.setViewVisibility(R.id.notification_imageview_thumbnail_square, View.GONE);
            }
        }

        views.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
        views.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
        views.setImageViewResource(R.id.notification_imageview_smallIcon, smallIcon);

        builder.setCustomContentView(views);
        builder.setCustomHeadsUpContentView(views);
        builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceFromHtml(msg.notiMsg));

        // With useBigViewFlag, no expanded view is attached and the collapsed view keeps the text
        // set above.
        if (useBigViewFlag) {
            return builder;
        }

        Bitmap largeIcon = null;
        if (isThumbnailClick) {
            largeIcon = getLargeIcon(context, bitmap, true);
        } else {
            largeIcon = getLargeIcon(context, bitmap, false);
        }

        textColor = -1;
        if (colorize) {
            MediaNotificationUtil util = new MediaNotificationUtil(context, bitmap);
            primaryTextColor = util.getPrimaryTextColor();
            secondaryTextColor = util.getSecondaryTextColor();
            backgroundColor = util.getBackgroundColor();
            textColor = primaryTextColor;
        } else {
            textColor = getColor(context, colorize);
        }

        boolean isExpandable = false;
        CharSequence notiMsgForEllipsize = getCharSequenceFromHtml(msg.notiMsg);
        // Any picture makes the notification expandable regardless of text length. Only without a
        // picture does the text length decide.
        if (bitmap != null) {
            isExpandable = true;
        } else {
            if (isLongTextForEllipsize(context, notiMsgForEllipsize, largeIcon)) {
                if (TMSUtil.isNotificationToExpandable(context)) {
                    isExpandable = true;
                }
            } else {
                views.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
            }
        }

        if (isExpandable) {
            RemoteViews bigViews;
            if (bitmap != null) {
                bigViews = getBigContentRemoteViewsForCustomImageStyle(context, bitmap);

                makeLayoutForCustomStyle(context, bigViews, msg, smallIcon, TMSUtil.isShowLargeIconWhenExpanded(context) ?
                                (TMSUtil.isShowThumbnailWhenExpanded(context) ? getLargeIcon(context, bitmap, isThumbnailClick) : getLargeIcon(context))
                                : largeIcon
                        , colorize, textColor, primaryTextColor, secondaryTextColor, backgroundColor,
                        true);

                setPaddingForCustomExpandStyle(context, bigViews);
                setBigPictureForCustomExpandStyle(context, bigViews, bitmap);
            } else {
                bigViews =
                        getRemoteViewsForExpandedCustomText(context);

                makeLayoutForCustomStyle(context, bigViews, msg, smallIcon, largeIcon,
                        colorize, textColor, primaryTextColor, secondaryTextColor, backgroundColor,
                        true);
            }

            builder.setCustomBigContentView(bigViews);

            // The expand arrow is forced visible only in the text case. In the image case its
            // visibility is left untouched.
            if (bitmap == null) {
                views.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
                bigViews.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
            }
        } else {
            // Not expandable, so the collapsed description gets the full notiMsg.
            views.setTextViewText(R.id.notification_textview_description, getCharSequenceFromHtml(msg.notiMsg));
        }

        return builder;
    }

    /**
     * The collapsed view shows the whole image, which is the stored thumbnail after a thumbnail
     * click, on a palette background when colorize is on. Without useBigViewFlag it adds the same
     * expanded views as the thumbnail style. Unlike that style, only the expanded text view gets
     * its arrow forced visible.
     */
    public NotificationCompat.Builder getNotificationBuilderForFullImageStyle(Context context, Bundle bundle, Bitmap bitmap, boolean useBigViewFlag, boolean isThumbnailClick) {

        CLog.i("style : FullImageStyle");

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, useBigViewFlag);

        boolean colorize = isColorize(msg);

        Bitmap fullImage = bitmap;
        if (isThumbnailClick) {
            fullImage = TMSUtil.getThumbnailBitmap(context);
        }

        RemoteViews views = getRemoteViewsForFullImage(context);

        // A null image leaves the layout's image and background untouched.
        if (fullImage != null) {
            if (colorize) {
                MediaNotificationUtil util = new MediaNotificationUtil(context, fullImage);
                int backColor = util.getBackgroundColor();
                views.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", backColor);
            }

            views.setImageViewBitmap(R.id.notification_imageview_fullImage, fullImage);
        }

        builder.setContentTitle(getCharSequenceFromHtml(msg.notiTitle));
        builder.setContentText(getCharSequenceFromHtml(msg.notiMsg));
        builder.setCustomContentView(views);
        builder.setCustomHeadsUpContentView(views);

        if (useBigViewFlag) {
            return builder;
        }

        Bitmap largeIcon = null;
        if (isThumbnailClick) {
            largeIcon = getLargeIcon(context, bitmap, true);
        } else {
            largeIcon = getLargeIcon(context, bitmap, false);
        }

        int smallIcon = getSmallIcon(context);

        int textColor = -1;

        int primaryTextColor = -1;
        int secondaryTextColor = -1;
        int backgroundColor = -1;

        // The palette is taken from bitmap rather than fullImage, so after a thumbnail click the
        // expanded colors still follow the picture.
        if (colorize) {
            MediaNotificationUtil util = new MediaNotificationUtil(context, bitmap);
            primaryTextColor = util.getPrimaryTextColor();
            secondaryTextColor = util.getSecondaryTextColor();
            backgroundColor = util.getBackgroundColor();
            textColor = primaryTextColor;
        } else {
            textColor = getColor(context, colorize);
        }

        boolean isExpandable = false;
        CharSequence notiMsgForEllipsize = getCharSequenceFromHtml(msg.notiMsg);
        if (bitmap != null) {
            isExpandable = true;
        } else {
            if (isLongTextForEllipsize(context, notiMsgForEllipsize, largeIcon)) {
                if (TMSUtil.isNotificationToExpandable(context)) {
                    isExpandable = true;
                }
            } else {
                views.setViewVisibility(R.id.notification_imageview_expand, View.GONE);
            }
        }

        if (isExpandable) {
            RemoteViews bigViews;
            if (bitmap != null) {
                bigViews = getBigContentRemoteViewsForCustomImageStyle(context, bitmap);

                makeLayoutForCustomStyle(context, bigViews, msg, smallIcon, TMSUtil.isShowLargeIconWhenExpanded(context) ?
                                (TMSUtil.isShowThumbnailWhenExpanded(context) ? getLargeIcon(context, bitmap, isThumbnailClick) : getLargeIcon(context))
                                : largeIcon
                        , colorize, textColor, primaryTextColor, secondaryTextColor, backgroundColor,
                        true);

                setPaddingForCustomExpandStyle(context, bigViews);
                setBigPictureForCustomExpandStyle(context, bigViews, bitmap);
            } else {
                bigViews =
                        getRemoteViewsForExpandedCustomText(context);

                makeLayoutForCustomStyle(context, bigViews, msg, smallIcon, largeIcon,
                        colorize, textColor, primaryTextColor, secondaryTextColor, backgroundColor,
                        true);
            }

            builder.setCustomBigContentView(bigViews);

            if (bitmap == null) {
                bigViews.setViewVisibility(R.id.notification_imageview_expand, View.VISIBLE);
            }
        } else {
            views.setTextViewText(R.id.notification_textview_description, getCharSequenceFromHtml(msg.notiMsg));
        }

        return builder;
    }

    /**
     * Shows the picture as an image message inside a MessagingStyle. The bitmap is saved as a PNG
     * in the cache, exposed through FileProvider, and attached to a message. A text message
     * carrying notiMsg is added alongside it, and the conversation person carries the title and an
     * icon.
     */
    public NotificationCompat.Builder getNotificationBuilderForConversationStyle(Context context, Bundle bundle, Bitmap bitmap, boolean isThumbnailClick) {

        CLog.i("style : Conversation");

        // Without a picture (only the thumbnail loaded) there is nothing to share: the text style is used.
        if (bitmap == null) {
            return getNotificationForTextStyle(context, bundle, false, isThumbnailClick);
        }

        final PushMsg msg = new PushMsg(bundle);

        NotificationCompat.Builder builder = getNotificationCompatBuilder(context, bundle, false);

        CharSequence title = getCharSequenceFromHtml(msg.notiTitle);
        CharSequence message = getCharSequenceFromHtml(msg.notiMsg);
        builder.setContentTitle(title);
        builder.setContentText(message);

        Bitmap largeIcon;
        if (isThumbnailClick) {
            largeIcon = TMSUtil.getThumbnailBitmap(context);
        } else {
            largeIcon = getLargeIcon(context);
        }

        boolean colorize = isColorize(msg);

        // The person's icon is the large icon when one is available. Otherwise it is the small
        // icon decoded as a bitmap, drawn as a vector when decoding returns null, then tinted with
        // the configured color if that is non-zero.
        IconCompat icon;
        if (largeIcon != null) {
            icon = IconCompat.createWithBitmap(largeIcon);
        } else {
            int smallIcon = getSmallIcon(context);
            Bitmap bitmapForSmallIcon = BitmapFactory.decodeResource(context.getResources(), smallIcon);
            if (bitmapForSmallIcon == null) {
                bitmapForSmallIcon = getBitmapFromVectorDrawable(context, smallIcon);
            }
            icon = IconCompat.createWithBitmap(bitmapForSmallIcon);
            int color = getColor(context, colorize);
            if (color != 0) {
                icon.setTint(color);
            }
        }

        Person person = new Person.Builder()
                .setIcon(icon)
                .setName(title)
                .build();

        // In MessagingStyle, a null Person marks a message as sent by the device user. The empty
        // text leaves only the attached image to show.
        NotificationCompat.MessagingStyle.Message conversationImage = new NotificationCompat.MessagingStyle.Message("", System.currentTimeMillis(), (Person) null);

        File cachePath = new File(context.getCacheDir(), "image");
        if (!cachePath.exists() || !cachePath.isDirectory()) {
            cachePath.mkdirs();
        }

        // Every call uses the same file, so each conversation notification overwrites the previous
        // picture. Creation and write errors are only printed.
        File storagePath = new File(context.getCacheDir(), "image/bigPicture" + ".png");
        try {
            storagePath.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The quality value of 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] data = bytes.toByteArray();

        try (FileOutputStream fos = new FileOutputStream(storagePath)) {
            fos.write(data);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String packageName = TMSUtil.getApplicationId(context);
        String authority = packageName + AUTHORITIES_PROVIDER_APPENDIX;

        Uri contentUri = null;
        try {
            // Only NullPointerException is caught here. A null URI sends the whole request to
            // getNotificationForImageStyle with the same bitmap.
            contentUri = FileProvider.getUriForFile(context, authority, storagePath);
        } catch (NullPointerException e) {
            CLog.e("cannot found FileProvider " + authority);
        }

        if (contentUri == null) {
            return getNotificationForImageStyle(context, bundle, bitmap, isThumbnailClick);
        } else {
            conversationImage.setData("image/png", contentUri);
        }

        // Its timestamp is read 100 ms after the current clock. The image message's timestamp was
        // read earlier, when that message was created.
        NotificationCompat.MessagingStyle.Message conversationText = new NotificationCompat.MessagingStyle.Message(message, System.currentTimeMillis() + 100, (Person) null);

        NotificationCompat.MessagingStyle conversationStyle = new NotificationCompat.MessagingStyle(person);
        conversationStyle.addMessage(conversationText)
                .addMessage(conversationImage);

        builder.setStyle(conversationStyle);

        return builder;
    }

    /**
     * Shared base for every style. It sets the channel, sound, small icon, accent color, priority,
     * lights, vibration, grouping, and the click and delete intents. hideBigViewFlag switches to
     * the muted channel, with no sound, lights or vibration; priority is MAX on N and later and
     * DEFAULT below.
     */
    public NotificationCompat.Builder getNotificationCompatBuilder(Context context, Bundle bundle, boolean hideBigViewFlag) {
        NotificationCompat.Builder builder;

        PushMsg msg = new PushMsg(bundle);

        String notiChannelId = getNotificationChannelId(context);

        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.O) {
            // The channel check runs before the builder is constructed, so the constructor
            // receives the id that is still valid after the check.
            if (hideBigViewFlag) {
                createNotificationChannelForForegroundService(context);
            } else {
                createNotificationChannel(context, notiChannelId);
                // a recreated channel is stored under a new id
                notiChannelId = getNotificationChannelId(context);
            }
            builder = new NotificationCompat.Builder(context, hideBigViewFlag ? getNotificationChannelIdForForegroundService(context) : notiChannelId);
            builder.setNumber(1);
        } else {
            // A pre-O builder has no channel, so the sound, lights and vibration below apply to
            // the notification itself.
            builder = new NotificationCompat.Builder(context);
        }

        builder.setAutoCancel(true);

        if (!hideBigViewFlag) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Sound is attached only in normal ringer mode. An empty ring_flag counts as on here,
            // while channel creation treats only "Y" as on.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if ("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
                    builder.setSound(getNotiSoundUri(context));
                } else {
                    CLog.d("ring flag N");
                }
            }
        }

        builder.setSmallIcon(getSmallIcon(context));

        // The accent color is set only from Lollipop. getColor returns 0 when no color is
        // configured or when the color fails the contrast check, and 0 leaves the default.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getColor(context, isColorize(msg));
            if (color != 0) {
                builder.setColor(color);
            }
        }

        if (hideBigViewFlag) {
            if (version >= Build.VERSION_CODES.N) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            } else if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
        } else {
            if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }

        if (!hideBigViewFlag) {
            // Lights blink 1000 ms on and 2000 ms off. The muted variant gets no lights.
            builder.setLights(1, 1000, 2000);
        }

        // Vibrate
        if (hideBigViewFlag) {
            // An empty pattern means no vibration for the muted variant. Otherwise default
            // vibration is added when vibe_flag is "Y" or empty.
            long[] defaultVibrate = {};
            builder.setVibrate(defaultVibrate);
        } else {
            if ("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
        }

        // Grouping is allowed from API 20. When isSamsungDarkModeDevice holds, it is turned off
        // for the muted variant and for payload styles "Y" and "F".
        boolean isGroupable = version >= Build.VERSION_CODES.KITKAT_WATCH;
        if (isSamsungDarkModeDevice(context)) {
            if (!hideBigViewFlag) {
                if ("Y".equals(msg.getStyle())) {
                    isGroupable = false;
                }
                if ("F".equals(msg.getStyle())) {
                    isGroupable = false;
                }
            } else {
                isGroupable = false;
            }
        }

        if (!(TMSUtil.isNotificationToGroupable(context) && isGroupable)) {
            // a group per notification keeps it from being bundled
            if (version >= Build.VERSION_CODES.N) {
                builder.setGroup(String.valueOf(msg.getNotificationId()));
            }
        }

        // A configured click activity gets its own PendingIntent. If its class cannot be loaded,
        // the type 2 broadcast to PushReceiver is used instead, as when none is configured. The
        // delete intent is always the type 1 broadcast.
        if (TextUtils.isEmpty(TMSUtil.getNotificationClickActivityClass(context))) {
            builder.setContentIntent(makePendingIntent(context, bundle, 2, msg.getNotificationId()));
        } else {
            PendingIntent pIntent = makePendingIntentForClickActivity(context, bundle, msg.getNotificationId());
            if (pIntent == null) {
                builder.setContentIntent(makePendingIntent(context, bundle, 2, msg.getNotificationId()));
            } else {
                builder.setContentIntent(pIntent);
            }
        }
        builder.setDeleteIntent(makePendingIntent(context, bundle, 1, msg.getNotificationId()));

        return builder;
    }

    /**
     * The request code is notificationId + type, so a notification's click (type 2) and delete
     * (type 1) intents stay separate PendingIntents: for id 100 they use 102 and 101. Extras are
     * not part of intent matching, so with equal codes FLAG_UPDATE_CURRENT would merge them into
     * one. Apps targeting API 31 or later must state mutability, hence FLAG_IMMUTABLE there.
     */
    private PendingIntent makePendingIntent(Context context, Bundle bundle, int type, int notificationId) {
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtras(bundle);
        intent.putExtra("pushreceiver.badge.type", type);

        if (TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, notificationId + type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, notificationId + type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Returns null when no class path is configured or the class cannot be loaded, and the caller
     * then falls back to the broadcast. With the back-stack option, TaskStackBuilder adds the
     * activity's declared parent chain. Without it, the activity starts in a new task that clears
     * any existing one. The request code is the bare notificationId.
     */
    private PendingIntent makePendingIntentForClickActivity(Context context, Bundle bundle, int notificationId) {
        String action = TMSUtil.getNotificationClickActivityAction(context);
        String classPath = TMSUtil.getNotificationClickActivityClass(context);
        if (TextUtils.isEmpty(classPath)) {
            return null;
        }

        Intent intent = null;
        try {
            Class clazz = Class.forName(classPath);
            intent = new Intent(context, clazz);
        } catch (ClassNotFoundException e) {
            CLog.i("cannot found (" + classPath + ")");
        }

        if (intent == null) {
            return null;
        }
        intent.putExtras(bundle);
        intent.setAction(action);

        if (TMSUtil.getNotificationClickActivityUseBackStack(context)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent);
            if (TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
                return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
                return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }

    /**
     * The selection pattern shared by the layout getters below. The default layout is replaced by
     * a night variant on API 28 in dark mode. It is replaced by the v31 variant on API 31 and
     * later when the app also targets 31 or later, and that check wins over the night variant.
     */
    private RemoteViews getRemoteViewsForExpandedCustomImage(Context context) {
        RemoteViews bigViews =
                new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded);

        int version = android.os.Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.P) {
            if (isDarkMode(context)) {
                bigViews =
                        new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_night);
            }
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_v31);
        }

        return bigViews;
    }

    /**
     * Recolors the expanded image views only on API 28 in dark mode. The height-specific layouts
     * chosen in getBigContentRemoteViewsForCustomImageStyle are picked without regard to dark
     * mode, so they get their colors here.
     */
    public void setDarkModeForExpandedCustomImageStyle(Context context, RemoteViews bigViews) {
        boolean isDarkMode = false;

        int version = android.os.Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.P) {
            if (isDarkMode(context)) {
                isDarkMode = true;
            }
        }

        if (!isDarkMode) {
            return;
        }

        bigViews.setInt(R.id.notification_relativelayout_expandedImageContainer, "setBackgroundColor", context.getResources().getColor(R.color.colorSdkNotificationBackground));
        bigViews.setInt(R.id.notification_relativelayout_container, "setBackgroundColor", context.getResources().getColor(R.color.colorSdkNotificationBackground));

        bigViews.setTextColor(R.id.notification_textview_appName, context.getResources().getColor(R.color.colorSdkNotificationIcon));
        bigViews.setTextColor(R.id.notification_textview_time, context.getResources().getColor(R.color.colorSdkNotificationTextTime));
        bigViews.setTextColor(R.id.notification_textview_title, context.getResources().getColor(R.color.colorSdkNotificationTextContentTitle));
        bigViews.setTextColor(R.id.notification_textview_description, context.getResources().getColor(R.color.colorSdkNotificationTextContentText));
    }

    /**
     * Returns the base expanded layout unless the ratio type is not FIXED, the device is on N or
     * later without both device and target at 31 or later, and the bitmap has positive dimensions.
     * In that case it picks a fixed-height layout from the image height scaled to the panel width,
     * plus COLLAPSED_LAYOUT_HEIGHT_DP_V24. Example: a 360 dp panel and a 1000×500 image give ratio
     * 2.0 and height 180 + 96 = 276, so the h276 layout. A square image gives 360 + 96 = 456, so
     * h456.
     */
    public RemoteViews getBigContentRemoteViewsForCustomImageStyle(Context context, Bitmap bitmap) {
        RemoteViews bigViews = getRemoteViewsForExpandedCustomImage(context);

        ITMSConsts.IMAGE_RATIO_TYPE ratioType = TMSUtil.getImageRatioType(context);
        switch (ratioType) {
            case FIXED:
                return bigViews;
            default:
        }

        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.N) {
            return bigViews;
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return bigViews;
        }

        if (bitmap.getWidth() == 0) {
            return bigViews;
        }

        if (bitmap.getHeight() == 0) {
            return bigViews;
        }

        isSamsungDevice(context);

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (w <= 0) {
            return bigViews;
        }
        if (h <= 0) {
            return bigViews;
        }
        float ratio = w / h;
        if (ratio <= 0) {
            return bigViews;
        }
        float width = getDeviceNotificationPanelWidthDp(context);
        float height = width / ratio;

        CLog.d("width : " + width + "/ height : " + height + ", image width : " + w + " / height : " + h + " ratio : " + ratio);

        height += COLLAPSED_LAYOUT_HEIGHT_DP_V24;

        // pick the fixed-height layout closest to the expanded image height
        if (height < 276) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h276);
        } else if (height >= 276 && height < 298) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h276);
        } else if (height >= 298 && height < 300) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h298);
        } else if (height >= 300 && height < 325) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h300);
        } else if (height >= 325 && height < 336) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h325);
        } else if (height >= 336 && height < 366) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h336);
        } else if (height >= 366 && height < 368) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h366);
        } else if (height >= 368 && height < 381) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h368);
        } else if (height >= 381 && height < 402) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h381);
        } else if (height >= 402 && height < 416) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h402);
        } else if (height >= 416 && height < 456) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h416);
        } else if (height >= 456 && height < 476) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h456);
        } else if (height >= 476 && height < 504) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h476);
        } else if (height >= 504 && height < 523) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h504);
        } else if (height >= 523 && height < 666) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h523);
        } else {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigpicture_expanded_h666);
        }

        // Only the height-specific layouts get dark colors applied here. The early returns above
        // keep the base layout's own night or v31 selection.
        setDarkModeForExpandedCustomImageStyle(context, bigViews);

        return bigViews;
    }

    /**
     * Same selection pattern as the expanded image layout, applied to the thumbnail-style
     * collapsed view.
     */
    private RemoteViews getRemoteViewsForYoutube(Context context) {
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.notification_youtube);

        int version = android.os.Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.P) {
            if (isDarkMode(context)) {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.notification_youtube_night);
            }
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.notification_youtube_v31);
        }

        return views;
    }

    /**
     * Same selection pattern, applied to the expanded text view.
     */
    private RemoteViews getRemoteViewsForExpandedCustomText(Context context) {
        RemoteViews bigViews =
                new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded);

        int version = android.os.Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.P) {
            if (isDarkMode(context)) {
                bigViews =
                        new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded_night);
            }
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            bigViews =
                    new RemoteViews(context.getPackageName(), R.layout.notification_bigtext_expanded_v31);
        }

        return bigViews;
    }

    /**
     * Same selection pattern, applied to the collapsed view shared by the custom text and image
     * styles.
     */
    private RemoteViews getRemoteViewsForCollapsedLayout(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);

        int version = android.os.Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.P) {
            if (isDarkMode(context)) {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.notification_collapsed_night);
            }
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.notification_collapsed_v31);
        }

        return views;
    }

    /**
     * Same selection pattern, applied to the full-image collapsed view.
     */
    private RemoteViews getRemoteViewsForFullImage(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_full_image);

        int version = android.os.Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.P) {
            if (isDarkMode(context)) {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.notification_full_image_night);
            }
        }
        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.notification_full_image_v31);
        }

        return views;
    }

    /**
     * Pads the left container only from N up to, but not including, the case where both device and
     * target are 31 or later, and never when isXiaomiDevice holds. Start padding is 18 dp with
     * isSamsungDevice and 10 dp otherwise; top and bottom are 16 dp and end is 0.
     */
    public void setPaddingForYoutubeLayout(Context context, RemoteViews views) {
        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.N) {
            return;
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return;
        }

        boolean isXiaomiDevice = isXiaomiDevice(context);
        if (isXiaomiDevice) {
            return;
        }

        boolean isSamsungDevice = isSamsungDevice(context);
        if (isSamsungDevice) {
            views.setViewPadding(R.id.notification_linearlayout_leftContainer, dpToPx(context, 18), dpToPx(context, 16), 0, dpToPx(context, 16));
        } else {
            views.setViewPadding(R.id.notification_linearlayout_leftContainer, dpToPx(context, 10), dpToPx(context, 16), 0, dpToPx(context, 16));
        }
    }

    /**
     * Same gates as setPaddingForYoutubeLayout. Padding on the whole container is 18/16/23/16 dp
     * with isSamsungDevice and 10/16/16/16 dp otherwise, in the order start, top, end, bottom.
     */
    public void setPaddingForCollapsedLayout(Context context, RemoteViews views) {
        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.N) {
            return;
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return;
        }

        boolean isXiaomiDevice = isXiaomiDevice(context);
        if (isXiaomiDevice) {
            return;
        }

        boolean isSamsungDevice = isSamsungDevice(context);
        if (isSamsungDevice) {
            views.setViewPadding(R.id.notification_linearlayout_container, dpToPx(context, 18), dpToPx(context, 16), dpToPx(context, 23), dpToPx(context, 16));
        } else {
            views.setViewPadding(R.id.notification_linearlayout_container, dpToPx(context, 10), dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 16));
        }
    }

    /**
     * Same version gate, with no device exclusion. NO_PADDING clears the image container's
     * padding. HAS_PADDING uses 23 or 16 dp on both sides plus 16 dp at the bottom. Any other type
     * leaves the padding unchanged.
     */
    public void setPaddingForCustomExpandStyle(Context context, RemoteViews views) {
        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.N) {
            return;
        }

        if (version >= Build.VERSION_CODES.S && TMSUtil.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
            return;
        }

        IMAGE_PADDING_TYPE type = TMSUtil.getImagePaddingType(context);
        switch (type) {
            case NO_PADDING:
                views.setViewPadding(R.id.notification_relativelayout_expandedImageContainer, 0, 0, 0, 0);
                break;
            case HAS_PADDING:
                boolean isSamsungDevice = isSamsungDevice(context);
                if (isSamsungDevice) {
                    views.setViewPadding(R.id.notification_relativelayout_expandedImageContainer, dpToPx(context, 23), 0, dpToPx(context, 23), dpToPx(context, 16));
                } else {
                    views.setViewPadding(R.id.notification_relativelayout_expandedImageContainer, dpToPx(context, 16), 0, dpToPx(context, 16), dpToPx(context, 16));
                }
                break;
            default:
        }
    }

    /**
     * Each scale type has its own ImageView id. Only the one matching the configured
     * ImageView.ScaleType is made visible and given the bitmap. Any other value sets nothing.
     */
    public void setBigPictureForCustomExpandStyle(Context context, RemoteViews views, Bitmap bitmap) {
        ImageView.ScaleType type = TMSUtil.getImageScaleType(context);
        switch (type) {
            case CENTER:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_center, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_center, bitmap);
                break;
            case CENTER_CROP:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_centerCrop, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_centerCrop, bitmap);
                break;
            case CENTER_INSIDE:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_centerInside, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_centerInside, bitmap);
                break;
            case MATRIX:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_matrix, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_matrix, bitmap);
                break;
            case FIT_CENTER:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_fitCenter, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_fitCenter, bitmap);
                break;
            case FIT_END:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_fitEnd, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_fitEnd, bitmap);
                break;
            case FIT_START:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_fitStart, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_fitStart, bitmap);
                break;
            case FIT_XY:
                views.setViewVisibility(R.id.notification_imageview_bigPicture_fitXy, View.VISIBLE);
                views.setImageViewBitmap(R.id.notification_imageview_bigPicture_fitXy, bitmap);
                break;
            default:
        }
    }

    /**
     * Estimates whether the message would be cut off on one line. The text is measured with the
     * paint of a TextView styled as notification text and compared with fixed pixel widths. Empty
     * text, whether raw or after stripping HTML, counts as short; an exception while measuring
     * counts as long.
     */
    public boolean isLongTextForEllipsize(Context context, CharSequence ellipsizeCharSequence, Bitmap bigPicture) {
        if (TextUtils.isEmpty(ellipsizeCharSequence)) {
            return false;
        }

        String notiMsgForEllipsize = getStringFromCharSequence(ellipsizeCharSequence.toString());
        if (TextUtils.isEmpty(notiMsgForEllipsize)) {
            return false;
        }

        TextView tv = new TextView(context);
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv.setTextAppearance(R.style.TextAppearance_Compat_Notification);
            } else {
                tv.setTextAppearance(context, R.style.TextAppearance_Compat_Notification);
            }
        } catch (Resources.NotFoundException e) {
            CLog.w("res not found. R.style.TextAppearance_Compat_Notification");
        }
        tv.setText(ellipsizeCharSequence);

        Rect bounds = new Rect();
        Paint textPaint = tv.getPaint();
        try {
            // From Q the styled CharSequence is measured directly. Earlier versions measure the
            // plain string with HTML stripped.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textPaint.getTextBounds(ellipsizeCharSequence, 0, ellipsizeCharSequence.length(), bounds);
            } else {
                textPaint.getTextBounds(notiMsgForEllipsize, 0, notiMsgForEllipsize.length(), bounds);
            }
        } catch (Exception e) {
            return true;
        }

        // The widths are raw pixels and do not depend on density. For example, 1000 px counts as
        // long in both cases, and 900 px only when a large icon is present.
        int textWidth = bounds.width();
        CLog.d("textWidth " + textWidth);
        // available text width shrinks when a large icon is shown
        int ellipsizeWith = 935;
        if (bigPicture != null) {
            ellipsizeWith = 820;
        }
        return textWidth > ellipsizeWith;
    }

    public void makeLayoutForCustomStyle(Context context, RemoteViews views, PushMsg msg, int smallIcon, Bitmap largeIcon, boolean colorize, int backColor, int primaryTextColor, int secondaryTextColor, int backgroundColor) {
        makeLayoutForCustomStyle(context, views, msg, smallIcon, largeIcon, colorize, backColor, primaryTextColor, secondaryTextColor, backgroundColor, false);
    }

    /**
     * Fills one collapsed or expanded custom view with padding, colors, text, icons and the expand
     * arrow. Colors are applied only when backColor is non-zero, and palette colors only with
     * colorize. Below N the layouts use placeholder views, tinted black or white by contrast with
     * backColor. Collapsed views show the big-noti context message when expansion is enabled and
     * the message is non-empty; expanded views always show notiMsg.
     */
    public void makeLayoutForCustomStyle(Context context, RemoteViews views, PushMsg msg, int smallIcon, Bitmap largeIcon, boolean colorize, int backColor, int primaryTextColor, int secondaryTextColor, int backgroundColor, boolean isExpanded) {
        setPaddingForCollapsedLayout(context, views);

        if (backColor != 0) {
            views.setTextColor(R.id.notification_textview_appName, backColor);

            int version = android.os.Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.N) {
                views.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", backColor);
                views.setInt(R.id.notification_imageview_expand, "setColorFilter", backColor);
            } else {
                views.setInt(R.id.notification_imageview_smallIconPlaceholder, "setColorFilter", backColor);
                views.setInt(R.id.notification_imageview_largeIconPlaceholder, "setColorFilter", backColor);
            }

            if (colorize) {
                views.setInt(R.id.notification_linearlayout_container, "setBackgroundColor", backgroundColor);
                views.setInt(R.id.notification_relativelayout_expandedImageContainer, "setBackgroundColor", backgroundColor);
                views.setTextColor(R.id.notification_textview_title, primaryTextColor);
                views.setTextColor(R.id.notification_textview_description, secondaryTextColor);
                views.setTextColor(R.id.notification_textview_time, secondaryTextColor);
                if (version >= Build.VERSION_CODES.N) {
                    views.setTextColor(R.id.notification_textview_dot, secondaryTextColor);
                }
            }
        }

        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.N) {
            int color = getBlackOrWhiteColor(backColor);
            views.setInt(R.id.notification_imageview_smallIcon, "setColorFilter", color);
            views.setInt(R.id.notification_imageview_largeIconSmall, "setColorFilter", color);
        }

        String bNoti = msg.notiMsg;
        if (!isExpanded) {
            if (TMSUtil.isNotificationToExpandable(context)) {
                bNoti = TMSUtil.getBigNotiContextMsg(context);
                if (TextUtils.isEmpty(bNoti)) {
                    bNoti = msg.notiMsg;
                }
            }
        }

        views.setTextViewText(R.id.notification_textview_title, getCharSequenceFromHtml(msg.notiTitle));
        views.setTextViewText(R.id.notification_textview_description, getCharSequenceFromHtml(bNoti));
        views.setTextViewText(R.id.notification_textview_time, DateUtil.getNotificationWhenTime());
        views.setTextViewText(R.id.notification_textview_appName, TMSUtil.getApplicationName(context));
        views.setImageViewResource(R.id.notification_imageview_smallIcon, smallIcon);
        // With a large icon below N, only the placeholder is hidden. Without one below N, the
        // small icon moves into the large-icon slot with a placeholder beside it; on N and later
        // the large-icon container is simply hidden.
        if (largeIcon != null) {
            views.setImageViewBitmap(R.id.notification_imageview_largeIcon, largeIcon);

            if (version < Build.VERSION_CODES.N) {
                views.setViewVisibility(R.id.notification_imageview_largeIconPlaceholder, View.GONE);
            } else {
                views.setViewVisibility(R.id.notification_relativelayout_largeIcon, View.VISIBLE);
                views.setViewVisibility(R.id.notification_imageview_largeIcon, View.VISIBLE);
            }
        } else {
            if (version < Build.VERSION_CODES.N) {
                views.setViewVisibility(R.id.notification_imageview_smallIcon, View.GONE);
                views.setViewVisibility(R.id.notification_imageview_smallIconPlaceholder, View.GONE);
                views.setViewVisibility(R.id.notification_imageview_largeIconSmall, View.VISIBLE);
                views.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
                views.setViewVisibility(R.id.notification_imageview_largeIconPlaceholder, View.VISIBLE);
                views.setImageViewResource(R.id.notification_imageview_largeIconSmall, smallIcon);
            } else {
                views.setViewVisibility(R.id.notification_relativelayout_largeIcon, View.GONE);
                views.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
            }
        }

        // Expanded views hide the large icon on N and later when the expanded-icon setting is off,
        // and show an up arrow. Collapsed views show a down arrow.
        if (isExpanded) {
            if (!TMSUtil.isShowLargeIconWhenExpanded(context)) {
                if (version >= Build.VERSION_CODES.N) {
                    views.setViewVisibility(R.id.notification_relativelayout_largeIcon, View.GONE);
                    views.setViewVisibility(R.id.notification_imageview_largeIcon, View.GONE);
                }
            }

            if (version >= Build.VERSION_CODES.N) {
                views.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_up_fill);
            }
        } else {
            if (version >= Build.VERSION_CODES.N) {
                views.setImageViewResource(R.id.notification_imageview_expand, R.drawable.ic_sdk_navigate_down_fill);
            }
        }
    }

    /**
     * Returns white when it contrasts enough with the given color, otherwise black.
     */
    public int getBlackOrWhiteColor(int color) {
        double diffForWhite = NotificationColorUtil.calculateContrast(color, Color.WHITE);
        if (diffForWhite > SAFE_CONTRAST_DIFFERENCE_VALUE) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Reads only the night bits of uiMode. Both undefined and unrecognized values count as light
     * mode.
     */
    public boolean isDarkMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return false;
        }

        return false;
    }

    /**
     * Samsung devices on API 28 whose kernel version has a second component above 4.
     */
    public boolean isSamsungDarkModeDevice(Context context) {
        boolean isSamsung = isSamsungDevice(context);
        if (!isSamsung) {
            return false;
        }

        int version = android.os.Build.VERSION.SDK_INT;
        if (version != 28) {
            return false;
        }

        String version_string = getKernelVersion(context);
        if (TextUtils.isEmpty(version_string)) {
            return false;
        }

        CLog.d("kernel " + version_string);

        // Takes the second dot-separated part of the kernel release: "4.14.113" gives 14 > 4, so
        // true, and "4.4.0" gives 4, so false. A release without a dot, or with a non-numeric
        // second part, returns false through the catch.
        int majorVersion = 0;
        try {
            String[] arVersion = version_string.split(Pattern.quote("."));
            majorVersion = Integer.parseInt(arVersion[1]);
        } catch (Exception e) {
            return false;
        }

        if (majorVersion > 4) {
            return true;
        }
        return false;
    }

    /**
     * Returns the kernel release string from uname on Lollipop and later, and an empty string
     * below. An exception leaves the initial empty string.
     */
    public String getKernelVersion(Context context) {
        String version = "";

        StructUtsname uName = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uName = Os.uname();
                version = uName.release;
            } else {
                return "";
            }
            if (uName == null) {
                return "";
            }
        } catch (Exception e) {
        }

        return version;

    }

    /**
     * Queries every activity that handles the HOME intent with CATEGORY_DEFAULT, not just the
     * current default launcher, so any installed match counts. Null entries and empty package
     * names are skipped.
     */
    public boolean checkUsingSamsungHomeLauncher(Context context) {
        List<String> arSamsungLauncher = new ArrayList<>();
        arSamsungLauncher.add("com.sec.android.app.launcher");
        arSamsungLauncher.add("com.sec.android.app.twlauncher");

        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> homeApps = packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (homeApps == null) {
            return false;
        }
        if (homeApps.size() == 0) {
            return false;
        }

        for (ResolveInfo resolveInfo : homeApps) {
            if (resolveInfo == null) {
                continue;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null) {
                continue;
            }

            String packageName = activityInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            if (arSamsungLauncher.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as checkUsingSamsungHomeLauncher, with a different package list.
     */
    public boolean checkUsingXiaomiMiuiLauncher(Context context) {
        List<String> arXiaomiLauncher = new ArrayList<>();
        arXiaomiLauncher.add("com.miui.miuilite");
        arXiaomiLauncher.add("com.miui.home");
        arXiaomiLauncher.add("com.miui.miuihome");
        arXiaomiLauncher.add("com.miui.miuihome2");
        arXiaomiLauncher.add("com.miui.mihome");
        arXiaomiLauncher.add("com.miui.mihome2");
        arXiaomiLauncher.add("com.i.miui.launcher");

        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> homeApps = packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (homeApps == null) {
            return false;
        }
        if (homeApps.size() == 0) {
            return false;
        }

        for (ResolveInfo resolveInfo : homeApps) {
            if (resolveInfo == null) {
                continue;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null) {
                continue;
            }

            String packageName = activityInfo.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            if (arXiaomiLauncher.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires a matching home app, a device name whose first three characters are "SM-", and API
     * 26 or later. Names shorter than three characters are rejected before substring is called.
     */
    public boolean isSamsungDevice(Context context) {
        boolean isSamsungLauncher = checkUsingSamsungHomeLauncher(context);
        if (!isSamsungLauncher) {
            return false;
        }

        String model = PhoneState.getDeviceName();
        if (model.length() < 3) {
            return false;
        }
        if (model.substring(0, 3).contains("SM-")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same launcher requirement, but with a five-character "SM-F9" prefix and no API level check.
     */
    public boolean isSamsungGalaxyFoldDevice(Context context) {
        boolean isSamsungLauncher = checkUsingSamsungHomeLauncher(context);
        if (!isSamsungLauncher) {
            return false;
        }

        String model = PhoneState.getDeviceName();
        if (model.length() < 5) {
            return false;
        }
        if (model.substring(0, 5).contains("SM-F9")) {
            return true;
        }

        return false;
    }

    public boolean isXiaomiDevice(Context context) {
        boolean isXiaomiLauncher = checkUsingXiaomiMiuiLauncher(context);
        if (isXiaomiLauncher) {
            return true;
        }

        return false;
    }

    /**
     * Custom RemoteViews layouts need Lollipop and the host setting. They are never used when
     * isXiaomiDevice holds.
     */
    public boolean useCustomStyle(Context context) {
        boolean useCustomLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TMSUtil.isUseCustomLayout(context);
        if (isXiaomiDevice(context)) {
            return false;
        }
        return useCustomLayout;
    }

    /**
     * True only when the payload value is "Y", the device runs Lollipop or later, and the Palette
     * class is on the classpath.
     */
    public boolean isColorize(PushMsg msg) {
        String colorize = msg.colorize;
        if (TextUtils.isEmpty(colorize)) {
            return false;
        }

        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if ("Y".equals(colorize)) {
            boolean hasPaletteApi = hasPaletteApi();
            if (hasPaletteApi) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks at runtime for the optional Palette class. A missing class logs a hint and returns
     * false.
     */
    public boolean hasPaletteApi() {
        try {
            Class.forName("androidx.palette.graphics.Palette");
            return true;
        } catch (Exception ignore) {
            CLog.i("If you want to use colorized style, you must import Palette library(https://developer.android.com/training/material/palette-colors#set-up-the-library)");
            return false;
        }
    }

    /**
     * FOREGROUND_SERVICE exists as a permission only from API 28, so earlier versions report it as
     * held.
     */
    public boolean hasForegroundServicePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasNotForegroundServicePermission(Context context) {
        return !hasForegroundServicePermission(context);
    }

    /**
     * Parses the input as HTML and returns plain text, with tags dropped and entities decoded.
     * Null or empty input is returned unchanged.
     */
    public String getStringFromCharSequence(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(text).toString();
        }
    }

    /**
     * Parses only when StringUtil.isHtml says the text is HTML; otherwise the string is returned
     * as it is. The mode-taking overload is used only above N, so API 24 and below use the
     * one-argument form.
     */
    public CharSequence getCharSequenceFromHtml(String msg) {
        CharSequence message = msg;
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        if (StringUtil.isHtml(msg)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                message = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
            } else {
                message = Html.fromHtml(msg);
            }
        }
        return message;
    }

    public int getColor(Context context) {
        return getColor(context, false);
    }

    /**
     * Parses the configured color with Color.parseColor, which throws IllegalArgumentException for
     * an unrecognized string. With isColorize, the raw value is returned unchecked. Otherwise a
     * non-zero color must exceed the contrast threshold against white, and on API 28 and later
     * against black as well, or 0 is returned. Callers treat 0 as no color.
     */
    public int getColor(Context context, boolean isColorize) {
        String color = TMSUtil.getNotiBackColor(context);
        boolean isColorEmpty = TextUtils.isEmpty(color);
        int intColor = 0;
        if (isColorEmpty) {
            intColor = 0;
        } else {
            intColor = Color.parseColor(color);
        }

        if (isColorize) {
            return intColor;
        }

        if (intColor == 0) {
            return intColor;
        }

        double diffForBlack = NotificationColorUtil.calculateContrast(intColor, Color.BLACK);
        double diffForWhite = NotificationColorUtil.calculateContrast(intColor, Color.WHITE);
        boolean isSafeColorForBlack = diffForBlack > SAFE_CONTRAST_DIFFERENCE_VALUE;
        boolean isSafeColorForWhite = diffForWhite > SAFE_CONTRAST_DIFFERENCE_VALUE;

        boolean isNotSafeColor = false;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.P) {
            isNotSafeColor = !(isSafeColorForBlack && isSafeColorForWhite);
        } else {
            isNotSafeColor = !isSafeColorForWhite;
        }

        if (isNotSafeColor) {
            CLog.w("Default color is set forced because color must have contrast with background color");
            intColor = 0;
        }

        return intColor;
    }
}
