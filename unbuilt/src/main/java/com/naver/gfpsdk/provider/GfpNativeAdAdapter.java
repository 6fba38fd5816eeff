/*
 * Adapts a provider's native ad, which reports back through the NativeNormalApi.Callback methods
 * here, into state logs, tracking events and NativeAdapterListener calls. requestAd stores
 * options, click handler, interest listener and adapter listener, copies the background-observing
 * flag into the base adapter, then starts the request; preRequestAd requires options and listener.
 * onPrepared signals the load, then onStartTrackingView, onTrackViewSuccess (which starts the view
 * observer) and onActiveView drive rendering and viewability. Attach, load, click, impression and
 * mute events all carry CreativeType.NATIVE, and most hooks act only while isActive() holds.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.Preconditions;

import logging.NasLogger;

import model.AdInfo;
import model.AdError;
import model.UserShowInterestListener;
import model.NativeAdOptions;
import model.LoadType;

import core.AutoPlayConfig;
import core.ClickHandler;
import core.EventTrackingParam;
import core.EventReporter;
import core.CreativeType;
import core.NativeAdParams;

public abstract class GfpNativeAdAdapter extends GfpAdAdapter implements NativeNormalApi.Callback {

    public static final String logTag = GfpNativeAdAdapter.class.getSimpleName();

    /**
     * Not null after construction: read from the bundle when present, otherwise a default
     * instance.
     */
    public AutoPlayConfig autoPlayConfig;
    /**
     * Comes from NativeAdParams in requestAd, is returned by getUserShowInterestListener and is
     * cleared by destroy.
     */
    public UserShowInterestListener userShowInterestListener;
    public NativeAdapterListener adapterListener;
    public NativeAdOptions nativeAdOptions;

    public GfpNativeAdAdapter(
            @NonNull Context context,
            @NonNull AdInfo adRequest,
            @NonNull EventReporter eventReporter,
            @NonNull ClickHandler defaultClickHandler,
            @NonNull Bundle extraParameters
    ) {
        super(context, adRequest, eventReporter, defaultClickHandler, extraParameters);
        // A key present with a null value still falls through to the default below.
        if (extraParameters.containsKey("video_auto_play_config")) {
            autoPlayConfig = extraParameters.getParcelable("video_auto_play_config");
        }
        if (autoPlayConfig == null) {
            autoPlayConfig = new AutoPlayConfig();
        }
    }

    /**
     * Lazily installs a do-nothing listener, so callbacks before requestAd or after destroy never
     * hit null.
     */
    @NonNull
    public final NativeAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new NativeAdapterListener() {
                @Override
                public void onLoadError(@NonNull GfpNativeAdAdapter adAdapter, @NonNull AdError error) {
                }

                @Override
                public void onStartError(@NonNull GfpNativeAdAdapter adAdapter, @NonNull AdError error) {
                }

                @Override
                public void onAdLoaded(@NonNull GfpNativeAdAdapter adAdapter, @NonNull NativeNormalApi nativeNormalApi) {
                }

                @Override
                public void onAdClicked(@NonNull GfpNativeAdAdapter adAdapter) {
                }

                @Override
                public void onAdImpression(@NonNull GfpNativeAdAdapter adAdapter) {
                }

                @Override
                public void onAdMuted(@NonNull GfpNativeAdAdapter adAdapter) {
                }
            };
        }
        return adapterListener;
    }

    /**
     * Throws when nativeAdOptions or the listener is still null, the fields requestAd fills.
     */
    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        Preconditions.checkNotNull(nativeAdOptions, "Native ad options is null.");
        Preconditions.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    /**
     * The options are stored first because the next lines read the background-observing flag from
     * them; everything is set before internalRequestAd, and the params' click handler overwrites
     * clickHandler.
     */
    public final void requestAd(@NonNull NativeAdParams options, @NonNull NativeAdapterListener listener) {
        nativeAdOptions = options.getNativeAdOptions();
        clickHandler = options.getClickHandler();
        userShowInterestListener = options.getUserShowInterestListener();
        adapterListener = listener;
        activateObservingOnBackground = nativeAdOptions.isActivateObservingOnBackground();
        internalRequestAd();
    }

    /**
     * A prepared NativeNormalApi is the provider's load signal.
     */
    @Override
    public void onPrepared(@NonNull NativeNormalApi nativeNormalApi) {
        adLoaded(nativeNormalApi);
    }

    /**
     * Logs code, sub-code and message at warn level, then hands the error to adError.
     */
    @Override
    public void onApiError(@NonNull AdError error) {
        NasLogger.warn(logTag, "onTrackViewFailed: code[%d] subCode[%s] message[%s]",
                error.getErrorCode(), error.getErrorSubCode(), error.getErrorMessage());
        adError(error);
    }

    /**
     * Final, so every active-view signal goes through adViewableImpression.
     */
    @Override
    public final void onActiveView() {
        adViewableImpression();
    }

    /**
     * This and the next two callbacks delegate to final helpers of the same purpose, which hold
     * the isActive guard.
     */
    @Override
    public void onStartTrackingView() {
        startTrackingView();
    }

    @Override
    public void onTrackViewSuccess(@NonNull View adView) {
        trackViewSuccess(adView);
    }

    @Override
    public void onUntrackView() {
        untrackView();
    }

    /**
     * LOADED is logged at load time; RENDERED only once view tracking begins.
     */
    public final void startTrackingView() {
        NasLogger.debug(logTag, createEventLogMessage("startTrackingView"));
        if (isActive()) {
            saveMajorStateLog("RENDERED");
        }
    }

    /**
     * Starts the base view observer on the view the provider tracks.
     */
    public final void trackViewSuccess(@NonNull View adView) {
        NasLogger.debug(logTag, createEventLogMessage("trackViewSuccess"));
        if (isActive()) {
            saveStateLog("TRACKED_VIEW");
            startViewObserver(adView);
        }
    }

    /**
     * Pauses the observer before logging UNTRACKED_VIEW; inactive adapters do neither.
     */
    public final void untrackView() {
        NasLogger.debug(logTag, createEventLogMessage("untrackView"));
        if (isActive()) {
            pauseViewObserver();
            saveStateLog("UNTRACKED_VIEW");
        }
    }

    public final void adRequested() {
        NasLogger.debug(logTag, createEventLogMessage("adRequested"));
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    public final void adAttached() {
        NasLogger.debug(logTag, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            eventReporter.fireAttachedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .build());
        }
    }

    /**
     * While active logs LOADED, fires the loaded event, then passes the api to the listener;
     * inactive adapters only debug-log.
     */
    public final void adLoaded(@NonNull NativeNormalApi nativeNormalApi) {
        NasLogger.debug(logTag, createEventLogMessage("adLoaded"));
        if (isActive()) {
            saveMajorStateLog("LOADED");

            eventReporter.fireLoadedEvent(new EventTrackingParam.Builder()
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setCreativeType(CreativeType.NATIVE)
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setLoadType(LoadType.NORMAL)
                    .build());

            getAdapterListener().onAdLoaded(this, nativeNormalApi);
        }
    }

    public final void adClicked() {
        NasLogger.debug(logTag, createEventLogMessage("adClicked"));
        if (isActive()) {
            saveStateLog("CLICKED");
            eventReporter.fireClickedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    /**
     * Overridable; while active fires the viewable impression event and calls onAdImpression.
     */
    public void adViewableImpression() {
        NasLogger.debug(logTag, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.fireViewableImpressionEvent(new EventTrackingParam.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .build());
            getAdapterListener().onAdImpression(this);
        }
    }

    /**
     * Logs and reports the rendered impression without any listener call.
     */
    public final void adRenderedImpression() {
        NasLogger.debug(logTag, createEventLogMessage("adRenderedImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.fireRenderedImpressionEvent(new EventTrackingParam.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .build());
        }
    }

    /**
     * Logs MUTED, fires the muted event and calls onAdMuted, only while active.
     */
    public final void adMuted() {
        NasLogger.debug(logTag, createEventLogMessage("adMuted"));
        if (isActive()) {
            saveStateLog("MUTED");
            eventReporter.fireMutedEvent(new EventTrackingParam.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .build());
            getAdapterListener().onAdMuted(this);
        }
    }

    /**
     * Not gated by isActive and sends an event with no builder fields set.
     */
    public final void lazyRenderMediaFailed() {
        eventReporter.fireLazyRenderMediaFailedEvent(new EventTrackingParam.Builder().build());
    }

    /**
     * 광고 로드 실패를 알립니다.
     */
    @Override
    public void adLoadError(@NonNull AdError error) {
        // Reported even when inactive; a missing adcall_response_time key yields 0.
        eventReporter.fireLoadErrorEvent(new EventTrackingParam.Builder()
                .setTimeMillis(getLoadErrorTimeMillis())
                .setError(error)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onLoadError(this, error);
    }

    /**
     * 광고 재생 시작 실패를 알립니다.
     */
    @Override
    public void adStartError(@NonNull AdError error) {
        // Reported even when inactive, with 0 as response time when the key is absent.
        eventReporter.fireStartErrorEvent(new EventTrackingParam.Builder()
                .setTimeMillis(getStartErrorTimeMillis())
                .setError(error)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onStartError(this, error);
    }

    @Nullable
    @Override
    public UserShowInterestListener getUserShowInterestListener() {
        return userShowInterestListener;
    }

    /**
     * The provider's attach signal maps onto adAttached.
     */
    @Override
    public void onAttached() {
        adAttached();
    }

    /**
     * Drops both listeners after the base teardown; later callbacks reach a fresh no-op adapter
     * listener and getUserShowInterestListener returns null.
     */
    @Override
    public void destroy() {
        super.destroy();
        adapterListener = null;
        userShowInterestListener = null;
    }
}
