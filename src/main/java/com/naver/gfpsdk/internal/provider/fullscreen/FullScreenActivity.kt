/*
 * Runs a full-screen ad in its own task and reports what happens to it as package-scoped
 * broadcasts. onCreate reads the channel id and orientation from the launching intent, enters
 * immersive mode and registers with FullScreenManager. After that, lifecycle, focus and
 * configuration changes all go through broadcastEvent, which tags each intent with the channel id.
 * isShown follows window focus so that shown and hidden events fire on real transitions.
 * createIntent only sets FLAG_ACTIVITY_NEW_TASK, so callers must put the channel id and
 * orientation extras on the intent before passing it to startFullScreen.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import common.NasLogger
import common.SdkContext
import util.DensityUtil

/**
 * 전면 광고를 위해 내부적으로 사용하는 Activity 입니다.
 */
class FullScreenActivity : AppCompatActivity() {
    /**
     * Holds the last known window focus state. It starts true, so the first focus gain after
     * launch sends nothing; onResume has already sent shown by then.
     */
    private var isShown = true
    /**
     * Stays empty when the launching intent has no channel id extra, and is still attached to
     * every broadcast.
     */
    var receiveChannelId = ""
    /**
     * NO_ORIENTATION (Int.MIN_VALUE) means no orientation was requested.
     */
    var orientation: Int = NO_ORIENTATION

    /**
     * A requested orientation is handed to DensityUtil.setActivityOrientation; without one, the
     * screen is locked to its current orientation. On API 30+ the insets controller hides the
     * system bars and lets a swipe bring them back briefly; older versions use the deprecated
     * systemUiVisibility flags instead.
     */
    fun enterFullScreen() {
        if (orientation != NO_ORIENTATION) {
            DensityUtil.setActivityOrientation(this, orientation)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        supportActionBar?.hide()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            // Lets content extend into the display cutout along the short edges of the screen.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onBackPressed() {
        NasLogger.d(TAG, "activity onBackPressed")
        // back 키는 무시한다.
    }

    /**
     * The new Configuration is Parcelable, so it travels as the "gfp_new_config" extra.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        broadcastEvent(
            "com.naver.gfpsdk.nda.fullscreen.config_change",
            mapOf(
                "gfp_new_config" to newConfig
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are read before enterFullScreen, because that method depends on orientation.
        receiveChannelId = intent.getStringExtra(EXTRA_RECEIVE_CHANNEL_ID) ?: ""
        orientation = intent.getIntExtra(EXTRA_ORIENTATION, NO_ORIENTATION)
        enterFullScreen()

        // Registration happens before the ready_to_show broadcast is sent.
        FullScreenManager.register(this)

        broadcastEvent("com.naver.gfpsdk.nda.fullscreen.ready_to_show")
        NasLogger.d(TAG, "activity onCreate receiveChannelId: $receiveChannelId")
    }

    override fun onDestroy() {
        // Sent before super.onDestroy while receiveChannelId is still set. The orientation request
        // is then cleared back to unspecified.
        broadcastEvent("com.naver.gfpsdk.nda.fullscreen.destroy")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Hidden is sent here only if focus was already lost. Otherwise onWindowFocusChanged sends
        // it when focus goes.
        if (!isShown) {
            broadcastEvent("com.naver.gfpsdk.nda.fullscreen.hidden")
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: at launch onResume sends shown. The following focus gain matches isShown, so
        // nothing is sent. A dialog taking focus sends hidden, and its dismissal sends shown.
        if (isShown) {
            broadcastEvent("com.naver.gfpsdk.nda.fullscreen.shown")
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Drops repeated callbacks with an unchanged focus state, so each transition is broadcast
        // once.
        if (isShown == hasFocus) {
            return
        }

        isShown = hasFocus

        if (hasFocus) {
            broadcastEvent("com.naver.gfpsdk.nda.fullscreen.shown")
        } else {
            broadcastEvent("com.naver.gfpsdk.nda.fullscreen.hidden")
        }
    }

    /**
     * Every event carries receiveChannelId under GFP_FULL_SCREEN_AD_KEY plus any Parcelable
     * extras. setPackage limits delivery to SdkContext.config.packageName.
     */
    fun broadcastEvent(action: String, extras: Map<String, Parcelable>? = null) {
        val eventIntent = Intent(action)
        eventIntent.putExtra("GFP_FULL_SCREEN_AD_KEY", receiveChannelId)
        extras?.forEach { entry -> eventIntent.putExtra(entry.key, entry.value) }
        eventIntent.setPackage(SdkContext.config.packageName)

        NasLogger.d(TAG, "broadcastAction $action id: $receiveChannelId")

        sendBroadcast(eventIntent)
    }

    companion object {
        const val TAG = "FullScreenActivity"
        const val NO_ORIENTATION = Int.MIN_VALUE
        const val EXTRA_RECEIVE_CHANNEL_ID = "gfp_receive_channel_id"
        const val EXTRA_ORIENTATION = "gfp_orientation"

        @JvmStatic
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, FullScreenActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        fun startFullScreen(activity: Activity, intent: Intent) {
            activity.startActivity(intent)
        }
    }
}
