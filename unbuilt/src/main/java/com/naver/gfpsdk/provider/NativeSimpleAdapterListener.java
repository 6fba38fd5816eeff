package com.naver.gfpsdk.provider;

import ads.AdError;

/**
 * A listener for the events of a Native Simple ad adapter.
 */
public interface NativeSimpleAdapterListener {

    /**
     * This is called when Native Simple ad is loaded.
     *
     * @param adapter {@link GfpNativeSimpleAdAdapter}
     * @param api     {@link NativeSimpleApi}
     */
    void onAdLoaded(GfpNativeSimpleAdAdapter adapter, NativeSimpleApi api);

    /**
     * This is called when Native Simple ad fails to load.
     *
     * @param adapter {@link GfpNativeSimpleAdAdapter}
     * @param error   {@link AdError}
     */
    void onLoadError(GfpNativeSimpleAdAdapter adapter, AdError error);

    /**
     * This is called when Native Simple ad fails to start after loading.
     *
     * @param adapter {@link GfpNativeSimpleAdAdapter}
     * @param error   {@link AdError}
     */
    void onStartError(GfpNativeSimpleAdAdapter adapter, AdError error);

    /**
     * This is called when Native Simple ad is clicked.
     *
     * @param adapter GfpNativeSimpleAdAdapter
     */
    void onAdClicked(GfpNativeSimpleAdAdapter adapter);

    /**
     * This is called when the native simple ad view is displayed.
     *
     * @param adapter GfpNativeSimpleAdAdapter
     */
    void onAdImpression(GfpNativeSimpleAdAdapter adapter);

    /**
     * This is called when the ad is muted.
     *
     * @param adapter GfpNativeSimpleAdAdapter
     */
    void onAdMuted(GfpNativeSimpleAdAdapter adapter);
}
