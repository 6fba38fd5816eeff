package com.naver.gfpsdk.provider

import android.content.Context
import model.AdResponse.ProviderData

/**
 * ProviderConfiguration is a base class for provider configurations.
 */
abstract class ProviderConfiguration {

    abstract val providerType: ProviderType

    /**
     * Adapter class per ad format. checkAdapters compares the given classes against these.
     */
    abstract val bannerAdAdapter: Class<out GfpBannerAdAdapter>?

    abstract val videoAdAdapter: Class<out GfpVideoAdAdapter>?

    abstract val nativeAdAdapter: Class<out GfpNativeAdAdapter>?

    abstract val nativeSimpleAdAdapter: Class<out GfpNativeSimpleAdAdapter>?

    abstract val combinedAdAdapter: Class<out GfpCombinedAdAdapter>?

    abstract val rewardedAdAdapter: Class<out GfpRewardedAdAdapter>?

    abstract val interstitialAdAdapter: Class<out GfpInterstitialAdAdapter>?

    abstract val currentInitializationStatus: InitializationStatus

    var providerData: ProviderData? = null
        set(value) {
            field = value
        }

    abstract fun initialize(
        context: Context,
        initializationListener: InitializationListener? = null
    )

    abstract fun getSdkVersion(): String

    /**
     * A null, empty or whitespace-only placeId all give null, so callers never receive a blank id.
     */
    fun getInitPlaceId() = if (providerData?.placeId.isNullOrBlank()) null else providerData?.placeId

    /**
     * Reports the outcome of initialize when a listener is supplied.
     */
    interface InitializationListener {
        fun onInitializationSucceeded()
        fun onInitializationFailed(errorMessage: String)
    }

    /**
     * Represents the current initialization status of the provider.
     */
    enum class InitializationStatus {

        /** Initialization has not been called yet. */
        NOT_INITIALIZE_YET,

        /** Initialization is in progress. */
        INITIALIZING,

        /** Initialization was successful. */
        INITIALIZED,

        /** Provider does not use its own initialization logic. */
        NOT_SUPPORT_INITIALIZATION;
    }
}
