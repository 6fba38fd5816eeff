/*
 * Adapts a provider that can answer one request with either a banner or a native ad. It turns the
 * provider's lifecycle signals into state logs, tracking events on eventReporter and calls on a
 * CombinedAdapterListener. requestAd stores the banner options, native options, click handler and
 * listener, then starts the request, and preRequestAd insists those fields are set. The adLoaded
 * overload that runs sets creativeType, which the attach, click, impression and load events then
 * carry, and destroy resets it to UNKNOWN. Most lifecycle methods act only while isActive() holds,
 * while the two error methods always report.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.Preconditions;

import logging.NasLogger;

import model.BannerAdOptions;
import model.BannerAdSize;
import model.AdInfo;
import model.AdError;
import model.AdErrorType;
import model.NativeAdOptions;
import model.LoadType;

import core.ClickHandler;
import core.EventTrackingParam;
import core.EventReporter;
import core.CreativeType;
import core.CombinedAdParams;

public abstract class GfpCombinedAdAdapter extends GfpAdAdapter {

    public static final String logTag = GfpCombinedAdAdapter.class.getSimpleName();

    public CombinedAdapterListener adapterListener;

    /**
     * Starts as UNKNOWN, so attach or click events fired before either adLoaded overload report
     * UNKNOWN; the overloads set BANNER or NATIVE and destroy restores UNKNOWN.
     */
    @NonNull
    public CreativeType creativeType = CreativeType.UNKNOWN;
    /**
     * This and nativeAdOptions are filled from CombinedAdParams in requestAd and must be non-null
     * by preRequestAd; this class only stores them.
     */
    @Nullable
    public BannerAdOptions bannerAdOptions;
    @Nullable
    public NativeAdOptions nativeAdOptions;

    public GfpCombinedAdAdapter(
            @NonNull Context context,
            @NonNull AdInfo adRequest,
            @NonNull EventReporter eventReporter,
            @NonNull ClickHandler defaultClickHandler,
            @NonNull Bundle extraParameters
    ) {
        super(context, adRequest, eventReporter, defaultClickHandler, extraParameters);
    }

    /**
     * Banner adLoaded treats a null return as no fill, and passes a non-null view to the observer
     * and the listener.
     */
    public abstract View getBannerAdView();

    /**
     * Attached to the attach, click, impression and banner loaded events whatever the creative
     * type, and handed to the listener with the banner view.
     */
    public abstract BannerAdSize getBannerAdSize();

    /**
     * Final, so every active-view signal goes through adViewableImpression, which logs, reports
     * and notifies the listener.
     */
    @Override
    public final void onActiveView() {
        adViewableImpression();
    }

    @Override
    public void onAttached() {
        adAttached();
    }

    /**
     * Records ATTACHED and fires the attached event only while active; the listener is not told.
     */
    public final void adAttached() {
        NasLogger.debug(logTag, createEventLogMessage(String.format("adAttached[%s]", getCreativeType())));
        if (isActive()) {
            saveStateLog("ATTACHED");
            eventReporter.fireAttachedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .setBannerAdSize(getBannerAdSize())
                    .build());
        }
    }

    /**
     * The click is logged and reported before the listener hears of it; an inactive adapter drops
     * the click with only the debug log.
     */
    public final void adClicked() {
        NasLogger.debug(logTag, createEventLogMessage(String.format("adClicked[%s]", getCreativeType())));
        if (isActive()) {
            saveStateLog("CLICKED");
            eventReporter.fireClickedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .setBannerAdSize(getBannerAdSize())
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    /**
     * Not gated by isActive, so a load failure is always reported and forwarded; Bundle.getLong
     * returns 0 when adcall_response_time is absent, so the event then carries 0.
     */
    @Override
    public void adLoadError(@NonNull AdError error) {
        eventReporter.fireLoadErrorEvent(new EventTrackingParam.Builder()
                .setTimeMillis(getLoadErrorTimeMillis())
                .setError(error)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onLoadError(this, error);
    }

    /**
     * Banner path. creativeType becomes BANNER before the null check, so it stays BANNER even on
     * no fill. With a view, LOADED and RENDERED are logged together, the view observer starts on
     * that view, the loaded event fires with the banner size, and the listener gets view and size
     * last.
     */
    public final void adLoaded() {
        NasLogger.debug(logTag, createEventLogMessage("adLoaded[Banner]"));
        if (isActive()) {
            creativeType = CreativeType.BANNER;

            // A null view ends the load with LOAD_NO_FILL_ERROR through adError and returns before
            // any LOADED log, event or listener call.
            if (getBannerAdView() == null) {
                adError(AdError.create(AdErrorType.LOAD_NO_FILL_ERROR, "GFP_NO_FILL", "Banner ad view is null."));
                return;
            }

            saveMajorStateLog("LOADED");
            saveMajorStateLog("RENDERED");
            startViewObserver(getBannerAdView());

            eventReporter.fireLoadedEvent(new EventTrackingParam.Builder()
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setCreativeType(creativeType)
                    .setBannerAdSize(getBannerAdSize())
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setLoadType(LoadType.NORMAL)
                    .build());

            getAdapterListener().onAdLoaded(this, getBannerAdView(), getBannerAdSize());
        }
    }

    public final void adRenderedImpression() {
        NasLogger.debug(logTag, createEventLogMessage(String.format("adRenderedImpression[%s]", getCreativeType())));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.fireRenderedImpressionEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .setBannerAdSize(getBannerAdSize())
                    .build());
        }
    }

    /**
     * Only writes the REQUESTED_TO_PROVIDER state log; no event or listener call.
     */
    public final void adRequested() {
        NasLogger.debug(logTag, createEventLogMessage("adRequested"));
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    /**
     * Like adLoadError, always reports and forwards regardless of isActive, with 0 as response
     * time when the key is missing.
     */
    @Override
    public void adStartError(@NonNull AdError error) {
        eventReporter.fireStartErrorEvent(new EventTrackingParam.Builder()
                .setTimeMillis(getStartErrorTimeMillis())
                .setError(error)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onStartError(this, error);
    }

    /**
     * Overridable and reached through onActiveView; while active it logs, fires the viewable
     * impression event and calls onAdImpression.
     */
    public void adViewableImpression() {
        NasLogger.debug(logTag, createEventLogMessage(String.format("adViewableImpression[%s]", getCreativeType())));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.fireViewableImpressionEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .setBannerAdSize(getBannerAdSize())
                    .build());
            getAdapterListener().onAdImpression(this);
        }
    }

    /**
     * After super.destroy the listener is dropped, so later getAdapterListener calls build a fresh
     * no-op listener, and creativeType returns to UNKNOWN.
     */
    @Override
    public void destroy() {
        super.destroy();
        adapterListener = null;
        creativeType = CreativeType.UNKNOWN;
    }

    /**
     * Lazily installs a listener whose methods do nothing, so callbacks arriving before requestAd
     * or after destroy never dereference null.
     */
    @NonNull
    public final CombinedAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new CombinedAdapterListener() {
                @Override
                public void onLoadError(@NonNull GfpCombinedAdAdapter adAdapter, @NonNull AdError error) {
                }

                @Override
                public void onStartError(@NonNull GfpCombinedAdAdapter adAdapter, @NonNull AdError error) {
                }

                @Override
                public void onAdLoaded(@NonNull GfpCombinedAdAdapter adAdapter, @NonNull View adView, @NonNull BannerAdSize adSize) {
                }

                @Override
                public void onAdLoaded(@NonNull GfpCombinedAdAdapter adAdapter, @NonNull NativeNormalApi nativeNormalApi) {
                }

                @Override
                public void onAdClicked(@NonNull GfpCombinedAdAdapter adAdapter) {
                }

                @Override
                public void onAdImpression(@NonNull GfpCombinedAdAdapter adAdapter) {
                }
            };
        }
        return adapterListener;
    }

    @NonNull
    public final CreativeType getCreativeType() {
        return creativeType;
    }

    /**
     * Throws with the Preconditions message when banner options, native options or the listener is
     * still null, which requestAd normally fills.
     */
    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        Preconditions.checkNotNull(bannerAdOptions, "Banner ad options is null.");
        Preconditions.checkNotNull(nativeAdOptions, "Native ad options is null.");
        Preconditions.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    /**
     * All inputs are stored before internalRequestAd runs; the click handler from the params
     * overwrites the clickHandler field.
     */
    public final void requestAd(@NonNull CombinedAdParams options, @NonNull CombinedAdapterListener listener) {
        bannerAdOptions = options.getBannerAdOptions();
        nativeAdOptions = options.getNativeAdOptions();
        clickHandler = options.getClickHandler();
        adapterListener = listener;
        internalRequestAd();
    }

    /**
     * Native path: native adLoaded logs only LOADED, so RENDERED is logged here when view tracking
     * begins.
     */
    public final void startTrackingView() {
        NasLogger.debug(logTag, createEventLogMessage(String.format("startTrackingView[%s]", getCreativeType())));
        if (isActive()) {
            saveMajorStateLog("RENDERED");
        }
    }

    /**
     * Starts the view observer on the tracked native view; the banner path starts it inside
     * adLoaded instead.
     */
    public final void trackViewSuccess(@NonNull View adView) {
        NasLogger.debug(logTag, createEventLogMessage(String.format("trackViewSuccess[%s]", getCreativeType())));
        if (isActive()) {
            saveStateLog("TRACKED_VIEW");
            startViewObserver(adView);
        }
    }

    /**
     * Pauses the observer before logging UNTRACKED_VIEW; an inactive adapter does neither.
     */
    public final void untrackView() {
        NasLogger.debug(logTag, createEventLogMessage(String.format("untrackView[%s]", getCreativeType())));
        if (isActive()) {
            pauseViewObserver();
            saveStateLog("UNTRACKED_VIEW");
        }
    }

    /**
     * Native path: sets creativeType to NATIVE, logs LOADED without RENDERED, fires a loaded event
     * with no banner size, then hands the NativeNormalApi to the listener; rendering and observing
     * follow through startTrackingView and trackViewSuccess.
     */
    public final void adLoaded(@NonNull NativeNormalApi nativeNormalApi) {
        NasLogger.debug(logTag, createEventLogMessage(String.format("adLoaded[%s]", getCreativeType())));
        if (isActive()) {
            creativeType = CreativeType.NATIVE;
            saveMajorStateLog("LOADED");

            eventReporter.fireLoadedEvent(new EventTrackingParam.Builder()
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setCreativeType(creativeType)
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setLoadType(LoadType.NORMAL)
                    .build());

            getAdapterListener().onAdLoaded(this, nativeNormalApi);
        }
    }
}
