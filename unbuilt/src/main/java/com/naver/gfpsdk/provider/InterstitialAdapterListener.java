package com.naver.gfpsdk.provider;

import ads.AdError;

/**
 * A listener for the events of an interstitial ad adapter.
 */
public interface InterstitialAdapterListener {
    /**
     * This is called when the interstitial ad has loaded
     *
     * @param adapter GfpInterstitialAdAdapter
     */
    void onAdLoaded(GfpInterstitialAdAdapter adapter);

    /**
     * This is called when the interstitial ad has failed to load
     *
     * @param adapter GfpInterstitialAdAdapter
     * @param error   Error message
     */
    void onAdFailedToLoad(GfpInterstitialAdAdapter adapter, AdError error);

    /**
     * This is called when the interstitial ad has failed to show
     *
     * @param adapter GfpInterstitialAdAdapter
     * @param error   Error message
     */
    void onAdFailedToShow(GfpInterstitialAdAdapter adapter, AdError error);

    /**
     * This is called when the ad is clicked
     *
     * @param adapter GfpInterstitialAdAdapter
     */
    void onAdClicked(GfpInterstitialAdAdapter adapter);

    /**
     * This is called when the ad is started
     *
     * @param adapter GfpInterstitialAdAdapter
     */
    void onAdStarted(GfpInterstitialAdAdapter adapter);

    /**
     * This is called when the ad is closed
     *
     * @param adapter GfpInterstitialAdAdapter
     */
    void onAdClosed(GfpInterstitialAdAdapter adapter);
}
