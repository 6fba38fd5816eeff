/*
 * Callbacks for an adapter whose result is either a view with a size or a native ad object, with
 * two onAdLoaded overloads telling these apart, plus load and start errors, clicks and
 * impressions.
 */
package com.naver.gfpsdk.provider;

import android.view.View;

import androidx.annotation.NonNull;

import ads.AdError;
import ads.AdSize;

public interface CombinedAdapterListener {

    void onAdLoaded(@NonNull GfpCombinedAdAdapter adapter, @NonNull View adView, @NonNull AdSize adSize);

    void onAdLoaded(@NonNull GfpCombinedAdAdapter adapter, @NonNull NativeNormalApi nativeNormalApi);

    void onLoadError(@NonNull GfpCombinedAdAdapter adapter, @NonNull AdError adError);

    void onStartError(@NonNull GfpCombinedAdAdapter adapter, @NonNull AdError adError);

    void onAdClicked(@NonNull GfpCombinedAdAdapter adapter);

    void onAdImpression(@NonNull GfpCombinedAdAdapter adapter);
}
