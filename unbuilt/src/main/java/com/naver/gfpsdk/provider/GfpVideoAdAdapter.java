/*
 * Turns a video ad provider's lifecycle callbacks into state logs, reported events tagged VIDEO,
 * and listener notifications. Each lifecycle method logs at debug level, then acts only while
 * isActive() is true: it saves a state log entry, sometimes reports an AdEvent, and sometimes
 * forwards to the listener. Load and start errors skip that check and always report and notify.
 * All listener calls go through getAdapterListener, which substitutes a no-op listener when the
 * field is null, so callbacks arriving after destroy are discarded instead of throwing. Concrete
 * subclasses supply the playback quality info and the player controller.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Bundle;

import util.Preconditions;

import common.NasLogger;

import ads.AdError;
import ads.AdRequestOptions;
import ads.DeliveryType;
import ads.VideoQoeInfo;

import model.AdEvent;
import model.AdLoadParams;
import model.AdSlot;
import model.CreativeType;
import model.VideoAdMutableParam;

/**
 * A base class of Video Ad Adapter.
 */
public abstract class GfpVideoAdAdapter extends GfpAdAdapter {

    public static final String LOG_TAG = "GfpVideoAdAdapter";

    /**
     * Checked for null by preRequestAd before loading.
     */
    public VideoAdMutableParam videoAdMutableParam;
    /**
     * Read through getAdapterListener, which replaces a null value with a no-op listener and keeps
     * it.
     */
    public VideoAdapterListener adapterListener;

    public GfpVideoAdAdapter(Context context, AdRequestOptions adRequestOptions, AdLoadParams loadParams, AdSlot adSlot, Bundle extras) {
        super(context, adRequestOptions, loadParams, adSlot, extras);
    }

    @Override
    public void preRequestAd() throws Exception {
        // The base checks run before the mutable param check, so a base failure is the one thrown
        // first.
        super.preRequestAd();
        Preconditions.checkNotNull(videoAdMutableParam, "Video ad mutable param is null.");
        throw null;
    }

    public final void requestAd(VideoAdMutableParam videoAdMutableParam, VideoAdapterListener adapterListener) {
        throw null;
    }

    /**
     * Abstract, so each concrete provider adapter supplies its own quality info and player
     * controller.
     */
    public abstract VideoQoeInfo getQoeInfo();

    public abstract AdVideoPlayerController getPlayerController();

    public final void adRequested() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRequested"));
        // Only a state log entry is saved here; no event is reported for the provider request.
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    /**
     * Ack impression reported as VIDEO with NORMAL delivery, then passed to the listener.
     */
    public final void adLoaded() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adLoaded"));
        if (isActive()) {
            saveMajorStateLog("LOADED");
            // The response time comes from extraParameters under "adcall_response_time"; if that
            // key is absent, Bundle.getLong yields 0, so the event carries 0.
            eventReporter.reportAckImpression(new AdEvent.Builder()
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setCreativeType(CreativeType.VIDEO)
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setDeliveryType(DeliveryType.NORMAL).build());
            // The listener is told only after the ack impression has been reported, so its
            // handlers see a load that is already recorded.
            getAdapterListener().onAdLoaded(this);
        }
    }

    /**
     * Reported and passed to the listener even when isActive() is false.
     */
    @Override
    public void adLoadError(AdError adError) {
        eventReporter.reportLoadError(new AdEvent.Builder()
                .setTimeMillis(getLoadErrorTimeMillis())
                .setError(adError)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        // Going through getAdapterListener means an error after destroy reaches the no-op listener
        // rather than a null field.
        getAdapterListener().onLoadError(this, adError);
    }

    /**
     * Asking to start playback records the major RENDERED state. The rendered impression itself
     * waits for adStarted.
     */
    public final void adRequestedToStart() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRequestedToStart"));
        // Only the major RENDERED state is saved; no event is reported and the listener is not
        // notified.
        if (isActive()) {
            saveMajorStateLog("RENDERED");
        }
    }

    public final void adStarted() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adStarted"));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            // The rendered impression is reported before onAdStarted fires, so the event is
            // recorded even if a listener handler throws.
            eventReporter.reportRenderedImpression(new AdEvent.Builder()
                    .setCreativeType(CreativeType.VIDEO)
                    .build());
            getAdapterListener().onAdStarted(this);
        }
    }

    /**
     * Skip, pause, resume and completion are only logged and passed to the listener; no event is
     * reported for them.
     */
    public final void adSkipped() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adSkipped"));
        if (isActive()) {
            saveStateLog("SKIPPED");
            getAdapterListener().onAdSkipped(this);
        }
    }

    /**
     * Like load errors, this runs regardless of isActive().
     */
    @Override
    public void adStartError(AdError adError) {
        eventReporter.reportStartError(new AdEvent.Builder()
                .setTimeMillis(getStartErrorTimeMillis())
                .setError(adError)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onStartError(this, adError);
    }

    public final void adAttached() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            // Attachment is reported as an event, but the listener is not notified.
            eventReporter.reportAttached(new AdEvent.Builder()
                    .setCreativeType(CreativeType.VIDEO)
                    .build());
        }
    }

    /**
     * The viewable impression is reported, but the listener is not notified.
     */
    public final void adViewableImpression() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.reportViewableImpression(new AdEvent.Builder()
                    .setCreativeType(CreativeType.VIDEO)
                    .build());
        }
    }

    public final void adPaused() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adPaused"));
        // Pause and resume leave state log entries that record the playback toggles in order.
        if (isActive()) {
            saveStateLog("PAUSED");
            getAdapterListener().onAdPaused(this);
        }
    }

    public final void adResumed() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adResumed"));
        if (isActive()) {
            saveStateLog("RESUMED");
            getAdapterListener().onAdResumed(this);
        }
    }

    public final void adClicked() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adClicked"));
        if (isActive()) {
            // Unlike skip, pause, resume and completion, a click is both reported as an event and
            // forwarded to the listener.
            saveStateLog("CLICKED");
            eventReporter.reportClicked(new AdEvent.Builder()
                    .setCreativeType(CreativeType.VIDEO)
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    public final void adCompleted() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adCompleted"));
        if (isActive()) {
            // COMPLETED is recorded only as a state log entry before the listener is notified.
            saveStateLog("COMPLETED");
            getAdapterListener().onAdCompleted(this);
        }
    }

    /**
     * Never returns null. Before a listener is set or after destroy, a no-op listener is installed
     * and kept.
     */
    public final VideoAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            // The no-op instance is stored in the field, so repeated calls return the same object
            // until a real listener is assigned.
            adapterListener = new VideoAdapterListener() {
                @Override
                public void onLoadError(GfpVideoAdAdapter adapter, AdError error) {
                }

                @Override
                public void onStartError(GfpVideoAdAdapter adapter, AdError error) {
                }

                @Override
                public void onAdLoaded(GfpVideoAdAdapter adapter) {
                }

                @Override
                public void onAdStarted(GfpVideoAdAdapter adapter) {
                }

                @Override
                public void onAdSkipped(GfpVideoAdAdapter adapter) {
                }

                @Override
                public void onAdPaused(GfpVideoAdAdapter adapter) {
                }

                @Override
                public void onAdResumed(GfpVideoAdAdapter adapter) {
                }

                @Override
                public void onAdCompleted(GfpVideoAdAdapter adapter) {
                }

                @Override
                public void onAdClicked(GfpVideoAdAdapter adapter) {
                }
            };
        }
        return adapterListener;
    }

    /**
     * The super teardown runs first, then the listener is dropped so later callbacks hit the no-op
     * listener.
     */
    @Override
    public void destroy() {
        super.destroy();
        adapterListener = null;
    }
}
