/*
 * Names the NDA provider's adapter classes. Banner, native normal, native simple and rewarded ads
 * have adapters, while the video, combined and interstitial getters return null. No setup is
 * needed, so the status is NOT_SUPPORT_INITIALIZATION and initialize only reports success to the
 * listener, if one is given.
 */
package com.naver.gfpsdk.provider

import android.content.Context

class NdaProviderConfiguration : ProviderConfiguration() {
    companion object {
        private val LOG_TAG = NdaProviderConfiguration::class.java.simpleName
    }

    override val providerType: ProviderType = ProviderType.NDA

    override fun getCurrentInitializationStatus() = InitializationStatus.NOT_SUPPORT_INITIALIZATION

    override fun initialize(context: Context, listener: InitializationListener?) {
        listener?.onInitializationSucceeded()
    }

    /**
     * No SDK version is reported for this provider.
     */
    override fun getSdkVersion(): String? = null

    override fun getVideoAdAdapter(): Class<out GfpVideoAdAdapter>? = null

    override fun getCombinedAdAdapter(): Class<out GfpCombinedAdAdapter>? = null

    override fun getInterstitialAdAdapter(): Class<out GfpInterstitialAdAdapter>? = null

    override fun getBannerAdAdapter(): Class<out GfpBannerAdAdapter> = NdaBannerAdapter::class.java

    override fun getNativeAdAdapter(): Class<out GfpNativeAdAdapter> = NdaNativeNormalAdapter::class.java

    override fun getNativeSimpleAdAdapter(): Class<out GfpNativeSimpleAdAdapter> = NdaNativeSimpleAdapter::class.java

    override fun getRewardedAdAdapter(): Class<out GfpRewardedAdAdapter> = NdaRewardedAdapter::class.java
}
