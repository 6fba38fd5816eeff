/*
 * Adds signal collection for real-time bidding, and checkAdapters reports whether a given set
 * contains any adapter class this configuration declares.
 */
package com.naver.gfpsdk.provider

import android.content.Context

abstract class RtbProviderConfiguration : ProviderConfiguration() {

    abstract fun collectSignals(context: Context, listener: SignalListener)

    internal
    fun checkAdapters(adapterClasses: Set<Class<out GfpAdAdapter>>): Boolean {

        // Returns true at the first class equal to any declared adapter; an empty set, or only
        // null adapters, gives false.
        adapterClasses.forEach { adapterClass ->
            when (adapterClass) {
                bannerAdAdapter,
                videoAdAdapter,
                nativeAdAdapter,
                nativeSimpleAdAdapter,
                combinedAdAdapter,
                rewardedAdAdapter,
                interstitialAdAdapter -> {
                    return true
                }
            }
        }

        return false
    }
}
