/*
 * Binds a resolved NativeNormalAd to a GfpNativeAdView once the base tracker's validation passes,
 * and unbinds it when the views are cleared. Before binding, it moves the view's assets container
 * into a FrameLayout tagged "gfp__ad__inner_ad_view" and adds that wrapper back to the ad view, so
 * the assets sit one level deeper.
 */
package com.naver.gfpsdk.provider

import android.view.View
import android.widget.FrameLayout
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.internal.provider.NativeNormalAd
import com.naver.gfpsdk.internal.provider.NativeRenderingOptions
import util.ClickHandler
import ads.NativeAdOptions

class NdaNativeNormalAdTracker(
    nativeAdOptions: NativeAdOptions,
    private val nativeNormalAd: NativeNormalAd,
    private val clickHandler: ClickHandler
) : NativeNormalAdTracker(nativeAdOptions) {

    override fun validateViews(adView: GfpNativeAdView, clickableViews: Map<String, View>) {
        super.validateViews(adView, clickableViews)

        // Wrap the assets container in an inner ad view
        val context = adView.context
        val wrapper = FrameLayout(context).apply {
            tag = "gfp__ad__inner_ad_view"
        }

        adView.assetsContainer.run {
            // The container has to leave adView first, because Android throws when a view that
            // already has a parent is added to another.
            adView.removeView(this)
            wrapper.addView(this)
        }
        adView.addView(wrapper)

        nativeNormalAd.bind(
            adView.context, NativeRenderingOptions(
                clickHandler,
                clickableViews,
                adView,
                nativeAdOptions
            )
        )
    }

    override fun clearViews(adView: GfpNativeAdView) {
        super.clearViews(adView)

        nativeNormalAd.unbind()
    }
}
