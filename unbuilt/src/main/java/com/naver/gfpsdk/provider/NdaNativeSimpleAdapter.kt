/*
 * Loads a native simple ad and relays its lifecycle to the base adapter. doRequestAd starts a load
 * whose result arrives in a subscribe callback. On success the ad is stored, this adapter
 * registers as its view and event listener, its resolve result is recorded, and the ad goes to
 * NdaNativeSimpleApi.prepare; on failure a load error is raised. Click, mute and failed lazy media
 * rendering events map to base-adapter calls, and other events are only logged. destroy releases
 * the held ad.
 */
package com.naver.gfpsdk.provider

import android.content.Context
import android.os.Bundle
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.AdLoadException
import com.naver.gfpsdk.internal.provider.AdViewListener
import com.naver.gfpsdk.internal.provider.NdaNativeSimpleAd
import util.ExceptionUtils
import util.Preconditions
import logging.NasLogger
import tasks.ResultException
import tasks.subscribe
import ads.AdParam
import ads.ErrorCode
import ads.GfpError
import model.CreativeType
import model.EventReporter
import model.RenderType
import model.Ad

@Provider(
    creativeType = CreativeType.NATIVE,
    renderType = RenderType.NDA_NATIVE_SIMPLE
)
internal class NdaNativeSimpleAdapter(context: Context, adParam: AdParam, ad: Ad, eventReporter: EventReporter, extraParameters: Bundle)
    : GfpNativeSimpleAdAdapter(context, adParam, ad, eventReporter, extraParameters), AdEvent.AdEventListener, AdViewListener {

    companion object {
        private val LOG_TAG = NdaNativeSimpleAdapter::class.java.simpleName
    }

    private var nativeAd: NdaNativeSimpleAd? = null

    override fun hasAdditionalImpressionEvents(): Boolean = true

    override fun destroy() {
        super.destroy()
        // Because the field is nulled afterwards, a second destroy call does nothing more to the
        // ad.
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun doRequestAd() {
        loadNativeAd()
    }

    private fun loadNativeAd() {
        NdaNativeSimpleAd.load(context, adInfo, nativeSimpleAdOptions).subscribe({
            try {
                // Any exception in this block falls to the catch below, whether it comes from
                // reading the result, the null check, listener setup or prepare.
                val checkNotNull: NdaNativeSimpleAd = Preconditions.checkNotNull(it.value)
                this.nativeAd = checkNotNull
                // Listeners are added before prepare, so events from the ad reach onAdEvent,
                // onAdError and onStartTrackingView.
                checkNotNull.addAdViewListener(this)
                checkNotNull.addAdEventListener(this)
                this.resolveResult = checkNotNull.result()
                NdaNativeSimpleApi.prepare(nativeSimpleAdOptions, checkNotNull, clickHandler, this)
            } catch (e: Exception) {
                val cause = ExceptionUtils.findCause(e, ResultException::class.java)

                // Only an AdLoadException supplies its own error code and resolve result; any
                // other cause gets "GFP_FAILED_TO_RESOLVE" and leaves resolveResult unchanged.
                val errorCode =
                    if (cause is AdLoadException) {
                        resolveResult = cause.resolveResult()
                        cause.errorCode()
                    } else {
                        "GFP_FAILED_TO_RESOLVE"
                    }
                adError(GfpError.create(ErrorCode.LOAD_ERROR, errorCode, cause.message))
            }
        })
        // Runs right after subscribe returns and does not depend on whether the load succeeds.
        adRequested()
    }

    override fun onAdError(error: GfpError) {
        NasLogger.i(
            LOG_TAG,
            "onAdError errorCode: %d, errorSubCode: %s, errorMessage: %s",
            error.errorCode.code,
            error.errorSubCode,
            error.errorMessage
        )
        adError(error)
    }

    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.AD_CLICKED -> adClicked()
            AdEvent.AdEventType.AD_MUTED -> adMuted()
            AdEvent.AdEventType.LAZY_RENDER_MEDIA_FAILED -> lazyRenderMediaFailed()
            else -> {
                NasLogger.d(LOG_TAG, "Do not handle event: " + adEvent.type.name)
            }
        }
    }

    override fun onStartTrackingView() = startTrackingView()
}
