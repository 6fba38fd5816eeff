/*
 * Adapts a full-screen ad provider into state logs, tracking events and
 * InterstitialAdapterListener calls, allowing one show per load with an optional expiry. requestAd
 * stores options and listener before internalRequestAd, and preRequestAd requires both. On
 * adLoaded a TaskScheduler built on a main-looper Handler arms expire() after getExpirationDelay()
 * unless that returns -1; showAd, stopAllAction and destroy cancel it. isAdInvalidated folds the
 * expired flag, isActive() and the showAdCalled flag into one check.
 */
package com.naver.gfpsdk.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import util.Preconditions;
import util.TaskScheduler;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.NasLogger;

import model.AdInfo;
import model.AdError;
import model.AdErrorType;
import model.InterstitialAdOptions;
import model.LoadType;

import core.ClickHandler;
import core.EventTrackingParam;
import core.EventReporter;
import core.CreativeType;

public abstract class GfpInterstitialAdAdapter extends GfpAdAdapter {

    /**
     * Sentinel compared by equals with getExpirationDelay(); returning it turns expiry scheduling
     * off.
     */
    public static final Long INVALID_EXPIRE_TIME = -1L;
    public static final String logTag = GfpInterstitialAdAdapter.class.getSimpleName();

    /**
     * Set only by expire() and read by isAdInvalidated.
     */
    public final AtomicBoolean expired = new AtomicBoolean(false);
    /**
     * Set by the first showAd; a later showAd finds it true and fails.
     */
    public AtomicBoolean showAdCalled = new AtomicBoolean(false);

    public final TaskScheduler expirationScheduler = new TaskScheduler(new Handler(Looper.getMainLooper()));

    public InterstitialAdapterListener adapterListener;
    public InterstitialAdOptions interstitialAdOptions;

    public GfpInterstitialAdAdapter(
            @NonNull Context context,
            @NonNull AdInfo adRequest,
            @NonNull EventReporter eventReporter,
            @NonNull ClickHandler clickHandler,
            @NonNull Bundle extraParameters
    ) {
        super(context, adRequest, eventReporter, clickHandler, extraParameters);
    }

    public abstract boolean isLoaded();

    /**
     * Boxed Long, so adLoaded compares it with equals rather than ==; -1 means no expiry.
     */
    public abstract Long getExpirationDelay();

    /**
     * Lazily installs a do-nothing listener so callbacks before requestAd or after destroy never
     * hit null.
     */
    public final InterstitialAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new InterstitialAdapterListener() {
                @Override
                public void onAdFailedToLoad(@NonNull GfpInterstitialAdAdapter ad, @NonNull AdError error) {
                }

                @Override
                public void onAdLoaded(@NonNull GfpInterstitialAdAdapter ad) {
                }

                @Override
                public void onAdStarted(@NonNull GfpInterstitialAdAdapter ad) {
                }

                @Override
                public void onAdFailedToShow(@NonNull GfpInterstitialAdAdapter ad, @NonNull AdError error) {
                }

                @Override
                public void onAdClosed(@NonNull GfpInterstitialAdAdapter ad) {
                }

                @Override
                public void onAdClicked(@NonNull GfpInterstitialAdAdapter ad) {
                }
            };
        }

        return adapterListener;
    }

    /**
     * Throws when options or listener is still null, the fields requestAd fills.
     */
    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        Preconditions.checkNotNull(interstitialAdOptions, "Interstitial ad options is null.");
        Preconditions.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    public final void requestAd(
            @NonNull InterstitialAdOptions options,
            @NonNull InterstitialAdapterListener listener
    ) {
        interstitialAdOptions = options;
        this.adapterListener = listener;
        internalRequestAd();
    }

    public final void adRequested() {
        NasLogger.debug(logTag, createEventLogMessage("adRequested"));
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    /**
     * Logs LOADED, fires the loaded event, notifies the listener, and only then arms expiry.
     * Example: a delay of -1 schedules nothing, so expired stays false; any other value, say 3600,
     * runs expire after that delay as TaskScheduler counts it unless showAd, stopAllAction or
     * destroy cancels first.
     */
    public final void adLoaded() {
        NasLogger.debug(logTag, createEventLogMessage("adLoaded"));
        if (isActive()) {
            saveMajorStateLog("LOADED");
            eventReporter.fireLoadedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setLoadType(LoadType.NORMAL)
                    .build());

            getAdapterListener().onAdLoaded(this);

            if (!getExpirationDelay().equals(INVALID_EXPIRE_TIME)) {
                expirationScheduler.schedule(getExpirationDelay(), this::expire);
            }
        }
    }

    /**
     * Always reports and forwards, even when inactive; a missing adcall_response_time key gives 0.
     */
    @Override
    public void adLoadError(@NonNull AdError error) {
        eventReporter.fireLoadErrorEvent(new EventTrackingParam.Builder()
                .setTimeMillis(getLoadErrorTimeMillis())
                .setError(error)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());

        getAdapterListener().onAdFailedToLoad(this, error);
    }

    /**
     * @param activity 광고를 보여줄 activity
     * @return true is ad was shown.
     */
    public boolean showAd(@NonNull Activity activity) {
        // Runs before the repeat check, so a rejected repeat call still logs and reports an attach
        // while active.
        adAttached();

        // Second and later calls raise INTERSTITIAL_RENDERING_ERROR through adError and return
        // false without touching the timer.
        if (showAdCalled.get()) {
            adError(AdError.create(AdErrorType.INTERSTITIAL_RENDERING_ERROR, "GFP_FAILED_TO_RENDER_INTERSTITIAL_AD",
                    String.format("%s has already been tried or shown.", getClass().getSimpleName())));
            return false;
        }

        // First call: the pending expiry is cancelled so an ad being shown is not marked expired
        // afterwards, then the flag is set and true returned.
        expirationScheduler.cancel();
        showAdCalled.set(true);
        return true;
    }

    /**
     * Treats display start as the rendered impression: logs it, fires the event and calls
     * onAdStarted.
     */
    public final void adStarted() {
        NasLogger.debug(logTag, createEventLogMessage("adStarted"));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.fireRenderedImpressionEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
            getAdapterListener().onAdStarted(this);
        }
    }

    public final void adAttached() {
        NasLogger.debug(logTag, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            saveMajorStateLog("RENDERED");
            eventReporter.fireAttachedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
        }
    }

    /**
     * Fires the viewable impression event only; no listener method is called.
     */
    public final void adViewableImpression() {
        NasLogger.debug(logTag, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.fireViewableImpressionEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
        }
    }

    @Override
    public void adStartError(@NonNull AdError error) {
        eventReporter.fireStartErrorEvent(new EventTrackingParam.Builder()
                .setTimeMillis(getStartErrorTimeMillis())
                .setError(error)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onAdFailedToShow(this, error);
    }

    /**
     * Logs CLOSED and calls onAdClosed; no tracking event is fired.
     */
    public final void adClosed() {
        NasLogger.debug(logTag, createEventLogMessage("adClosed"));
        if (isActive()) {
            saveStateLog("CLOSED");
            getAdapterListener().onAdClosed(this);
        }
    }

    public final void adClicked() {
        NasLogger.debug(logTag, createEventLogMessage("adClicked"));
        if (isActive()) {
            saveStateLog("CLICKED");
            eventReporter.fireClickedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    /**
     * Besides the base stop, drops any pending expiry so expire cannot fire afterwards.
     */
    @Override
    public void stopAllAction() {
        super.stopAllAction();
        expirationScheduler.cancel();
    }

    /**
     * Cancels expiry and drops the listener, so later callbacks reach a fresh no-op listener.
     */
    @Override
    public void destroy() {
        super.destroy();
        expirationScheduler.cancel();
        adapterListener = null;
    }

    /**
     * Parsed from the base ad field's creative type on every call, not stored.
     */
    public CreativeType getCreativeType() {
        return CreativeType.parse(ad.getCreativeType());
    }

    /**
     * True once expired, inactive or shown. Example: loaded, active, unexpired and never shown
     * gives false; after one showAd it gives true.
     */
    public boolean isAdInvalidated() {
        return expired.get() || !isActive() || showAdCalled.get();
    }

    /**
     * Logs the delay from getExpirationDelay and sets the flag; it neither notifies the listener
     * nor cancels anything.
     */
    private void expire() {
        NasLogger.warn(logTag, String.format(Locale.US, "%s expired since it was not shown within %d seconds of it being loaded.",
                getClass().getSimpleName(), getExpirationDelay()));

        expired.set(true);
    }
}
