/*
 * Loads an NDA banner through a BannerRenderer and relays the renderer's callbacks into the base
 * adapter's lifecycle. preRequestAd creates the renderer from adInfo, and doRequestAd then
 * registers this adapter as both its ad listener and event listener and starts rendering. If no
 * renderer exists, doRequestAd does nothing. Renderer events become click, mute, load,
 * meta-change, resize or destroy calls, and renderer errors go to adError. Viewable and rendered
 * impressions reach the renderer only when the base class accepts them. destroy releases and drops
 * the renderer, after which getAdView and getAdSize return null.
 */
package com.naver.gfpsdk.provider

import android.content.Context
import android.os.Bundle
import android.view.View
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.AdListener
import com.naver.gfpsdk.internal.provider.BannerRenderer
import com.naver.gfpsdk.internal.provider.BannerRenderingOptions
import log.NasLogger
import placement.PlacementType
import ads.AdParam
import ads.BannerAdSize
import ads.GfpError
import model.Ad
import model.CreativeType
import model.EventReporter
import model.RenderType

@Provider(
    creativeType = CreativeType.BANNER,
    renderType = [RenderType.NDA_BANNER, RenderType.NDA_BANNER_JS, RenderType.NDA_BANNER_JS_TAG]
)
class NdaBannerAdapter(
    context: Context,
    adParam: AdParam,
    ad: Ad,
    eventReporter: EventReporter,
    extraParameter: Bundle
) : GfpBannerAdAdapter(context, adParam, ad, eventReporter, extraParameter), AdEvent.Listener, AdListener {

    private var bannerRenderer: BannerRenderer? = null

    override fun preRequestAd() {
        super.preRequestAd()
        // doRequestAd, getAdView and getAdSize all read this renderer, so they depend on this step
        // having run.
        bannerRenderer = BannerRenderer.create(adInfo)
    }

    override fun doRequestAd() {
        bannerRenderer?.let { bannerRenderer ->
            bannerRenderer.setAdListener(this as AdListener)
            bannerRenderer.setAdEventListener(this as AdEvent.Listener)

            // The third option is true only when ad.renderType equals NDA_BANNER_JS_TAG's code,
            // ignoring case; NDA_BANNER and NDA_BANNER_JS give false.
            bannerRenderer.render(
                context,
                BannerRenderingOptions(
                    getClickHandler(),
                    PlacementType.INLINE,
                    RenderType.NDA_BANNER_JS_TAG.code.equals(ad.renderType, ignoreCase = true),
                    layoutType,
                    bannerAdOptions
                )
            )
        }
    }

    override fun getAdView(): View? {
        return bannerRenderer?.getAdView()
    }

    override fun getAdSize(): BannerAdSize? {
        return bannerRenderer?.getAdSize()
    }

    override fun adViewableImpression(): Boolean {
        // The renderer is told only when the base class returns true, so an impression the base
        // rejects is not forwarded.
        return super.adViewableImpression().also { willImpressionHandled ->
            if (willImpressionHandled) {
                bannerRenderer?.notifyViewableImpression()
            }
        }
    }

    override fun adRenderedImpression(): Boolean {
        return super.adRenderedImpression().also { willImpressionHandled ->
            if (willImpressionHandled) {
                bannerRenderer?.notifyRenderedImpression()
            }
        }
    }

    override fun onAdError(error: GfpError) {
        NasLogger.info(
            LOG_TAG,
            "onAdError errorCode: %d, errorSubCode: %s, errorMessage: %s",
            error.errorType.errorCode,
            error.errorSubCode,
            error.errorMessage
        )
        adError(error)
    }

    override fun onAdEvent(adEvent: AdEvent) {
        val data = adEvent.data
        val type: AdEvent.Type = adEvent.getType()
        when (type) {
            AdEvent.Type.AD_CLICKED -> {
                adClicked()
            }
            AdEvent.Type.AD_MUTED -> {
                adMuted()
            }
            AdEvent.Type.MARKUP_AD_LOADED -> {
                adLoaded()
            }
            AdEvent.Type.MARKUP_AD_META_CHANGED -> {
                adMetaChanged(data)
            }
            AdEvent.Type.MARKUP_AD_RESIZED -> {
                adSizeChanged()
            }
            AdEvent.Type.MARKUP_AD_UNLOADED -> {
                // An unload from the markup tears down the whole adapter, including the renderer.
                destroy()
            }
            else -> {
                NasLogger.debug(LOG_TAG, "other ad event ${adEvent.getType().name}")
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Runs after super.destroy; nulling the field makes repeated destroy calls skip the
        // renderer.
        bannerRenderer?.destroy()
        bannerRenderer = null
    }

    companion object {
        private val LOG_TAG: String = NdaBannerAdapter::class.java.simpleName
    }
}
