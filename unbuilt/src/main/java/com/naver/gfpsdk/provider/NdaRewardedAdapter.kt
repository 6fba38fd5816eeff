/*
 * Loads an NDA full-screen rewarded video and connects its lifecycle to the base rewarded adapter.
 * doRequestAd creates a FullScreenAd, registers this adapter as its creative and event listener,
 * and builds an AdBroadcastReceiver bound to a unique channel id. showAd registers that receiver
 * on the caller's activity and starts FullScreenActivity with the same channel id, so callbacks
 * from the full-screen screen reach the ad. Ad events become base-class callbacks, and close,
 * error and destroy all run releaseActivity, which destroys the ad, unregisters the receiver and
 * finishes the full-screen activity.
 */
package com.naver.gfpsdk.provider

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import com.naver.gfpsdk.internal.provider.AdBroadcastReceiver
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.FullScreenCallback
import com.naver.gfpsdk.internal.provider.ProviderListener
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenActivity
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenAd
import core.AdParam
import core.ErrorCode
import core.GfpError
import core.RewardType
import deferred.AdCreationResult
import deferred.addSuccessCallback
import java.lang.ref.WeakReference
import logging.NasLogger
import model.AdData
import model.CreativeType
import model.EventReporter
import model.ProductType
import model.RenderType
import util.Preconditions
import util.getOrientation

@Provider(
    productType = ProductType.REWARDED,
    creativeType = CreativeType.VIDEO,
    renderType = RenderType.NDA_VIDEO
)
internal class NdaRewardedAdapter(
    context: Context,
    adParam: AdParam,
    ad: AdData,
    eventReporter: EventReporter,
    extraParameter: Bundle
) : GfpRewardedAdAdapter(context, adParam, ad, eventReporter, extraParameter), AdEvent.Listener,
    ProviderListener {
    /**
     * The activity given to showAd, held weakly; releaseActivity unregisters the receiver from it.
     */
    internal var activityRef: WeakReference<Activity>? = null
    /**
     * Set once loading succeeds; isLoaded only checks that this is non-null.
     */
    internal var fullScreenAd: FullScreenAd? = null
    internal var receiver: AdBroadcastReceiver? = null
    /**
     * Stays empty until a load succeeds; showAd passes the same id to FullScreenActivity as an
     * intent extra.
     */
    internal var receiveChannelId: String = ""

    /**
     * Base cleanup runs first, then the ad, receiver and activities are released.
     */
    override fun destroy() {
        super.destroy()
        releaseActivity()
    }

    override fun doRequestAd() {
        // Bundle.getInt returns 0 when the key is absent.
        val adChoiceResId = extraParameters.getInt("video_adchoice")
        // adRequested below is reported regardless of whether this callback has already run.
        FullScreenAd.create(
            adInfo = adInfo,
            adChoiceResId = adChoiceResId,
        ).addSuccessCallback { result: AdCreationResult<FullScreenAd> ->
            runCatching {
                // Only an exception from this check reaches onFailure; runCatching does not catch
                // errors thrown inside the onSuccess blocks.
                Preconditions.checkNotNull(result.value)
            }.onSuccess { ad ->
                fullScreenAd = ad
                ad.addCreativeListener(this)
                ad.addEventListener(this)

                // Combines time and the ad's hash, for example "123_456".
                receiveChannelId = "${System.currentTimeMillis()}_${ad.hashCode()}"
                // Each callback uses a safe call, so it does nothing if no ad has been stored.
                receiver = AdBroadcastReceiver(
                    object : FullScreenCallback {
                        override fun onAdHidden() {
                            NasLogger.d(TAG, "onAdHidden")
                            fullScreenAd?.onAdHidden()
                        }

                        override fun onAdShown() {
                            NasLogger.d(TAG, "onAdShown")
                            fullScreenAd?.onAdShown()
                        }

                        override fun onAdReadyToStart() {
                            NasLogger.d(TAG, "onAdReadyToStart")
                            // The base adapter's clickHandler is handed over only when the
                            // full-screen ad is ready to start.
                            fullScreenAd?.onAdReadyToStart(clickHandler)
                        }

                        override fun onAdDestroyed() {
                            NasLogger.d(TAG, "onAdDestroyed")
                            fullScreenAd?.onAdDestroyed()
                        }

                        override fun onConfigurationChanged(newConfig: Configuration?) {
                            NasLogger.d(TAG, "onConfigurationChanged")
                            // A null configuration is ignored.
                            newConfig?.let { fullScreenAd?.onConfigurationChanged(it) }
                        }
                    },
                    receiveChannelId
                )
            }.onSuccess {
                // Chained after the wiring above, so adLoaded is reported only once the ad,
                // listeners and receiver are in place.
                adLoaded()
            }.onFailure {
                adError(
                    GfpError.create(
                        errorType = ErrorCode.LOAD_PARAM_ERROR,
                        subCode = "GFP_FAILED_TO_RESOLVE",
                        message = it.message
                    )
                )
            }
        }
        adRequested()
    }

    override fun getExpirationDelay(): Long? {
        val expirationDelay = computeExpirationDelay()
        return expirationDelay
    }

    /**
     * When computeExpirationDelay yields 0 or less, the ad is never invalidated; otherwise the
     * base expired flag decides.
     */
    override fun isAdInvalidated(): Boolean {
        val expirationDelay = computeExpirationDelay()
        return if (expirationDelay > 0) {
            expired.get()
        } else {
            false
        }
    }

    override fun isLoaded(): Boolean {
        return fullScreenAd != null
    }

    override fun onAdError(error: GfpError) {
        NasLogger.w(
            TAG,
            "onAdError errorCode: %d, errorSubCode: %s, errorMessage: %s",
            error.errorType.code,
            error.subCode,
            error.message
        )
        // The error is reported before the ad and activities are torn down.
        adError(error)
        releaseActivity()
    }

    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.Type.AD_CLICKED -> adClicked()
            AdEvent.Type.FULL_SCREEN_AD_IMPRESSION -> adViewableImpression()
            AdEvent.Type.FULL_SCREEN_AD_START -> adStarted()
            // Completion always grants DEF_REWARD, one unit named "NDA".
            AdEvent.Type.FULL_SCREEN_AD_COMPLETE -> adCompleted(DEF_REWARD)
            AdEvent.Type.FULL_SCREEN_AD_CLOSED -> {
                // elapsed_time is read as a String and parsed to Long; when absent, adClosed gets
                // null.
                adClosed((adEvent.data["elapsed_time"] as String?)?.toLong())
                releaseActivity()
            }

            else -> {
                // Any other event type is only logged.
                NasLogger.i(
                    TAG,
                    "Do not handle event: ${adEvent.type.name}"
                )
            }
        }
    }

    internal fun releaseActivity() {
        // Errors while destroying the ad are swallowed, so unregistering and finishing still run.
        runCatching {
            fullScreenAd?.onAdDestroyed()
            fullScreenAd?.destroy()
        }
        try {
            // If showAd never ran, activityRef is null and nothing is unregistered.
            activityRef?.get()?.unregisterReceiver(receiver)
            FullScreenAd.activityRef?.get()?.finish()
        } catch (e: Exception) {
            NasLogger.w(
                TAG,
                "Failed to finish activity successfully. (errorMessage: ${e.message})"
            )
        } finally {
            // Both references are cleared even when unregistering or finishing threw, so a second
            // call finds nothing to unregister or finish.
            FullScreenAd.activityRef?.clear()
            FullScreenAd.activityRef = null

            activityRef?.clear()
            activityRef = null
        }
    }

    override fun showAd(activity: Activity?): Boolean {
        // The base class check runs first; its false result is returned unchanged.
        if (!super.showAd(activity)) return false
        // A null or destroyed activity is reported as a rendering error and showing stops.
        val activityCompat = activity?.takeIf { !it.isDestroyed } ?: run {
            adError(
                GfpError.create(
                    errorType = ErrorCode.REWARDED_RENDERING_ERROR,
                    subCode = "GFP_INTERNAL_ERROR",
                    message = "Null activity."
                )
            )
            return false
        }

        activityRef = WeakReference(activityCompat)
        return runCatching {
            val orientation = activityCompat.getOrientation()
            val runtimeReceiver = receiver
            // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activityCompat.registerReceiver(
                    runtimeReceiver,
                    runtimeReceiver?.intentFilter,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                activityCompat.registerReceiver(
                    runtimeReceiver,
                    runtimeReceiver?.intentFilter
                )
            }

            val intent = FullScreenActivity.createIntent(activityCompat)
            // The channel id lets FullScreenActivity address the receiver registered above.
            intent.putExtra("gfp_receive_channel_id", receiveChannelId)
            // The orientation extra is added only when one is known.
            orientation?.let { intent.putExtra("gfp_orientation", it) }
            FullScreenActivity.startFullScreen(activityCompat, intent)
        }.onFailure {
            adError(
                GfpError.create(
                    errorType = ErrorCode.REWARDED_RENDERING_ERROR,
                    subCode = "GFP_INTERNAL_ERROR",
                    message = it.message ?: "Failed to show"
                )
            )
        }.isSuccess
    }

    companion object {
        private const val TAG = "NdaRewardedAdapter"

        // config
        const val KEY_PRIVACY_URL = "privacy_from_wf"
        const val KEY_PREVENT_LEAVE = "prevent_leave"
        const val KEY_VIDEO_LOAD_TIMEOUT = "video_load_timeout"
        const val KEY_SHOW_CLOSE_BUTTON = "show_close_button"
        const val KEY_REWARD_GRANT = "reward_grant"

        /**
         * Reward granted on every FULL_SCREEN_AD_COMPLETE event.
         */
        internal val DEF_REWARD = RewardType(name = "NDA", amount = 1)
    }

    private fun computeExpirationDelay(): Long {
        // A positive expireTime such as 3600 is returned as is; 0 or less falls back to
        // INVALID_EXPIRE_TIME.
        return if (adInfo.expireTime > 0)
            adInfo.expireTime
        else
            INVALID_EXPIRE_TIME.toLong()
    }
}
