/*
 * Base class for normal native ad APIs. Subclasses supply the assets, render type and tracker,
 * while this class wraps plain text assets in PlainTextOption and drives view tracking. trackView
 * stores the ad view, notifies the callback, has the tracker validate the views, then reports
 * success. untrackView drops the stored view, has the tracker clear the views, then reports the
 * untrack. An exception on either path goes to callback.onApiError as a NATIVE_RENDERING_ERROR
 * instead of propagating.
 */
package com.naver.gfpsdk.provider

import android.view.View
import com.naver.gfpsdk.GfpNativeAdView
import java.lang.ref.WeakReference
import log.NasLogger
import ads.AdChoicesData
import ads.AdMuteFeedback
import ads.AdStyleOption
import ads.GfpError
import ads.GfpErrorType
import ads.MediaData
import ads.NativeAdOptions
import ads.TextOption
import model.PlainTextOption
import model.RenderType

/**
 * Native ad API for normal native ads.
 */
abstract class NativeNormalApi(
    val nativeAdOptions: NativeAdOptions,
    val callback : Callback
) : NativeAssetProvider {

    /**
     * Held weakly, so this API does not keep the ad view alive; once the view is collected,
     * trackedAdView reads null.
     */
    private var trackedAdViewReference: WeakReference<GfpNativeAdView>? = null

    interface Callback {
        fun onStartTrackingView()
        fun onTrackViewSuccess(adView: View)

        fun onUntrackView()

        fun onApiError(error: GfpError)

        fun onPrepared(api: NativeNormalApi)
    }

    abstract fun isAdInvalidated(): Boolean

    abstract fun getIconAltText(): String?

    abstract val mediaData: MediaData?

    abstract fun getMediaAltText(): String?

    abstract fun getRenderType(): RenderType?

    open fun getAdChoicesData(): AdChoicesData? {
        return null
    }

    override fun getAdStyleOption(): AdStyleOption? {
        return null
    }

    override fun getCallToActionWithOption(): TextOption? {
        // A null call-to-action yields null, not an option around an empty string.
        return getCallToAction()?.let { PlainTextOption(it) }
    }

    override fun getExtraTextWithOption(key: String): TextOption? {
        // With the default getExtraText below returning null, this yields null unless a subclass
        // overrides getExtraText.
        return getExtraText(key)?.let { PlainTextOption(it) }
    }

    override fun getBodyWithOption(): TextOption? {
        return getBody()?.let { PlainTextOption(it) }
    }

    override fun getNotice(): String? {
        return null
    }

    open fun isCustomAdChoicesEnabled(): Boolean {
        return false
    }

    open fun muteAd(feedback: AdMuteFeedback) {}

    abstract val tracker: NativeNormalAdTracker

    override fun getExtraText(key: String): String? {
        return null
    }

    internal val trackedAdView: GfpNativeAdView?
        get() = trackedAdViewReference?.get()

    fun trackView(adView: GfpNativeAdView, clickableViews: Map<String, View>) {
        try {
            // An existing tracked view only causes this log line; the new view then replaces the
            // old reference.
            if (trackedAdView != null) {
                NasLogger.info(LOG_TAG, "A 'GfpNativeAdView' already exists that has been tracked.")
            }

            // Set before onStartTrackingView and validation, so the reference stays set even when
            // validateViews throws and onApiError is sent.
            trackedAdViewReference = WeakReference(adView)
            callback.onStartTrackingView()

            tracker.validateViews(adView, clickableViews)
            callback.onTrackViewSuccess(adView)
        } catch (e: Exception) {
            callback.onApiError(
                GfpError.create(
                    GfpErrorType.NATIVE_RENDERING_ERROR,
                    "GFP_FAILED_TO_RENDER_NATIVE_AD",
                    e.message
                )
            )
        }
    }

    fun untrackView(adView: GfpNativeAdView) {
        try {
            // A mismatch is only logged; the reference is still cleared and the given view, not
            // the stored one, is passed to the tracker.
            if (trackedAdView != adView) {
                NasLogger.info(
                    LOG_TAG,
                    "Attempt to 'untrackView' with a different View than previously tracked."
                )
            }

            trackedAdViewReference = null

            tracker.clearViews(adView)
            callback.onUntrackView()
        } catch (e: Exception) {
            callback.onApiError(
                GfpError.create(
                    GfpErrorType.NATIVE_RENDERING_ERROR,
                    "GFP_FAILED_TO_UNTRACK",
                    e.message
                )
            )
        }
    }

    companion object {
        private val LOG_TAG: String = NativeNormalApi::class.java.simpleName
    }
}
