package com.naver.gfpsdk.provider;

import ads.AdError;

/**
 * A listener for the events of a Native ad adapter.
 */
public interface NativeAdapterListener {

    /**
     * This is called when Native ad is loaded.
     *
     * @param adapter {@link GfpNativeAdAdapter}
     * @param api     {@link NativeNormalApi}
     */
    void onAdLoaded(GfpNativeAdAdapter adapter, NativeNormalApi api);

    /**
     * This is called when Native ad fails to load.
     *
     * @param adapter {@link GfpNativeAdAdapter}
     * @param error   {@link AdError}
     */
    void onLoadError(GfpNativeAdAdapter adapter, AdError error);

    /**
     * This is called when Native ad fails to start after loading.
     *
     * @param adapter {@link GfpNativeAdAdapter}
     * @param error   {@link AdError}
     */
    void onStartError(GfpNativeAdAdapter adapter, AdError error);

    /**
     * This is called when Native ad is clicked.
     *
     * @param adapter {@link GfpNativeAdAdapter}
     */
    void onAdClicked(GfpNativeAdAdapter adapter);

    /**
     * This is called when the native ad view is displayed.
     *
     * @param adapter {@link GfpNativeAdAdapter}
     */
    void onAdImpression(GfpNativeAdAdapter adapter);

    /**
     * This is called when the ad is muted.
     *
     * @param adapter {@link GfpNativeAdAdapter}
     */
    void onAdMuted(GfpNativeAdAdapter adapter);
}
