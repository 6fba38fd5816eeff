/*
 * Loads an NDA normal native ad. requestNativeAd starts resolving a NativeNormalAd from adInfo,
 * the native options and autoplay config, then attaches a callback. On completion the ad is
 * stored, this adapter becomes its error and event listener, and NdaNativeNormalApi.prepare
 * receives it with the click handler and this adapter. A failed resolve is unwrapped from
 * DeferredException and reported as a LOAD_ERROR. Click, mute and lazy media failures are
 * forwarded; destroy releases the stored ad.
 */
package com.naver.gfpsdk.provider

import android.content.Context
import android.os.Bundle
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.AdListener
import com.naver.gfpsdk.internal.provider.AdResolveException
import com.naver.gfpsdk.internal.provider.NativeNormalAd
import concurrent.Deferred
import concurrent.DeferredException
import concurrent.addCallback
import util.Preconditions
import util.ThrowableUtils
import log.NasLogger
import ads.AdParam
import ads.GfpError
import ads.GfpErrorType
import model.Ad
import model.CreativeType
import model.EventReporter
import model.RenderType

@Provider(
    creativeType = CreativeType.NATIVE,
    renderType = [RenderType.NDA_NATIVE_NORMAL]
)
class NdaNativeNormalAdapter(
    context: Context,
    adParam: AdParam,
    ad: Ad,
    eventReporter: EventReporter,
    extraParameters: Bundle
) : GfpNativeAdAdapter(context, adParam, ad, eventReporter, extraParameters), AdEvent.Listener, AdListener {

    private var nativeNormalApi: NativeNormalAd? = null

    override fun doRequestAd() {
        requestNativeAd()
    }

    fun requestNativeAd() {
        val promise = NativeNormalAd.resolve(
            context, adInfo, nativeAdOptions, autoPlayConfig
        )
        promise.addCallback {
            onNativeNormalAdResolved(it)
        }
        // Reported as soon as the callback is attached, without waiting for resolution; the
        // outcome arrives later in onNativeNormalAdResolved.
        adRequested()
    }

    private fun onNativeNormalAdResolved(it: Deferred<NativeNormalAd>) {
        try {
            // A null result fails checkNotNull and, like any exception in this block, is reported
            // through the catch below.
            val nativeNormalAd = it.result.let {
                Preconditions.checkNotNull(it)
            }.apply {
                this@NdaNativeNormalAdapter.nativeNormalApi = this
                setAdListener(this@NdaNativeNormalAdapter as AdListener)
                setAdEventListener(this@NdaNativeNormalAdapter as AdEvent.Listener)
            }

            NdaNativeNormalApi.prepare(
                nativeAdOptions,
                nativeNormalAd,
                getClickHandler(),
                this
            )
        } catch (e: Exception) {
            // An AdResolveException wrapped in a DeferredException supplies its own error code;
            // any other cause gets "GFP_FAILED_TO_RESOLVE" with the cause's message.
            val cause = ThrowableUtils.unwrap(e, DeferredException::class.java)
            adError(
                GfpError.create(
                    GfpErrorType.LOAD_ERROR,
                    (
                        if (cause is AdResolveException) cause.errorCode else "GFP_FAILED_TO_RESOLVE"
                        ),
                    cause.message
                )
            )
        }
    }

    override fun onAdError(error: GfpError) {
        NasLogger.info(LOG_TAG, "onAdError errorCode: %d, errorSubCode: %s, errorMessage: %s", error.errorType.errorCode, error.errorSubCode, error.errorMessage)
        adError(error)
    }

    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.getType()) {
            AdEvent.Type.AD_CLICKED -> {
                adClicked()
            }
            AdEvent.Type.AD_MUTED -> {
                adMuted()
            }
            AdEvent.Type.LAZY_RENDER_MEDIA_FAILED -> {
                lazyRenderMediaFailed()
            }
            else -> {
                NasLogger.debug(LOG_TAG, "Do not handle event: ${adEvent.getType().name}")
            }
        }
    }

    override fun destroy() {
        super.destroy()
        nativeNormalApi?.destroy()
        // Nulling the field makes repeated destroy calls skip the ad.
        nativeNormalApi = null
    }

    override fun onImpress1px() {
        // A one-pixel impression is reported as a rendered impression.
        adRenderedImpression()
    }

    override fun hasAdditionalImpressionEvents(): Boolean {
        return true
    }

    companion object {
        private val LOG_TAG: String = NdaNativeNormalAdapter::class.java.simpleName
    }
}
