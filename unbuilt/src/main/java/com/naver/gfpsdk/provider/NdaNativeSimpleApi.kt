/*
 * Wraps a loaded NdaNativeSimpleAd as the native simple API. prepare checks that the ad is present
 * and passes a new instance to the callback's onPrepared, or reports a no-fill error through
 * onApiError. It exposes only the main image, media data, media alt text and the invalidated flag,
 * all read straight from the ad. View tracking goes to one NdaNativeSimpleAdTracker made at
 * construction.
 */
package com.naver.gfpsdk.provider

import com.naver.gfpsdk.internal.provider.NdaNativeSimpleAd
import util.ClickHandler
import util.Preconditions
import ads.ErrorCode
import ads.ErrorReason
import ads.GfpError
import ads.ImageAsset
import ads.MediaData
import ads.NativeSimpleAdOptions

internal class NdaNativeSimpleApi private constructor(
    nativeSimpleAdOptions: NativeSimpleAdOptions,
    private val nativeSimpleAd: NdaNativeSimpleAd,
    clickHandler: ClickHandler,
    callback: Callback
) : NativeSimpleApi(nativeSimpleAdOptions, callback) {

    companion object {
        internal fun prepare(
            nativeSimpleAdOptions: NativeSimpleAdOptions,
            nativeSimpleAd: NdaNativeSimpleAd?,
            clickHandler: ClickHandler,
            callback: Callback
        ) {
            try {
                val ndaNativeSimpleAd = Preconditions.checkNotNull(nativeSimpleAd, "NdaNativeSimpleAd is null.")
                callback.onPrepared(NdaNativeSimpleApi(nativeSimpleAdOptions, ndaNativeSimpleAd, clickHandler, callback))
            } catch (e: Exception) {
                // Any exception here is reported as no fill with the exception's message,
                // including one thrown from onPrepared.
                callback.onApiError(GfpError.create(ErrorCode.LOAD_NO_FILL_ERROR, "GFP_NO_FILL", e.message, ErrorReason.NO_FILL))
            }
        }
    }

    private val adTracker = NdaNativeSimpleAdTracker(nativeSimpleAdOptions, nativeSimpleAd, clickHandler)

    override val tracker: NativeSimpleAdTracker
        get() = adTracker

    override val isAdInvalidated: Boolean
        get() = nativeSimpleAd.isAdInvalidated

    override val image: ImageAsset?
        get() = nativeSimpleAd.findAsset("main_image")?.imageAsset()

    override val mediaData: MediaData?
        get() = nativeSimpleAd.mediaData

    override val mediaAltText: String?
        get() = nativeSimpleAd.mediaAltText
}
