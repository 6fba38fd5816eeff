/*
 * Drives a rewarded ad's lifecycle on top of the base adapter: load, optional expiry, a single
 * show and the events that follow. adLoaded reports the ack impression and notifies the listener.
 * Unless the subclass's delay is -1, it then arms expirationTimer to set expired. showAd lets one
 * call succeed and cancels the timer, and expired, showAdCalled and isActive together decide
 * isAdInvalidated. Success events are gated on isActive and reach a RewardedAdapterListener
 * through getAdapterListener, which falls back to a no-op listener; stopAllAction and destroy both
 * cancel the timer.
 */
package com.naver.gfpsdk.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import util.DelayedTaskScheduler;
import util.Preconditions;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import common.NasLogger;

import ads.AdError;
import ads.AdErrorCode;
import ads.AdRequestOptions;
import ads.DeliveryType;
import ads.RewardItem;
import ads.RewardedAdOptions;

import model.AdEvent;
import model.AdLoadParams;
import model.AdSlot;
import model.CreativeType;
import model.RewardedAdRequest;

/**
 * A base class of Rewarded Ad Adapter.
 */
public abstract class GfpRewardedAdAdapter extends GfpAdAdapter {

    public static final String LOG_TAG = "GfpRewardedAdAdapter";

    /**
     * Sentinel delay meaning no expiry; INVALID_ELAPSED_TIME shares the same -1 value.
     */
    public static final Long INVALID_EXPIRE_TIME = -1L;
    public static final Long INVALID_ELAPSED_TIME = INVALID_EXPIRE_TIME;

    public RewardedAdOptions rewardedAdOptions;
    public RewardedAdapterListener adapterListener;
    /**
     * Set by expireAd when the timer fires or by adExpired; never reset in this class.
     */
    public final AtomicBoolean expired = new AtomicBoolean(false);
    /**
     * Built on a Handler for the main looper; showAd, stopAllAction and destroy cancel it so a
     * pending expiry does not fire after the ad is shown or torn down.
     */
    public final DelayedTaskScheduler expirationTimer = new DelayedTaskScheduler(new Handler(Looper.getMainLooper()));
    /**
     * Records that showAd has succeeded once, so any later showAd returns false.
     */
    public AtomicBoolean showAdCalled = new AtomicBoolean(false);

    public GfpRewardedAdAdapter(Context context, AdRequestOptions adRequestOptions, AdLoadParams loadParams, AdSlot adSlot, Bundle extras) {
        super(context, adRequestOptions, loadParams, adSlot, extras);
    }

    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();
        Preconditions.checkNotNull(rewardedAdOptions, "Rewarded ad options is null.");
        Preconditions.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    public abstract boolean isLoaded();

    /**
     * adAttached runs on every call, even a rejected one. Example: the first call cancels the
     * timer, sets showAdCalled and returns true; a second call reports REWARDED_RENDERING_ERROR
     * through adError and returns false.
     */
    public boolean showAd(Activity activity) {
        adAttached();
        if (showAdCalled.get()) {
            adError(AdError.create(AdErrorCode.REWARDED_RENDERING_ERROR, "GFP_FAILED_TO_RENDER_REWARDED_AD",
                    String.format("%s has already been tried or shown.", getClass().getSimpleName())));
            return false;
        }
        expirationTimer.cancel();
        showAdCalled.set(true);
        return true;
    }

    /**
     * Delay applied after loading before the ad expires, or INVALID_EXPIRE_TIME to schedule no
     * expiry.
     */
    public abstract Long getExpirationDelay();

    public final void requestAd(RewardedAdRequest rewardedAdRequest, RewardedAdapterListener adapterListener) {
        throw null;
    }

    public final void adRequested() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRequested"));
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    public final void adLoaded() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adLoaded"));
        if (isActive()) {
            saveMajorStateLog("LOADED");
            // Reported with the creative type parsed from the ad and without a resolveResult.
            eventReporter.reportAckImpression(new AdEvent.Builder()
                    .setTimeMillis(getAckImpressionTimeMillis())
                    .setCreativeType(getCreativeType())
                    .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                    .setDeliveryType(DeliveryType.NORMAL)
                    .build());
            // The listener hears of the load before the expiry timer is armed.
            getAdapterListener().onAdLoaded(this);

            // Compares primitive values, because != on two Long objects compares references.
            // Example: a delay of -1 skips scheduling; a delay of 30 schedules expireAd after a
            // delay of 30.
            if (getExpirationDelay().longValue() != INVALID_EXPIRE_TIME.longValue()) {
                expirationTimer.schedule(getExpirationDelay(), this::expireAd);
            }
        }
    }

    @Override
    public void adLoadError(AdError adError) {
        // Not gated on isActive; load errors go to onAdFailedToLoad.
        eventReporter.reportLoadError(new AdEvent.Builder()
                .setTimeMillis(getLoadErrorTimeMillis())
                .setError(adError)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        getAdapterListener().onAdFailedToLoad(this, adError);
    }

    @Override
    public void adStartError(AdError adError) {
        eventReporter.reportStartError(new AdEvent.Builder()
                .setTimeMillis(getStartErrorTimeMillis())
                .setError(adError)
                .setAdCallResponseTime(extraParameters.getLong("adcall_response_time"))
                .build());
        // Start errors are routed to onAdFailedToShow.
        getAdapterListener().onAdFailedToShow(this, adError);
    }

    public final void adStarted() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adStarted"));
        if (isActive()) {
            // Starting the ad counts as the rendered impression.
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.reportRenderedImpression(new AdEvent.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
            getAdapterListener().onAdStarted(this);
        }
    }

    /**
     * Marks the ad expired without logging, unlike expireAd, and leaves the timer running.
     */
    public void adExpired() {
        expired.set(true);
    }

    private void expireAd() {
        // Locale.US keeps the number formatting the same on every device locale.
        NasLogger.warning(LOG_TAG, String.format(
                Locale.US,
                "%s expired since it was not shown within %d seconds of it being loaded.",
                getClass().getSimpleName(), getExpirationDelay()));
        expired.set(true);
    }

    public boolean isAdInvalidated() {
        // True if any one holds: the ad timed out, the adapter is no longer active, or showAd
        // already succeeded. Example: an active loaded ad whose timer has not fired and that was
        // never shown gives false.
        return expired.get() || !isActive() || showAdCalled.get();
    }

    public final void adAttached() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            // Attaching saves both an ordinary ATTACHED log and the major RENDERED state.
            saveMajorStateLog("RENDERED");
            eventReporter.reportAttached(new AdEvent.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
        }
    }

    public final void adViewableImpression() {
        // Reports the viewable impression only; the listener gets no callback for it.
        NasLogger.debug(LOG_TAG, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.reportViewableImpression(new AdEvent.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
        }
    }

    public final void adCompleted(RewardItem rewardItem) {
        // rewardItem is dereferenced for this log before the isActive check, so a null item throws
        // even on an inactive adapter.
        NasLogger.debug(LOG_TAG, createEventLogMessage(
                String.format(Locale.getDefault(),
                        "adCompleted: type[%s], amount[%d]",
                        rewardItem.getType(),
                        rewardItem.getAmount())));
        if (isActive()) {
            saveStateLog("COMPLETED");
            eventReporter.reportCompleted(new AdEvent.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
            getAdapterListener().onAdCompleted(this, rewardItem);
        }
    }

    /**
     * renderedTimeSubtract is passed unchanged as the rendered time of the close event.
     */
    public final void adClosed(Long renderedTimeSubtract) {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adClosed"));
        if (isActive()) {
            saveStateLog("CLOSED");
            eventReporter.reportClosed(new AdEvent.Builder()
                    .setCreativeType(getCreativeType())
                    .setRenderedTime(renderedTimeSubtract)
                    .build());
            getAdapterListener().onAdClosed(this);
        }
    }

    public final void adClicked() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adClicked"));
        if (isActive()) {
            saveStateLog("CLICKED");
            eventReporter.reportClicked(new AdEvent.Builder()
                    .setCreativeType(getCreativeType())
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    @Override
    public void stopAllAction() {
        super.stopAllAction();
        expirationTimer.cancel();
    }

    /**
     * Lazily installs a listener that ignores every event when none is set, so callbacks arriving
     * after destroy do not throw.
     */
    public final RewardedAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new RewardedAdapterListener() {
                @Override
                public void onAdFailedToLoad(GfpRewardedAdAdapter adapter, AdError error) {
                }

                @Override
                public void onAdFailedToShow(GfpRewardedAdAdapter adapter, AdError error) {
                }

                @Override
                public void onAdLoaded(GfpRewardedAdAdapter adapter) {
                }

                @Override
                public void onAdClicked(GfpRewardedAdAdapter adapter) {
                }

                @Override
                public void onAdCompleted(GfpRewardedAdAdapter adapter, RewardItem rewardItem) {
                }

                @Override
                public void onAdStarted(GfpRewardedAdAdapter adapter) {
                }

                @Override
                public void onAdClosed(GfpRewardedAdAdapter adapter) {
                }
            };
        }
        return adapterListener;
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then the timer is cancelled and the listener dropped;
        // rewardedAdOptions and showAdCalled keep their values.
        super.destroy();
        expirationTimer.cancel();
        adapterListener = null;
    }

    public CreativeType getCreativeType() {
        // Parses the creative type string of the base class field ad on every call.
        return CreativeType.parse(ad.getCreativeType());
    }
}
