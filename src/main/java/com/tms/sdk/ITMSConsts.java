package com.tms.sdk;

/**
 * 모든 상수 정보를 담고 있는 인터페이스
 */
public interface ITMSConsts {

    /**
     * 이미지를 표시하기 위한 패딩 여부
     * 이미지 양 옆에 패딩 여부로 패딩이 없는 경우 이미지가 화면에 꽉 차게 표시됨
     */
    public enum IMAGE_PADDING_TYPE {
        /**
         * Renaming a constant changes which string Enum.valueOf accepts, and reordering constants
         * changes ordinal(). Any value kept as a name or an ordinal would then map differently.
         */
        HAS_PADDING,            // 이미지 양 옆에 패딩을 가지도록 함
        NO_PADDING              // 이미지가 화면에 꽉 차게 표시되도록 함
    }

    /**
     * Big Picture 에서 사용될 이미지의 비율 타입
     */
    public enum IMAGE_RATIO_TYPE {
        /**
         * The same valueOf and ordinal rule applies as for IMAGE_PADDING_TYPE: renaming or
         * reordering FIXED and DEPEND_ON_IMAGE changes the name or ordinal each one maps to.
         */
        FIXED,                  // 고정 비율로 표시
        DEPEND_ON_IMAGE         // 이미지에 맞춰서 표시
    }

    public static final String TMS_VERSION = "3.9.34";

    public static final String TMS_VERSION_UPDATE_DATE = "202211221359";

    /** device id preference key */
    public static final String PREF_DEVICEID = "pref_deviceid";

    /**
     * The prefix is PRE_, not PREF_, and the value lacks the "pref_" start used by most preference
     * keys. It is still a key string, so changing it means anything saved under the old string is
     * no longer found.
     */
    public static final String PRE_DOWNLOAD_SERVER_URL = "download_server_url";

    /** shared preference file name */
    static final String PREF_FILE_NAME = "pref_tms";

    /** wapcid preference key */
    static final String PREF_WAPCID = "pref_wapcid";

    /** gspcid preference key */
    static final String PREF_GSPCID = "pref_gspcid";

    /** devicecert status preference key */
    public static final String PREF_DEVICECERT_STATUS = "pref_devicecert_status";

    /** devicecert fail */
    public static final String DEVICECERT_FAIL = "devicecert_fail";

    /** devicecert complete */
    public static final String DEVICECERT_COMPLETE = "devicecert_complete";

    /** devicecert progress */
    public static final String DEVICECERT_PROGRESS = "devicecert_progress";

    /** devicecert pending */
    public static final String DEVICECERT_PENDING = "devicecert_pending";

    /**
     * The license states are single-letter strings compared by value. "P" is also TYPE_PREV, and
     * "A" is also NOTIFICATION_CATEGORY_ANIMATED. A bare value can't tell these groups apart, so
     * the field it came from decides which constant applies.
     */
    public static final String LICENSE_ACTIVITY = "A";

    public static final String LICENSE_EXPIRED = "E";

    public static final String LICENSE_PENDING = "P";

    /** Logined app user id preference key */
    public static final String PREF_APP_USER_ID = "pref_app_user_id";

    /** last call api time preference key */
    static final String PREF_LAST_API_TIME = "pref_last_api_time";

    /** api success result code */
    public static final String CODE_SUCCESS = "000";

    /** api connection error result code */
    public static final String CODE_CONNECTION_ERROR = "902";

    /** api parsing error result code */
    public static final String CODE_PARSING_JSON_ERROR = "104";

    /** api url null result code */
    public static final String CODE_URL_IS_NULL = "904";

    /**
     * Result codes are three-digit strings, not numbers, so "000" must be compared with equals()
     * and never parsed to 0. Each value must stay distinct from every other code, including
     * CODE_SUCCESS "000", "902", "104" and "904" declared above. "104" (CODE_PARSING_JSON_ERROR)
     * fills the gap between "103" and "105" in this list.
     */
    public static final String CODE_NULL_PARAM = "100";
    public static final String CODE_WRONG_SIZE_PARAM = "101";
    public static final String CODE_WRONG_PARAM = "102";
    public static final String CODE_DECRPYT_FAIL = "103";
    public static final String CODE_WRONG_SESSION = "105";
    public static final String CODE_ENCRYPT_ERROR = "106";
    public static final String CODE_API_INVALID = "109";
    public static final String CODE_INNER_ERROR = "200";
    public static final String CODE_EXTRA_ERROR = "201";
    public static final String CODE_SESSION_EXPIRED = "901";
    public static final String CODE_NOT_RESPONSE = "903";
    public static final String CODE_PARAMS_IS_NULL = "905";
    public static final String CODE_LICENSE_PENDING = "906";
    public static final String CODE_LICENSE_EXPIRED = "907";

    /** google id preference key */
    public static final String PREF_GOOGLE_ID = "google_id";

    /** receiver push action key */
    public static final String RECEIVER_PUSH = "com.tms.sdk.push";

    /** receiver change popup action key */
    public static final String RECEIVER_CHANGE_POPUP = "receiver_popup_change";

    /** receiver requery action key */
    public static final String RECEIVER_REQUERY = "com.pms.sdk.requery";

    /** receiver close inbox action key */
    public static final String RECEIVER_CLOSE_INBOX = "com.pms.sdk.closeinbox";

    /** Google Services Framework package name */
    public static final String GSF_PACKAGE = "com.google.android.gsf";

    /** api parameter encrypted data key */
    public static final String KEY_ENC_PARAM = "data";

    /** api parameter out layer 결과 메세지 코드 */
    public static final String KEY_API_CODE = "code";
    /** api parameter out layer 결과 메세지 */
    public static final String KEY_API_MSG = "msg";
    /** api success result inner json */
    public static final String KEY_API_DEFAULT = "d";

    public static final String KEY_SCHDL_ID = "s";
    public static final String KEY_SEND_ROW_ID = "r";
    /**
     * Same string as KEY_API_DEFAULT ("d"), so on one JSON object the two constants address the
     * same entry and can't hold separate values. Keys on one object must differ; KEY_SCHDL_ID "s",
     * KEY_SEND_ROW_ID "r", KEY_MSG_ID "i" and KEY_MSG_TYPE "t" are also single letters.
     */
    public static final String KEY_DATA = "d";
    public static final String KEY_NOTI_TITLE = "notiTitle";
    public static final String KEY_NOTI_MSG = "notiMsg";
    public static final String KEY_NOTI_IMG = "notiImg";
    public static final String KEY_MSG = "message";
    public static final String KEY_MSG_ID = "i";
    public static final String KEY_MSG_TYPE = "t";
    public static final String KEY_IMG = "img";
    public static final String KEY_PAYLOAD = "org.mosquitto.android.mqtt.MSG";

    /** broadcast action. force start application and TMS mqtt service */
    public static final String ACTION_FORCE_START = "MQTT.FORCE_START";

    /** broadcast action. restart TMS mqtt service */
    public static final String ACTION_RESTART     = "MQTT.RESTART";

    /** broadcast action. start TMS mqtt service */
    public static final String ACTION_START       = "MQTT.START";

    /** broadcast action. stop TMS mqtt service */
    public static final String ACTION_STOP        = "MQTT.STOP";

    /** broadcast action. on polling TMS mqtt service */
    public static final String ACTION_POLLING     = "MQTTBinder.POLLING";

    /** broadcast action. reconnect TMS mqtt service */
    public static final String ACTION_RECONNECT   = "MQTT.RECONNECT";

    /**
     * Like the other MQTT actions, this is matched by exact string between sender and receiver.
     * ACTION_MQTT_BUNDLE has no "MQTT." prefix, unlike the actions above it.
     */
    public static final String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";

    public static final String ACTION_MQTT_BUNDLE = "MQTT_BUNDLE";

    /** broadcast action. reflesh push token */
    public static final String ACTION_REFRESH = "com.tms.sdk.push.REFRESH";

    /**
     * Intent actions are matched by exact, case-sensitive string. These two values are outside
     * this interface's control, so renaming or retyping them stops any match.
     */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.fcm.intent.RECEIVE";

    /**
     * These four strings equal the Android Intent constants ACTION_BOOT_COMPLETED,
     * ACTION_USER_PRESENT, ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED. The platform sets
     * these values, and intent actions match only on the exact string, so they can't be edited
     * here.
     */
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
    public static final String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
    public static final String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
    /**
     * Interface fields are implicitly public, static and final, so this one has the same access as
     * the fields declared with explicit modifiers. PREF_FILE_NAME, PREF_WAPCID, PREF_GSPCID and
     * PREF_LAST_API_TIME are likewise public.
     */
    String ACTION_ACTION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";


    /** privte protocol (T:TCP, S:SSL) */
    public static final String PROTOCOL_TCP= "T";
    public static final String PROTOCOL_SSL= "S";

    /** device uuid key */
    public static final String DB_UUID = "uuid";

    /** application key */
    public static final String PRO_APP_KEY = "app_key";

    /** application key (DB) */
    public static final String DB_APP_KEY = "app_key";

    /** push token key */
    public static final String DB_GCM_TOKEN = "registration_id";

    /** popup activity key */
    public static final String DB_ISPOPUP_ACTIVITY = "ispopup_activity";

    /** default popup activity */
    public static final String PRO_PUSH_POPUP_ACTIVITY = "push_popup_activity";

    /** push receiver action. (android.content.Intent) */
    public static final String PRO_PUSH_RECEIVER_ACTION = "push_receiver_action";

    /** push receiver class. (android.content.Intent) */
    public static final String PRO_PUSH_RECEIVER_CLASS = "push_receiver_class";

    /** click notification to user defined activity.(android.content.Intent) */
    public static final String PRO_NOTIFICATION_CLICK_ACTIVITY_ACTION = "push_click_activity_action";
    public static final String PRO_NOTIFICATION_CLICK_ACTIVITY_CLASS = "push_click_activity_class";
    /**
     * These PRO_ values are distinct from the DB_NOTIFICATION_CLICK_ACTIVITY_* values further
     * down, which are spelled "NotificationClickActivity...". The two sets are separate keys even
     * where the names run parallel.
     */
    public static final String PRO_NOTIFICATION_CLICK_ACTIVITY_USE_BACKSTACK = "push_click_activity_backstack";

    /** click notification to user defined activity flag. (android.content.Intent) */
    public static final String PRO_NOTIFICATION_CLICK_ACTIVITY_FLAGS_ENABLE = "push_click_activity_flag_enable";

    /** click notification to user defined activity flag. (android.content.Intent) */
    public static final String PRO_NOTIFICATION_CLICK_ACTIVITY_FLAGS = "push_click_activity_flag";

    /** notification receiver action. (android.content.Intent) */
    public static final String PRO_NOTI_RECEIVER_ACTION = "noti_receiver_action";

    /** notification receiver class. (android.content.Intent) */
    public static final String PRO_NOTI_RECEIVER_CLASS = "noti_receiver_class";

    /** notification group flag */
    public static final String PRO_NOTI_GROUP_FLAG = "noti_group_flag";

    /** notification badge flag */
    public static final String PRO_NOTI_O_BADGE = "noti_o_badge";

    /** DEFAULT POPUP DISPLAY TIME */
    public static final String PRO_PUSH_POPUP_SHOWING_TIME = "push_popup_showing_time";

    /** KEY PUSHPOPUP SHOWING FLAG */
    public static final String PRO_PUSH_POPUP_SHOWINT_FLAG = "push_popup_showing_flag";

    /** mqtt wakeup time key */
    public static final String PRO_MQTT_WAKEUP_TIME = "mqtt_wakeup_time";

    /** mqtt server keepalive key */
    public static final String PRO_MQTT_SERVER_KEEPALIVE = "mqtt_server_keepalive";

    /** gcm project id */
    public static final String PRO_GCM_PROJECT_ID = "gcm_project_id";
    /** private mqtt server use flag */
    public static final String PRO_MQTT_FLAG = "mqtt_flag";

    /** screen wakeup flag */
    public static final String PRO_SCREEN_WAKEUP_FLAG = "screen_wakeup_flag";

    /** Show Big Text Style */
    public static final String PRO_BIG_TEXT_MODE = "big_text_mode";

    /** application debug mode */
    public static final String PRO_DEBUG_FLAG = "debug_flag";
    /** application log flag */
    public static final String PRO_DEBUG_LOG_FLAG = "debug_log_falg";
    /** application debug text */
    public static final String PRO_DEBUG_TAG = "debug_tag";
    /** default insert api server url */
    public static final String PRO_API_SERVER_URL = "api_server_url";
    /** default private mqtt server url (SSL) */
    public static final String PRO_MQTT_SERVER_URL_SSL = "mqtt_server_url_ssl";
    /** default private mqtt server url (TCP) */
    public static final String PRO_MQTT_SERVER_URL_TCP = "mqtt_server_url_tcp";

    public static final String KEY_REMOTE_MESSAGE = "remoteMessage";

    public static final String KEY_RICH_PUSH_TYPE = "richPushType";

    public static final String KEY_NOTIFICATION_ID = "notificationId";

    /**
     * 네트워크 Timeout 대응을 위한 키 값
     **/
    public static final String PRO_NETWORK_BACKOFF_MULTIPLIER = "network_back_off_multiplier";
    public static final String PRO_NETWORK_RETRY_COUNT = "network_retry_count";
    public static final String PRO_NETWORK_TIME_OUT = "network_time_out";

    /**
     * 15000 ms is 15 seconds.
     */
    public static final int NETWORK_TIME_OUT_MS = 15000;
    /**
     * A retry count of 0 means no retry beyond the first attempt when this default is used.
     */
    public static final int NETWORK_RETRY_COUNT = 0;
    /**
     * The f suffix is required. A bare 2.0 is a double literal, and Java won't narrow a double
     * constant to float implicitly, so the declaration wouldn't compile without it.
     */
    public static final float NETWORK_BACKOFF_MULTIPLIER = 2.0f;

    /** 동일한 요청을 막기 위한 기본 최소 간격(ms) */
    public static final int NETWORK_PREVENT_DUPLICATED_REQUEST_DEFAULT_INTERVAL_MS = 500;

    /**
     * TMS UUID 사용 여부 키 값
     **/
    public static final String PRO_ENABLE_TMS_UUID = "enable_TmsUUID";

    public static final String TMS_JS_NAME = "tms-sdk.js";

    public static final String TMS_PROPERY_NAME = "tms.properties";

    public static final String DB_MAX_USER_MSG_ID = "max_user_msg_id";

    /** API Method, GET */
    public final static int GET = 0;
    /** API Method, POST */
    public final static int POST = 1;

    /** Job Scheduler ID - Normal */
    public static final int JOB_SCHEDULER_ID = 4096;
    /** Job Scheduler ID - Network Changed */
    public static final int JOB_SCHEDULER_ID_NETWORK_CHANGED = 4097;
    /** Job Scheduler Interval */
    public static final long JOB_SCHEDULER_INTERVAL = 1000L;

    /** Private Protocol Setting */
    public static final String DB_PRIVATE_PROTOCOL = "private_protocol";

    public static final String DB_SERVER_URL = "server_url";

    public static final String DB_SSL_SIGN_KEY = "ssl_sign_key";
    public static final String DB_SSL_SIGN_PASS = "ssl_sign_pass";

    public static final String DB_ENC_KEY = "enc_key";

    /**
     * 마케팅 푸시 수신 상태 key
     */
    public static final String DB_MKT_FLAG = "mkt_flag";

    /**
     * 진동 설정 상태 key
     */
    public static final String DB_VIBE_FLAG = "vibe_flag";

    /**
     * 알림 설정 상태 key
     */
    public static final String DB_NOTI_FLAG = "noti_flag";

    /**
     * 소리 설정 상태 key
     */
    public static final String DB_RING_FLAG = "ring_flag";

    /**
     * 수신 동의 팝업 체크 key
     */
    public static final String DB_ALERT_FLAG = "alert_flag";

    /**
     * 수신 동의 팝업 이용중 체크 key
     */
    public static final String DB_LICENSE_FLAG = "license_flag";

    /**
     * 수신 동의 팝업 이용중 안내 나간 날 체크 key
     */
    public static final String DB_LICENSE_YESTERDAY = "license_yesterday";

    /**
     * app key check
     */
    public static final String DB_APP_KEY_CHECK = "app_key_check";

    /**
     * mqtt server check.
     */
    public static final String DB_MQTT_SERVER_CHECK = "mqtt_server_check";

    /**
     * mqtt server tcp url.
     */
    public static final String DB_MQTT_SERVER_TCP_URL = "mqtt_server_tcp_url";

    /**
     * mqtt server ssl url.
     */
    public static final String DB_MQTT_SERVER_SSL_URL = "mqtt_server_ssl_url";

    /**
     * api server check.
     */
    public static final String DB_API_SERVER_CHECK = "api_server_check";

    /**
     * 사용자 푸시 설정 체크 key
     */
    public static final String DB_PRIVATE_FLAG = "private_flag";

    /**
     * mqtt polling 사용 여부 key
     */
    public static final String PRO_MQTT_POLLING_FLAG = "mqtt_polling_flag";

    /**
     * mqtt polling 간격 key
     */
    public static final String PRO_MQTT_POLLING_INTERVAL = "mqtt_polling_interval";

    /**
     * mqtt time out 사용 여부 key
     */
    public static final String PRO_MQTT_TIME_OUT_FLAG = "mqtt_time_out_flag";

    /**
     * 런처 Badge 사용 여부 key
     */
    public static final String DB_LAUNCHER_BADGE_ENABLED = "launcher_badge_enabled";

    /**
     * Badge Count를 자동으로 클리어 하기 위한 키 값
     */
    public static final String DB_LAUNCHER_BADGE_AUTO_CLEAR_ENABLED = "launcher_badge_auto_clear_enabled";

    /**
     * 앱 실행 시, 서버 연동을 통해 BadgeCount를 표시하기 위한 키 값
     */
    public static final String DB_LAUNCHER_BADGE_AUTO_UPDATE_ENABLED = "launcher_badge_auto_update_enabled";

    /**
     * 알림센터에 표시될 내용 중 제목
     */

    public static final String DB_NOTIFICATION_CHANNEL_NAME = "notification_channel_name";
    /**
     * 알림센터에 표시될 내용이 설명
     */
    public static final String DB_NOTIFICATION_CHANNEL_DESCRIPTION = "notification_channel_description";
    /**
     * 알림센터에 표시될 내용 중 제목
     */
    public static final String DB_NOTIFICATION_CHANNEL_MUTED_NAME = "notification_channel_muted_name";
    /**
     * 알림센터에 표시될 내용이 설명
     */
    public static final String DB_NOTIFICATION_CHANNEL_MUTED_DESCRIPTION = "notification_channel_muted_description";
    /**
     * 채널 ID
     */
    public static final String DB_NOTIFICATION_CHANNEL_ID_AUTOINCREMENT = "noti_channel_id";
    /**
     * 강제로 설정된 노티피케이션 채널 id
     */
    public static final String DB_NOTIFICATION_CHANNEL_ID_SET_BY_FORCED = "notification_channel_id_set_by_forced";

    /**
     * 노티피케이션 중요도
     */
    public static final String DB_NOTIFICATION_IMPORTANCE = "notification_importance";

    public static final String DB_NOTIFICATION_PRIORITY = "notification_priority";
    /**
     * 푸시를 Grouping 할 때 사용되는 키 값
     */
    public static final String DB_NOTIFICATION_STACKABLE = "notification_stackable";

    /**
     * Message의 크기에 상관없이 Thumbnail Icon을 그대로 표시 할 수 있는 옵션임
     */
    public static final String DB_NOTIFICATION_SHOW_LARGE_ICON_WHEN_EXPANDED = "notification_show_large_icon_when_expanded";

    public static final String DB_YESTERDAY = "yesterday";

    /**
     * oneday log
     */
    public static final String DB_ONEDAY_LOG = "oneday_log";

    /**
     * api log flag
     */
    public static final String DB_API_LOG_FLAG = "api_log_flag";

    /**
     * private log flag
     */
    public static final String DB_PRIVATE_LOG_FLAG = "private_log_flag";

    /**
     * 네트워크 대응을 위한 재시도 횟수와 인터벌 설정 시간
     */

    public static final String DB_NETWORK_TIMEOUT = "networkTimeout";
    /**
     * These camelCase values differ from the snake_case PRO_NETWORK_* values above. For example,
     * DB_NETWORK_RETRY_COUNT ("networkRetryCount") and PRO_NETWORK_RETRY_COUNT
     * ("network_retry_count") are two separate keys.
     */
    public static final String DB_NETWORK_RETRY_COUNT = "networkRetryCount";
    public static final String DB_NETWORK_BACKOFF_MULTIPLIER = "networkBackoffMultiplier";
    public static final String DB_NETWORK_PREVENT_DUPLICATED_REQUEST_ENABLED = "networkPreventDuplicatedRequestEnabled";
    public static final String DB_NETWORK_PREVENT_DUPLICATED_REQUEST_MINIMUM_INTERVAL = "networkPreventDuplicatedRequestMinimumInterval";

    /**
     * sdk lock setting
     */
    public static final String DB_SDK_LOCK_FLAG = "sdk_lock_flag";

    /**
     * private server 연결 시, Login을 위한 App 고유의 ID
     */
    public static final String DB_APP_USER_ID = "app_user_id";

    /**
     * 사용자가 노티피케이션 채널을 수정할 수 있는지 여부
     */
    public static final String DB_CAN_MODIFY_NOTIFICATION_CHANNEL_BY_USER = "can_modify_notification_channel_by_user";

    /**
     * private server 연결 시 받는 로그인 성공 여부 값
     */
    public static final String DB_LOGINED_STATE = "logined_state";

    /**
     * 로그인된 cust id
     */
    public static final String DB_LOGINED_CUST_ID = "logined_cust_id";

    /**
     * cust id
     */
    public static final String DB_CUST_ID = "cust_id";

    /**
     * 알림센터 클릭 시 Legacy로 전송할 것인지, Back Stack으로 전송할 것인지를 결정하는 값
     */
    public static final String DB_NOTIFICATION_CLICK_ACTIVITY_USE_BACKSTACK = "NotificationClickActivityUseBackStack";

    /**
     * 알림센터 클릭 시 Legacy를 전송할 경우, Intent Action을 설정하기 위한 값
     */
    public static final String DB_NOTIFICATION_CLICK_ACTIVITY_ACTION = "NotificationClickActivityAction";

    /**
     * 알림센터 클릭 시 Legacy를 전송할 경우, Intent Class를 설정하기 위한 값
     */
    public static final String DB_NOTIFICATION_CLICK_ACTIVITY_CLASS = "NotificationClickActivityClass";

    /**
     * 푸시 수신 후에 가로 채기 위한 Action
     */
    public static final String DB_NOTIFICATION_INTERCEPTOR_ACTION = "notificationInterceptorAction";

    /**
     * 푸시 수신 후에 가로 채기 위한 Receiver Class
     */
    public static final String DB_NOTIFICATION_INTERCEPTOR_RECEIVER = "notificationInterceptorReceiver";

    /****************** Dialog에 대한 DB 상수값 ********************/
    public static final String DB_DEFAULT_DIALOG_BACKGROUND_COLOR = "backgroundColor";
    /**
     * The dialog keys carry no prefix ("titleTextColor", "isCancellable", ...). Any other key with
     * the same string in the same store would share an entry with them, so new keys must not reuse
     * these plain names.
     */
    public static final String DB_DEFAULT_DIALOG_TITLE_TEXT_COLOR = "titleTextColor";
    public static final String DB_DEFAULT_DIALOG_CONTENT_TEXT_COLOR = "contentTextColor";
    public static final String DB_DEFAULT_DIALOG_TITLE_TEXT_SIZE = "titleTextSize";
    public static final String DB_DEFAULT_DIALOG_CONTENT_TEXT_SIZE = "contentTextSize";
    public static final String DB_DEFAULT_DIALOG_CORNER_STYLE = "cornerStyle";
    public static final String DB_DEFAULT_DIALOG_SHOW_ON_LOCK_SCREEN = "showOnLockScreen";
    public static final String DB_DEFAULT_DIALOG_LEFT_BUTTON_TEXT = "leftButtonText";
    public static final String DB_DEFAULT_DIALOG_RIGHT_BUTTON_TEXT = "rightButtonText";
    public static final String DB_DEFAULT_DIALOG_LEFT_BUTTON_TEXT_COLOR = "leftButtonTextColor";
    public static final String DB_DEFAULT_DIALOG_RIGHT_BUTTON_TEXT_COLOR = "rightButtonTextColor";
    public static final String DB_DEFAULT_DIALOG_LEFT_BUTTON_BACKGROUND_COLOR = "leftButtonBackgroundColor";
    public static final String DB_DEFAULT_DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR = "rightButtonBackgroundColor";
    public static final String DB_DEFAULT_DIALOG_LEFT_BUTTON_TEXT_SIZE = "leftButtonTextSize";
    public static final String DB_DEFAULT_DIALOG_RIGHT_BUTTON_TEXT_SIZE = "rightButtonTextSize";
    public static final String DB_DEFAULT_DIALOG_LEFT_BUTTON_CLICK_LISTENER_ACTION = "leftButtonClickListenerAction";
    public static final String DB_DEFAULT_DIALOG_RIGHT_BUTTON_CLICK_LISTENER_ACTION = "rightButtonClickListenerAction";
    public static final String DB_DEFAULT_DIALOG_LEFT_BUTTON_CLICK_LISTENER_RECEIVER = "leftButtonClickListenerReceiver";
    public static final String DB_DEFAULT_DIALOG_RIGHT_BUTTON_CLICK_LISTENER_RECEIVER = "rightButtonClickListenerReceiver";
    public static final String DB_DEFAULT_DIALOG_IS_CANCELLABLE = "isCancellable";
    public static final String DB_DEFAULT_DIALOG_IS_DIM_ON_OUTSIDE = "isDimOnOutside";
    public static final String DB_DEFAULT_DIALOG_HAS_SHADOW = "hasShadow";
    public static final String DB_DEFAULT_DIALOG_HAS_TRANSITION = "hasTransition";

    /**
     * 알림센터에 이미지 표시 스타일 결정, 비율
     */
    public static final String DB_NOTIFICATION_EXPANDED_IMAGE_RATIO_TYPE = "notification_expanded_ratio_type";

    /**
     * 알림센터에 이미지 표시 스타일 결정, 패딩
     */
    public static final String DB_NOTIFICATION_EXPANDED_IMAGE_PADDING_TYPE = "notification_expanded_padding_type";

    /**
     * 알림센터에 이미지 표시 스타일 결정, 이미지 Scale Type
     */
    public static final String DB_NOTIFICATION_EXPANDED_IMAGE_SCALE_TYPE = "notification_expanded_image_scale_type";

    /**
     * 알림센터에 Thumbnail Image Always On을 결정하는 값
     */
    public static final String DB_NOTIFICATION_SHOW_THUMBNAIL_WHEN_EXPANDED = "notification_show_thumbnail_when_expanded";

    /**
     * 알림센터에 Thumbnail Icon을 표시 할 것인지 결정하는 값
     */
    public static final String DB_NOTIFICATION_SHOW_THUMBNAIL = "notification_show_thumbnail";

    /**
     * 알림센터에 Colorize 를 적용할 것인지 결정하는 값
     */
    public static final String DB_NOTIFICATION_COLORIZED = "notification_colorized";

    /**
     * notification 에 직접 작성한 custom layout 적용 여부 결정 값
     */
    public static final String DB_NOTIFICATION_USE_CUSTOM_LAYOUT = "notification_use_custom_layout";

    public static final String DB_LARGE_ICON_BITMAP = "largeIconBitmap";

    public static final String DB_NOTIORPOPUP_SETTING = "notiorpopup_setting";

    public static final String DB_DO_NOT_DISTURB_FLAG = "do_not_disturb_flag";

    public static final String DB_DO_NOT_DISTURB_TIME = "do_not_disturb_time";

    public static final String PREF_POPUP_SETTING = "pref_popup_setting";

    public static final String PREF_NOTIFICATION_BADGE_COUNT = "pref_notification_badge_count";

    /**
     * The value is "pref_badge_count", not "pref_launcher_badge_count". It is still distinct from
     * PREF_NOTIFICATION_BADGE_COUNT, so the two counts are stored separately.
     */
    public static final String PREF_LAUNCHER_BADGE_COUNT = "pref_badge_count";

    public static final String KEY_EXTRA_THUMBNAIL = "thumbnail";

    public static final String KEY_COLORIZE = "colorize";

    /**
     * Dark Mode 여부를 판단하기 위한 값
     */
    public static final String KEY_DARK_MODE_ON = "darkModeOn";

    /**
     * 팝업을 띄우기 위해 필요한 앱 경로
     */
    public static final String POPUP_ACTIVITY = "popup_activity";

    /**
     * 팝업 배경색상코드(String)
     */
    public static final String POPUP_BACKGROUND_COLOR = "popup_background_color";

    /**
     * 팝업 배경 리소스 아이디(int)
     */
    public static final String POPUP_BACKGROUND_RES_ID = "popup_background_res_id";

    /**
     * Top View Layout FLag(boolean)
     */
    public static final String TOP_LAYOUT_FLAG = "top_layout_flag";

    /**
     * Top View 배경색상코드(String)
     */
    public static final String TOP_BACKGROUND_COLOR = "top_background_color";

    /**
     * Top View 배경 리소스 아이디(int)
     */
    public static final String TOP_BACKGROUND_RES_ID = "top_background_res_id";

    /**
     * Top View Resource ID (int)
     */
    public static final String TOP_TITLE_RES_ID = "top_title_res_id";

    /**
     * Top View Type (int)
     */
    public static final String TOP_TITLE_TYEP = "top_title_type";

    /**
     * Top View Text Data (String or Bitmap)
     */
    public static final String TOP_TITLE_TEXT_DATA = "top_title_text_data";

    public static final String TOP_TITLE_TEXT = "text";

    public static final String TOP_TITLE_IMAGE = "image";

    /**
     * Top View Text Color (String or int)
     */
    public static final String TOP_TITLE_TEXT_COLOR = "top_text_color";

    /**
     * Top View Text Size (int)
     */
    public static final String TOP_TITLE_SIZE = "top_text_size";

    /**
     * Bottom View 배경색상코드(String)
     */
    public static final String BOTTOM_BACKGROUND_COLOR = "bottom_Background_color";

    /**
     * Bottom View 배경 리소스 아이디(int)
     */
    public static final String BOTTOM_BACKGROUND_RES_ID = "bottom_Background_res_id";

    /**
     * Bottom Text Button Count
     */
    public static final String BOTTOM_TEXT_BTN_COUNT = "bottom_text_btn_count";

    /**
     * Bottom Rich Button Count
     */
    public static final String BOTTOM_RICH_BTN_COUNT = "bottom_rich_btn_count";

    /**
     * Bottom Button Text
     */
    public static final String BOTTOM_BTN_TEXT_NAME = "bottom_btn_text_name";

    /**
     * Bottom Button Text Color
     */
    public static final String BOTTOM_BTN_TEXT_COLOR = "bottom_btn_text_color";

    /**
     * Bottom Button Text Size
     */
    public static final String BOTTOM_BTN_TEXT_SIZE = "bottom_btn_text_size";

    /**
     * Bottom Button Text State
     */
    public static final String BOTTOM_BTN_TEXT_STATE = "bottom_btn_text_state";

    /**
     * Bottom Button Text OnClickListener
     */
    public static final String BOTTOM_BTN_TEXT_CLICKLISTENER = "bottom_btn_text_clickListener";

    /**
     * Bottom Button Resource Id
     */
    public static final String BOTTOM_BTN_RES_ID = "bottom_btn_res_id";

    /**
     * Bottom Button Rich OnClickListener
     */
    public static final String BOTTOM_BTN_RICH_CLICKLISTENER = "bottom_btn_rich_clickListener";

    /**
     * Web Link Rich Touch Listener
     */
    public static final String WEB_LINK_RICH_TOUCHLISTENER = "web_link_rich_touchListener";

    /**
     * Layout Text Resource Id
     */
    public static final String XML_LAYOUT_TEXT_RES_ID = "layout_text_res_id";

    /**
     * Layout Rich Resource Id
     */
    public static final String XML_LAYOUT_RICH_RES_ID = "layout_rich_res_id";

    /**
     * Text Button Tag Name
     */
    public static final String XML_TEXT_BUTTON_TAG_NAME = "xml_text_button_tag_name";

    /**
     * Rich Button Tag Name
     */
    public static final String XML_RICH_BUTTON_TAG_NAME = "xml_rich_button_tag_name";

    /**
     * Text Button Type
     */
    public static final String XML_TEXT_BUTTON_TYPE = "xml_text_button_type";

    /**
     * Rich Button Type
     */
    public static final String XML_RICH_BUTTON_TYPE = "xml_rich_button_type";

    /**
     * xml 레이아웃 우선 여부
     */
    public static final String XML_AND_DEFAULT_FLAG = "xml_and_default_flag";

    /**
     * TextView
     */
    public static final int TEXTVIEW = 1;

    /**
     * WebView
     */
    public static final int WEBVIEW = 3;

    /**
     * LinearLayout
     */
    public static final int LINEARLAYOUT = 2;

    /**
     * ProgressBar
     */
    public static final int PROGRESSBAR = 4;

    /**
     * ImageView
     */
    public static final int IMAGEVIEW = 5;

    /**
     * These continue the view type codes declared above, TEXTVIEW 1 to IMAGEVIEW 5, with 6 to 8.
     * The declaration order isn't numeric: LINEARLAYOUT is 2 and WEBVIEW is 3. Every code must
     * stay distinct so one int maps to one view kind.
     */
    public static final int BUTTON_VIEW = 6;   // image button 또는 text button 일 경우 (rich)
    public static final int IMAGE_BUTTON = 7;   // image button 일 경우 (rich)
    public static final int RELATIVELAYOUT = 8;   // LinearLayout, RelativeLayout (rich)
    public static final int INTERVAL_COUNT_16 = 16;

    public static final String PREF_INBOX_ACTIVITY = "pref_inbox_activity";

    /**
     * Large Icon 미사용 값
     */
    public static final int NOTIFICATION_NO_LARGE_ICON = -1;

    /**
     * The cast applies to 30 before the multiplications, so the product is computed as long: 30 *
     * 60 * 1000 = 1,800,000 ms.
     */
    public static final long EXPIRE_RETAINED_TIME = (long) 30 * 60 * 1000;   // 30분

    public static final String CONTENT_TEXT_COLOR = "content_text_color";

    public static final String CONTENT_TEXT_SIZE = "content_text_size";

    public static final String CONTENT_BACKGROUND_RES_ID = "content_background_res_id";

    public static final String CONTENT_BACKGROUND_COLOR = "content_background_color";

    public static final int TEXT_DEFAULT_SIZE = 15;

    public static final int TITLE_TEXT_DEFAULT_SIZE = 25;

    public static final String NO_TOKEN = "noToken";

    // 프리퍼런스 - notification click 목록
    public static final String PREF_CLICK_LIST = "click_list";

    // 프리퍼런스 - 메세지 읽음 목록
    public static final String PREF_READ_LIST = "read_list";

    /**
     * "N" and "P" also equal FLAG_N and LICENSE_PENDING. Which group a value belongs to comes from
     * where it is read, not from the letter.
     */
    public static final String TYPE_NEXT = "N";
    public static final String TYPE_PREV = "P";

    public static final String API_GET_SIGNKEY = "getSignKey.m";
    public static final String API_LOGIN = "login.m";
    public static final String API_LOGOUT = "logout.m";
    public static final String API_CLICK_MSG = "clickMsg.m";
    public static final String API_DEVICE_CERT = "deviceCert.m";
    public static final String API_NEW_MSG = "newMsg.m";
    public static final String API_READ_MSG = "readMsg.m";
    public static final String API_COLLECT_LOG = "collectLog.m";

    public static final String API_SET_ARRIVE = "setArrive.m";
    public static final String API_SET_CONFIG = "setConfig.m";

    // 프리퍼런스 - 웹 링크 URL
    public static final String PREF_WEB_LINK_URL = "pref_web_link_url";

    /**
     * Keys in one object must be unique. "id" and "c" must not collide with the other short keys,
     * such as "s", "r", "d", "i" and "t".
     */
    public static final String KEY_APP_USER_ID = "id";

    public static final String KEY_CONTENTS = "c";

    public static final String KEY_CATEGORY = "category";   // notification category

    public static final String KEY_STYLE = "style";   // notification style

    public static final String KEY_FRAME_DELAY_TIME = "ft";   // animated(gif) notification frameDelayTime

    public static final String KEY_SOUND = "sound";   // notification sound

    public static final int NOTIFICATION_DEFAULT_SOUND = 0;

    public static final int NOTIFICATION_DEFAULT_COLOR = 0;

    /**
     * Category codes ("S", "A") and style codes ("D", "F", "C", "M", "Y") are single,
     * case-sensitive letters. Values must stay unique within each group. The groups can share
     * letters with each other and with other constants, since "A" also equals LICENSE_ACTIVITY.
     */
    public static final String NOTIFICATION_CATEGORY_SLIDE = "S";

    public static final String NOTIFICATION_CATEGORY_ANIMATED = "A";

    public static final String NOTIFICATION_STYLE_DEFAULT = "D";

    public static final String NOTIFICATION_STYLE_FULL_IMAGE = "F";

    public static final String NOTIFICATION_STYLE_CONVERSATION = "C";

    public static final String NOTIFICATION_STYLE_MEDIA = "M";

    public static final String NOTIFICATION_STYLE_YOUTUBE = "Y";

    /**
     * The flags are the strings "Y" and "N", compared case-sensitively with equals(). "y" or a
     * boolean doesn't match either one.
     */
    public static final String FLAG_Y = "Y";

    public static final String FLAG_N = "N";
}
