/*
 * Connects a native simple ad network's callbacks to the SDK's event reporting and to a
 * NativeSimpleAdapterListener. requestAd stores the request's options, click handler, interest
 * listener and adapter listener, then starts the request through the base class. Each
 * NativeSimpleApi.Callback method forwards to an ad* method. While the adapter is active, that
 * method saves a state log and reports an event, most of them carrying the shared resolveResult;
 * load, click, mute and viewable impression also notify the listener. destroy drops the listener,
 * the interest listener and resolveResult, after which getAdapterListener returns a no-op
 * listener.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import util.Preconditions;

import common.NasLogger;

import ads.AdError;
import ads.AdRequestOptions;
import ads.DeliveryType;
import ads.NativeSimpleAdOptions;
import ads.UserShowInterestListener;

import model.AdEvent;
import model.AdLoadParams;
import model.AdSlot;
import model.CreativeType;
import model.NativeSimpleRequest;

/**
 * A base class of Native Simple Adapter.
 */
public abstract class GfpNativeSimpleAdAdapter extends GfpAdAdapter implements NativeSimpleApi.Callback {

    public static final String LOG_TAG = "GfpNativeSimpleAdAdapter";

    /**
     * Never assigned in this class; it is attached to the load, start-error, click, attach and
     * impression events and cleared by destroy.
     */
    public NativeAdResolveResult resolveResult;
    public NativeSimpleAdOptions nativeSimpleAdOptions;
    public UserShowInterestListener userShowInterestListener;
    public NativeSimpleAdapterListener adapterListener;

    public GfpNativeSimpleAdAdapter(Context context, AdRequestOptions adRequestOptions, AdLoadParams adLoadParams,
                                    AdSlot adSlot, Bundle extraObject) {
        super(context, adRequestOptions, adLoadParams, adSlot, extraObject);
    }

    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        // These checks depend on requestAd having assigned both fields; the base class checks run
        // before them.
        Preconditions.checkNotNull(nativeSimpleAdOptions, "Native simple ad options is null.");
        Preconditions.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    /**
     * Every field is assigned before internalRequestAd runs, so the request sees this call's
     * options and listener. A null options object throws NullPointerException when its
     * background-observing flag is read, before anything is requested.
     */
    public final void requestAd(NativeSimpleRequest nativeSimpleRequest, NativeSimpleAdapterListener listener) {
        nativeSimpleAdOptions = nativeSimpleRequest.getNativeSimpleAdOptions();
        clickHandler = nativeSimpleRequest.getClickHandler();
        userShowInterestListener = nativeSimpleRequest.getUserShowInterestListener();
        adapterListener = listener;
        activateObservingOnBackground = nativeSimpleAdOptions.isActivateObservingOnBackground();

        internalRequestAd();
    }

    @Override
    public void adLoadError(AdError adError) {
        // Error reports are not gated on isActive, unlike the success events; the ad call response
        // time is read from extraParameters under adcall_response_time.
        eventReporter.reportLoadError(new AdEvent.Builder()
                .setTimeMillis(getLoadErrorTimeMillis())
                .setResolveResult(resolveResult)
                .setError(adError)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        // Goes through getAdapterListener, so after destroy the error reaches the no-op listener
        // instead of throwing.
        getAdapterListener().onLoadError(this, adError);
    }

    @Override
    public void adStartError(AdError adError) {
        eventReporter.reportStartError(new AdEvent.Builder()
                .setTimeMillis(getStartErrorTimeMillis())
                .setResolveResult(resolveResult)
                .setError(adError)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onStartError(this, adError);
    }

    public final void adRequested() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRequested"));
        // Only a state log is saved here; no event is reported and the listener is not told.
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    public final void adLoaded(NativeSimpleApi api) {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adLoaded"));
        if (isActive()) {
            saveMajorStateLog("LOADED");
            // The ack impression is reported with NORMAL delivery and the native creative type
            // before the listener receives the api.
            eventReporter.reportAckImpression(new AdEvent.Builder()
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setCreativeType(CreativeType.NATIVE)
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setDeliveryType(DeliveryType.NORMAL)
                    .setResolveResult(resolveResult)
                    .build());
            getAdapterListener().onAdLoaded(this, api);
        }
    }

    public final void adClicked() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adClicked"));
        if (isActive()) {
            saveStateLog("CLICKED");
            eventReporter.reportClicked(new AdEvent.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .setResolveResult(resolveResult)
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    public final void adMuted() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adMuted"));
        if (isActive()) {
            saveStateLog("MUTED");
            // Unlike the other events, the mute event carries no resolveResult.
            eventReporter.reportMuted(new AdEvent.Builder().setCreativeType(CreativeType.NATIVE).build());
            getAdapterListener().onAdMuted(this);
        }
    }

    public final void lazyRenderMediaFailed() {
        // Not gated on isActive, not logged and not passed to the listener.
        eventReporter.reportLazyRenderMediaFailed(new AdEvent.Builder().build());
    }

    @Override
    public void onApiError(AdError error) {
        // Logs the code, sub-code and message, then hands the error to the base class adError.
        NasLogger.warning(LOG_TAG, "onTrackViewFailed: code[%d] subCode[%s] message[%s]", error.getCode(),
                error.getSubCode(), error.getMessage());
        adError(error);
    }

    @Override
    public void onUntrackView() {
        untrackView();
    }

    @Override
    public void onStartTrackingView() {
        startTrackingView();
    }

    @Override
    public void onTrackViewSuccess(View view) {
        trackViewSuccess(view);
    }

    /**
     * The 1px signal maps to the rendered impression, which is reported but never forwarded to the
     * listener; only onActiveView leads to onAdImpression.
     */
    @Override
    public final void onImpress1px() {
        adRenderedImpression();
    }

    @Override
    public final void onActiveView() {
        adViewableImpression();
    }

    @Override
    public void onAttached() {
        adAttached();
    }

    @Override
    public void onPrepared(NativeSimpleApi api) {
        // onPrepared is the load path: it reports the ack impression and delivers the api to the
        // listener.
        adLoaded(api);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Nulled after the base teardown; a later callback reaches getAdapterListener, which then
        // installs a no-op listener.
        adapterListener = null;
        userShowInterestListener = null;
        resolveResult = null;
    }

    public void startTrackingView() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("startTrackingView"));
        if (isActive()) {
            // RENDERED is saved as a major state, whereas tracking and untracking save ordinary
            // state logs.
            saveMajorStateLog("RENDERED");
        }
    }

    public void trackViewSuccess(View view) {
        NasLogger.debug(LOG_TAG, createEventLogMessage("trackViewSuccess"));
        if (isActive()) {
            saveStateLog("TRACKED_VIEW");
            // Observation starts on the view that was tracked; untrackView pauses it rather than
            // starting over.
            startViewObserver(view);
        }
    }

    public void untrackView() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("untrackView"));
        if (isActive()) {
            // The observer is paused before the state log is written.
            pauseViewObserver();
            saveStateLog("UNTRACKED_VIEW");
        }
    }

    public void adAttached() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            eventReporter.reportAttached(new AdEvent.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .setResolveResult(resolveResult)
                    .build());
        }
    }

    public void adRenderedImpression() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRenderedImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.reportRenderedImpression(new AdEvent.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .setResolveResult(resolveResult)
                    .build());
        }
    }

    public void adViewableImpression() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.reportViewableImpression(new AdEvent.Builder()
                    .setCreativeType(CreativeType.NATIVE)
                    .setResolveResult(resolveResult)
                    .build());
            getAdapterListener().onAdImpression(this);
        }
    }

    /**
     * Lazily replaces a null listener with one whose methods do nothing, so events arriving before
     * requestAd or after destroy are dropped quietly; the replacement stays in adapterListener.
     */
    public NativeSimpleAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new NativeSimpleAdapterListener() {
                @Override
                public void onLoadError(GfpNativeSimpleAdAdapter adapter, AdError error) {
                }

                @Override
                public void onStartError(GfpNativeSimpleAdAdapter adapter, AdError error) {
                }

                @Override
                public void onAdLoaded(GfpNativeSimpleAdAdapter adapter, NativeSimpleApi api) {
                }

                @Override
                public void onAdClicked(GfpNativeSimpleAdAdapter adapter) {
                }

                @Override
                public void onAdMuted(GfpNativeSimpleAdAdapter adapter) {
                }

                @Override
                public void onAdImpression(GfpNativeSimpleAdAdapter adapter) {
                }
            };
        }
        return adapterListener;
    }

    @Override
    public UserShowInterestListener getUserShowInterestListener() {
        return userShowInterestListener;
    }
}
