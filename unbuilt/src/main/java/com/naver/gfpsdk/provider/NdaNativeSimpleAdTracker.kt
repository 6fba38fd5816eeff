/*
 * Connects a native simple ad to its view. trackView starts the ad's tracking with the click
 * handler, the view placed under the "main_image" key, the ad view and the options. untrackView
 * clears the view's additional container and media view, then stops the ad.
 */
package com.naver.gfpsdk.provider

import com.naver.gfpsdk.internal.provider.NdaNativeSimpleAd
import com.naver.gfpsdk.internal.provider.TrackingParams
import util.ClickHandler
import ads.NativeSimpleAdOptions
import ads.NativeSimpleAdView

internal class NdaNativeSimpleAdTracker(
    nativeSimpleAdOptions: NativeSimpleAdOptions,
    val nativeSimpleAd: NdaNativeSimpleAd,
    val clickHandler: ClickHandler
) : NativeSimpleAdTracker(nativeSimpleAdOptions) {
    override fun trackView(adView: NativeSimpleAdView) {
        // The "main_image" key matches the key NdaNativeSimpleApi uses to look up its image.
        nativeSimpleAd.startTracking(
            adView.context, TrackingParams(
                clickHandler,
                // The whole ad view serves as the main image when the options ask for it
                mapOf("main_image" to if (nativeSimpleAdOptions.useAdViewAsMainImage) adView else adView.mediaView),
                adView,
                nativeSimpleAdOptions
            )
        )
    }

    override fun untrackView(adView: NativeSimpleAdView) {
        adView.additionalContainer.removeAllViews()
        adView.mediaView.removeAllViews()
        nativeSimpleAd.stop()
    }
}
