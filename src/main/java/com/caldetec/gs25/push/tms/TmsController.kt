/*
 * Wraps the TMS SDK as one shared instance. init should run first: it sets a device id and builds
 * the SDK with notification settings that send taps to PushNotiClickActivity and with every badge
 * option off. It then fetches the Firebase token asynchronously, hands the token to the SDK if the
 * fetch succeeds, and requests device certification either way. The other methods forward customer
 * id, login, logout and push or ad preferences to SDK requests whose callbacks do nothing.
 */
package com.caldetec.gs25.push.tms

import android.os.Build
import android.provider.Settings
import com.google.firebase.messaging.FirebaseMessaging
import com.caldetec.gs25.MainApplication
import com.caldetec.gs25.R
import com.tms.sdk.TMS
import com.tms.sdk.api.request.DeviceCert
import com.tms.sdk.api.request.Login
import com.tms.sdk.api.request.Logout
import com.tms.sdk.api.request.SetConfig
import com.tms.sdk.common.util.BadgeConfig
import com.tms.sdk.common.util.NotificationConfig
import java.util.UUID

class TmsController : TmsServiceInterface {

    companion object {
        private var tmsController: TmsController? = null
        @JvmStatic
        fun getInstance(): TmsController {
            // Creation is guarded by the class lock, so concurrent first calls still end up with a
            // single instance.
            synchronized(TmsController::class.java) {
                if (tmsController == null) {
                    tmsController = TmsController()
                }
                return tmsController!!
            }
        }
    }

    /**
     * The hash is deterministic, so the id stays the same across launches as long as the three
     * joined values do not change.
     */
    private fun getUUID(): String? {
        // name-based UUID from ANDROID_ID, serial and model
        val uid = StringBuilder()
        uid.append(Settings.Secure.getString(MainApplication.appContext?.contentResolver, Settings.Secure.ANDROID_ID))
        uid.append(Build.SERIAL)
        uid.append(Build.MODEL)
        return UUID.nameUUIDFromBytes(uid.toString().toByteArray()).toString()
    }

    override fun init(apiUrl: String, appKey: String, debugEnabled: Boolean) {
        setDeviceId()

        // Channel id "gs" and name "ExampleMart" match the constants in FcmMessagingService, so
        // SDK and locally drawn notifications share one channel.
        TMS.Builder()
            .setDebugEnabled(debugEnabled)
            .setDebugTag("examplemart")
            .setPrivateEnabled(false)
            .setFirebaseSenderId(MainApplication.appContext?.getString(R.string.gcm_defaultSenderId))
            .setServerAppKey(appKey)
            .setServerUrl(apiUrl)
            .setNotificationConfig(
                    NotificationConfig.Builder()
                            .setExpandable(true)
                            .setRing(true)
                            .setVibrate(true)
                            .setGroupable(true)
                            .setStackable(true)
                            .setWakeLockScreen(true)
                            .setChannelId("gs")
                            .setChannelName("ExampleMart")
                            .setActivityToMoveWhenClick("com.woodongs.click", PushNotiClickActivity::class.java)
                            .create()
            )
            .setBadgeConfig(
                    BadgeConfig.Builder()
                            .setLauncherBadgeEnabled(false)
                            .setLauncherBadgeAutoUpdateEnabled(false)
                            .setLauncherBadgeAutoClearEnabled(false)
                            .setNotificationBadgeEnabled(false)
                            .create()
            )
            .build(MainApplication.appContext)

        // Certification is requested inside the completion listener, after the token attempt,
        // whether or not a token was obtained.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    TMS.getInstance(MainApplication.appContext).setPushToken(task.result)
                }

                DeviceCert(MainApplication.appContext).request { resultCode, msg -> "000" == resultCode }
            }
    }

    override fun setConfig(pushEnabled: Boolean, adEnabled: Boolean) {
        SetConfig(MainApplication.appContext).request(pushEnabled, adEnabled) { resultCode, msg, result ->
        }
    }

    override fun setCustNo(custNo: String?) {
        TMS.getInstance(MainApplication.appContext).setCustId(custNo)
    }

    /**
     * getUUID is recomputed on each call, and because it is deterministic, repeated calls send the
     * same value.
     */
    override fun setDeviceId() {
        TMS.getInstance(MainApplication.appContext).setDeviceId(getUUID())
    }

    override fun setLogin(loginId: String?) {
        Login(MainApplication.appContext).request(loginId) { resultCode, msg, result ->
        }
    }

    override fun setLogout() {
        Logout(MainApplication.appContext).request { resultCode, msg, result ->
        }
    }

    override fun setGoogleID() {
    }

    override fun setPushToken() {
    }
}
