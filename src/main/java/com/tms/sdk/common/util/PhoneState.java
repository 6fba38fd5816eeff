/*
 * Static helpers that report device, app, locale, network and screen facts from Android system
 * services, and that derive a device token from ANDROID_ID. The token path runs createDeviceToken
 * or getGlobalDeviceToken through the UUID stored by TMSUtil. A stored value longer than one
 * character wins; otherwise generateUUID builds a name-based UUID from ANDROID_ID and saves it
 * back. getGlobalDeviceTokenForOld and getUUIDFromDeviceSerial recompute a value without storing
 * it. Locale reads and writes branch at API 24 between LocaleList and the legacy
 * Configuration.locale field, and several getters swallow exceptions and return a fixed fallback.
 */
package com.tms.sdk.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.Locale;
import java.util.UUID;

public class PhoneState {
    private static final boolean IS_NEW_UUID = true;
    /**
     * Request code matched by onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Tries to start an su process and destroys it at once. If exec succeeds the answer is "Y",
     * and any exception, such as the binary not being found, gives "N".
     */
    public static String checkRooting() {
        try {
            Runtime.getRuntime().exec("su").destroy();
            return "Y";
        } catch (Exception e) {
            return "N";
        }
    }

    /**
     * Returns true only when it wrote a new token. A stored UUID longer than one character after
     * trimming is kept, and false is returned. Otherwise a UUID is generated and saved, unless it
     * equals the stored value, as when generation fails and both are empty.
     */
    public static boolean createDeviceToken(Context context) {
        String uuid = TMSUtil.getUUID(context);

        if (uuid.trim().length() > 1) {
            CLog.i("strOldUUID is exists, strOldUUID : " + uuid);
            return false;
        }

        String newUUID = generateUUID(context);
        if (uuid.equals(newUUID)) {
            return false;
        }
        CLog.i("ChangeNewUUID : " + newUUID);
        TMSUtil.setUUID(context, newUUID);
        return true;
    }

    /**
     * Builds a name-based (MD5, version 3) UUID from the ANDROID_ID string encoded as UTF-8, so
     * the same ANDROID_ID always yields the same token. Returns "" if the "utf8" charset name is
     * rejected.
     */
    private static String generateUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder sb = new StringBuilder();
        try {
            final UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

            if (uuid == null) {
                return "";
            }

            // UUID.toString gives 36 characters (32 hex digits and 4 hyphens), so fixableDigit is
            // 36 - 36 = 0 and the loop appends no zeros.
            int fixableDigit = 36 - uuid.toString().length();
            sb.append(uuid.toString());
            for (int i = 0; i < fixableDigit; i++) {
                sb.append("0");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }
        return "";
    }

    @Deprecated
    private static String GetLocalIpAddress() {
        String localIp = "No IP Available";
        return localIp;
    }

    /**
     * True when the mobile-data NetworkInfo exists and is connected or connecting. A device with
     * no mobile network gets a null info and therefore false.
     */
    public static boolean get3GState(Context ctx) {
        ConnectivityManager connectionManager_3G = null;
        NetworkInfo cellInfo = null;

        connectionManager_3G = (ConnectivityManager) ctx
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        cellInfo = connectionManager_3G
            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean b3G = cellInfo != null && cellInfo.isConnectedOrConnecting();
        return b3G;
    }

    @Deprecated
    public static String checkAvailableConnection(Context ctx) {
        return "No Network Available";
    }

    /**
     * Reads versionName of this app's own package; "unknown" remains only if the package lookup
     * throws NameNotFoundException.
     */
    public static String getAppVersion(Context context) {

        String version = "unknown";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager
                .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Same package lookup as getAppVersion but for the integer versionCode, with 0 as the fallback
     * when the lookup throws.
     */
    public static int getAppVersionCode(Context context) {

        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager
                .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Country code of the effective locale; any exception during the lookup leaves the empty
     * string.
     */
    public static String getCountry(Context context) {
        String country = "";
        try {
            Locale locale;
            // From API 24 the locale is the first system locale that the app's assets support;
            // before that it is the single Configuration.locale.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                locale = getSystemLocale(context);

            } else {
                locale = getSystemLocaleLegacy(context);
            }

            country = locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        String imei = "";
        return imei;

    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Build.SERIAL, with the "unknown" placeholder turned into "" so that callers hashing it see
     * an empty string.
     */
    @SuppressLint("HardwareIds")
    private static String getDeviceSerialNumber() {
        String serial = Build.SERIAL;
        /**
         * Defined Build.UNKNOWN on Build
         */
        if (serial.equals("unknown")) {
            serial = "";
        }
        return serial;
    }

    /**
     * Raw pixel width and height of the activity's default display, returned as [width, height].
     */
    public static int[] getDeviceSize(Activity activity) { // 디바이스 화면크기 구하기
        Display display = activity.getWindowManager().getDefaultDisplay();

        int[] device = new int[2];
        device[0] = display.getWidth();
        device[1] = display.getHeight();
        return device;
    }

    /**
     * Width and height in density-independent pixels, as [width, height]. Each pixel count is
     * divided by density and truncated, e.g. 1080 px at density 3.0 gives 360.
     */
    public static int[] getDeviceSize(Context context) { // 디바이스 화면크기 구하기
        DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
        double width = Float.parseFloat("" + displaysMetrics.widthPixels) / displaysMetrics.density;
        double height = Float.parseFloat("" + displaysMetrics.heightPixels) / displaysMetrics.density;

        int[] device = new int[2];
        device[0] = (int) width;
        device[1] = (int) height;

        return device;
    }

    /**
     * Right-pads uuid with '0' up to 36 characters, e.g. a 30-character input gets 6 zeros. An
     * input of 36 or more characters makes fixableDigit zero or negative, so it comes back
     * unchanged.
     */
    private static String getFixableDigitUUID(String uuid) {
        StringBuilder sb = new StringBuilder();
        int fixableDigit = 36 - uuid.toString().length();
        sb.append(uuid);
        for (int i = 0; i < fixableDigit; i++) {
            sb.append("0");
        }
        return sb.toString();
    }

    /**
     * Returns the stored UUID when it is longer than one character. Otherwise it generates one
     * only if the enable flag is "Y" or empty, saves it when it differs from the stored value, and
     * returns it. Any other flag value, or any exception, gives "".
     */
    @Deprecated
    public static String getGlobalDeviceToken(Context context) {
        try {
            String strOldUUID = TMSUtil.getUUID(context);

            if (strOldUUID.trim().length() > 1) {
                return strOldUUID;
            }

            String flagValue = TMSUtil.getEnableUUIDFlag(context);

            if(!flagValue.equals("Y") && !flagValue.isEmpty()) return "";

            String newUUID = generateUUID(context);
            if (!strOldUUID.equals(newUUID)) {
                CLog.i("ChangeNewUUID : " + newUUID);
                TMSUtil.setUUID(context, newUUID);
            }
            return newUUID;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Recomputes the ANDROID_ID-based UUID on every call without reading or writing the stored
     * token; "" if anything throws.
     */
    public static String getGlobalDeviceTokenForOld(Context context) {
        try {
            return getStringUUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Above API 25 this defers to getStringUUID. Otherwise the high 64 bits are the ANDROID_ID
     * hash, and the low 64 bits put the serial hash in the upper 32 and the device-model hash in
     * the lower 32.
     */
    private static String getUUIDFromDeviceSerial(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return getStringUUID(context);
        }
        // Concatenating with "" turns a null model or serial into the text "null", so hashCode
        // below has a non-null string to work on.
        String deviceName = "" + getDeviceName();
        String serialNumber = "" + getDeviceSerialNumber();
        return new UUID(androidId.hashCode(), ((long) serialNumber.hashCode() << 32) | deviceName.hashCode()).toString();
    }

    /**
     * Same derivation as generateUUID: an MD5 name-based UUID of the UTF-8 ANDROID_ID, already 36
     * characters so no padding is added, or "" when encoding fails.
     */
    private static String getStringUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        StringBuilder sb = new StringBuilder();
        try {
            final UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

            if (uuid == null) {
                return "";
            }

            int fixableDigit = 36 - uuid.toString().length();
            sb.append(uuid.toString());
            for (int i = 0; i < fixableDigit; i++) {
                sb.append("0");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }
        return "";
    }

    public static String getLanguage(Context context) {
        String language = "";
        try {
            Locale locale;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                locale = getSystemLocale(context);

            } else {
                locale = getSystemLocaleLegacy(context);
            }

            language = locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    @Deprecated
    public static String getLocalIpAddress() throws SocketException {
        return null;
    }

    /**
     * Android release string from Build.VERSION.RELEASE, read through an instance although the
     * field is static.
     */
    public static String getOsVersion() {
        String os = "";
        try {

            Build.VERSION buildVerion = new Build.VERSION(); // 버전 정보 추출.
            os = buildVerion.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    @Deprecated
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        return phoneNumber;
    }

    /**
     * True for the LARGE or XLARGE screenLayout size buckets; SMALL, NORMAL and undefined sizes
     * give false.
     */
    public static boolean getTabletFlag(Context ctx) {
        boolean isXLargeScreen = ((ctx.getResources()
            .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean isLargeScreen = ((ctx.getResources()
            .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (isXLargeScreen || isLargeScreen) {
            return true;
        }
        return false;
    }

    /**
     * Whether the Wi-Fi NetworkInfo reports connected or connecting.
     */
    public static boolean getWifiState(Context ctx) {
        ConnectivityManager connectionManager_wifi = null;
        NetworkInfo wifiInfo = null;

        connectionManager_wifi = (ConnectivityManager) ctx
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiInfo = connectionManager_wifi
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean bWifi = wifiInfo.isConnectedOrConnecting();
        return bWifi;
    }

    /**
     * True on API 7 (ECLAIR_MR1) and later.
     */
    public static boolean isAvailablePush() {
        boolean bPush = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                bPush = true;
            }
        } catch (Exception e) {
        }
        return bPush;
    }

    /**
     * True on API 16 (Jelly Bean) and later.
     */
    public static boolean isNotificationNewStyle() {
        boolean bOpen = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bOpen = true;
            }
        } catch (Exception e) {
        }
        return bOpen;
    }

    /**
     * Sets the JVM default locale from the given language code and writes the same locale into a
     * fresh Configuration using the setter that fits the running API level.
     */
    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            setSystemLocale(config, locale);

        } else {
            setSystemLocaleLegacy(config, locale);
        }

        // The Configuration is applied to the application's resources only below API 17; on later
        // versions only the JVM default locale changes here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getApplicationContext().getResources()
                .updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Picks the entry of the system LocaleList that best matches a locale present in the app's
     * assets.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getSystemLocale(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        String[] appLocales = context.getResources().getAssets().getLocales();

        return locales.getFirstMatch(appLocales);
    }

    private static Locale getSystemLocaleLegacy(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    private static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    /**
     * Handles only request code 0 and reads the first grant result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CLog.e("onRequestPermissionsResult()");

        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                int permissionCheck = grantResults[0];

                break;
        }
    }
}
