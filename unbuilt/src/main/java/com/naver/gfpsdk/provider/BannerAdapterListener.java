/*
 * Receives the events of a banner adapter: the loaded view with its size, size and meta changes,
 * clicks, impressions, muting, and errors split into load-time and start-time. Each callback
 * carries the adapter, so one listener can serve several adapters.
 */
package com.naver.gfpsdk.provider;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;

import ads.AdError;
import ads.AdSize;

public interface BannerAdapterListener {
    /**
     * GfpBannerAdAdapter.adLoaded passes the view and size its subclass reports at that moment.
     */
    void onAdLoaded(@NonNull GfpBannerAdAdapter adapter, @NonNull View adView, @NonNull AdSize adSize);

    void onAdSizeChanged(@NonNull GfpBannerAdAdapter adapter, @NonNull AdSize adSize);

    /**
     * Sent when an error arrives while the adapter is still REQUESTED; after LOADED or RENDERED it
     * becomes onStartError.
     */
    void onLoadError(@NonNull GfpBannerAdAdapter adapter, @NonNull AdError error);

    void onStartError(@NonNull GfpBannerAdAdapter adapter, @NonNull AdError error);

    void onAdClicked(@NonNull GfpBannerAdAdapter adapter);

    void onAdImpression(@NonNull GfpBannerAdAdapter adapter);

    void onAdMetaChanged(@NonNull GfpBannerAdAdapter adapter, @NonNull Map<String, String> meta);

    void onAdMuted(@NonNull GfpBannerAdAdapter adapter);
}
