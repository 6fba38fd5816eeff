/*
 * Banner form of the base adapter: requestAd copies the listener, options, click handler and
 * interest listener from a BannerRequest and starts the base request flow, after which the
 * provider subclass calls adLoaded, adClicked and the other ad methods to report what happened.
 * Those methods do their work only while the adapter is active, logging a state entry, reporting a
 * BANNER event with the current ad size and forwarding to the listener. Visibility hooks from the
 * base observer are mapped to attached, rendered-impression and viewable-impression reports.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.Preconditions;

import java.util.Map;

import common.NasLogger;

import ads.AdError;
import ads.AdErrorType;
import ads.AdParam;
import ads.AdSize;
import ads.BannerAdOptions;
import ads.HostParam;
import ads.LayoutType;
import ads.UserShowInterestListener;
import ads.AdResponseType;

import model.AdEvent;
import model.Ad;
import model.AdType;
import model.BannerRequest;
import model.EventReporter;

public abstract class GfpBannerAdAdapter extends GfpAdAdapter {
    public static final String LOG_TAG = GfpBannerAdAdapter.class.getSimpleName();

    /**
     * Set by requestAd and cleared by destroy; callers read it through getAdapterListener, which
     * never returns null.
     */
    @Nullable
    public BannerAdapterListener adapterListener;
    @Nullable
    public UserShowInterestListener userShowInterestListener;
    /**
     * Copied from the banner options in requestAd and left null when the request carries no
     * options.
     */
    @NonNull
    public LayoutType layoutType;
    @Nullable
    public HostParam hostParam;
    @Nullable
    public BannerAdOptions bannerAdOptions;

    public GfpBannerAdAdapter(@NonNull Context context, @NonNull AdParam adParam, @NonNull Ad ad, @NonNull EventReporter eventReporter, @NonNull Bundle extraParams) {
        super(context, adParam, ad, eventReporter, extraParams);
    }

    /**
     * Subclass returns the provider's view; adLoaded treats null as a no-fill error.
     */
    public abstract View getAdView();

    @NonNull
    public abstract AdSize getAdSize();

    /**
     * Return true when the provider reports its own rendered impression, which stops onImpress1px
     * from reporting a second one.
     */
    public boolean hasImpressionCallback() {
        return false;
    }

    @Override
    public void preRequestAd() throws Exception {
        super.preRequestAd();

        Preconditions.checkNotNull(bannerAdOptions, "Banner ad options is null.");
        Preconditions.checkNotNull(adapterListener, "Adapter listener is null.");
    }

    /**
     * The banner entry point, since preRequestAd checks the fields set here before any provider
     * request starts.
     */
    public final void requestAd(@NonNull BannerRequest request, @NonNull BannerAdapterListener listener) {
        adapterListener = listener;
        bannerAdOptions = request.getBannerAdOptions();
        clickHandler = request.getClickHandler();
        userShowInterestListener = request.getUserShowInterestListener();
        // Without options preRequestAd reports the load parameter error.
        if (bannerAdOptions != null) {
            layoutType = bannerAdOptions.getLayoutType();
            hostParam = bannerAdOptions.getHostParam();
            activateObservingOnBackground = bannerAdOptions.isActivateObservingOnBackground();
        }
        internalRequestAd();
    }

    /**
     * Moves through LOADED and RENDERED in one step, so for a banner loading and rendering share a
     * moment, then starts visibility tracking before reporting; the elapsed time is REQUESTED to
     * LOADED, e.g. 1000 to 1350 gives 350. A null view instead reports no-fill while still
     * REQUESTED, which becomes a load error.
     */
    public final void adLoaded() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adLoaded"));
        if (isActive()) {
            if (getAdView() == null) {
                adError(AdError.create(AdErrorType.LOAD_NO_FILL_ERROR, "GFP_NO_FILL", "Banner ad view is null."));
                return;
            }
            // Saving LOADED cancels the load timeout.
            saveMajorStateLog("LOADED");
            saveMajorStateLog("RENDERED");

            startViewObserver(getAdView());

            eventReporter.reportLoaded(new AdEvent.Builder()
                    .setAdType(AdType.BANNER)
                    .setAdSize(getAdSize())
                    .setElapsedMillis(getAckImpressionTimeMillis())
                    .setAdcallResponseTime(extraParameters.getLong(ADCALL_RES_TIME))
                    .setResponseType(AdResponseType.NORMAL)
                    .build());

            // The listener is called last, after tracking has started and the loaded event has
            // been reported.
            getAdapterListener().onAdLoaded(this, getAdView(), getAdSize());
        }
    }

    public final void adAttached() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adAttached"));
        if (isActive()) {
            saveStateLog("ATTACHED");
            eventReporter.reportAttached(new AdEvent.Builder()
                    .setAdType(AdType.BANNER)
                    .setAdSize(getAdSize())
                    .build());
        }
    }

    /**
     * Only logs that the provider was asked; the major state stays REQUESTED.
     */
    public final void adRequested() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRequested"));
        if (isActive()) {
            saveStateLog("REQUESTED_TO_PROVIDER");
        }
    }

    public final void adSizeChanged() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adSizeChanged") + getAdSize());
        if (isActive()) {
            getAdapterListener().onAdSizeChanged(this, getAdSize());
        }
    }

    /**
     * Returns whether the impression was reported, which is false once the adapter is inactive.
     */
    public boolean adRenderedImpression() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adRenderedImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_RENDERED_IMPRESSION");
            eventReporter.reportRenderedImpression(new AdEvent.Builder()
                    .setAdType(AdType.BANNER)
                    .setAdSize(getAdSize())
                    .build());
            return true;
        }
        return false;
    }

    /**
     * Unlike the rendered impression, this one also notifies the listener through onAdImpression.
     */
    public boolean adViewableImpression() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adViewableImpression"));
        if (isActive()) {
            saveStateLog("OCCURRED_VIEWABLE_IMPRESSION");
            eventReporter.reportViewableImpression(new AdEvent.Builder()
                    .setAdType(AdType.BANNER)
                    .setAdSize(getAdSize())
                    .build());
            getAdapterListener().onAdImpression(this);
            return true;
        }
        return false;
    }

    public void adMuted() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adMuted"));
        if (isActive()) {
            saveStateLog("MUTED");
            eventReporter.reportMuted(new AdEvent.Builder()
                    .setAdType(AdType.BANNER)
                    .setAdSize(getAdSize())
                    .build());
            getAdapterListener().onAdMuted(this);
        }
    }

    public final void adClicked() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adClicked"));
        if (isActive()) {
            saveStateLog("CLICKED");
            eventReporter.reportClicked(new AdEvent.Builder()
                    .setAdType(AdType.BANNER)
                    .setAdSize(getAdSize())
                    .build());
            getAdapterListener().onAdClicked(this);
        }
    }

    public final void adMetaChanged(@NonNull Map<String, String> auxiliary) {
        NasLogger.debug(LOG_TAG, createEventLogMessage("adMetaChanged") + auxiliary);
        if (isActive()) {
            getAdapterListener().onAdMetaChanged(this, auxiliary);
        }
    }

    /**
     * Reached from adError while REQUESTED; the elapsed time runs from the request to now.
     */
    @Override
    public void adLoadError(@NonNull AdError error) {
        eventReporter.reportLoadError(new AdEvent.Builder()
                .setElapsedMillis(getLoadErrorTimeMillis())
                .setError(error)
                .setAdcallResponseTime(extraParameters.getLong(ADCALL_RES_TIME))
                .build());

        getAdapterListener().onLoadError(this, error);
    }

    /**
     * Reached from adError after LOADED or RENDERED; the elapsed time runs from rendering to now.
     */
    @Override
    public void adStartError(@NonNull AdError error) {
        eventReporter.reportStartError(new AdEvent.Builder()
                .setElapsedMillis(getStartErrorTimeMillis())
                .setError(error)
                .setAdcallResponseTime(extraParameters.getLong(ADCALL_RES_TIME))
                .build());

        getAdapterListener().onStartError(this, error);
    }

    @Override
    @Nullable
    public UserShowInterestListener getUserShowInterestListener() {
        return userShowInterestListener;
    }

    /**
     * Installs a listener whose callbacks do nothing when none is set, so callers can notify
     * without null checks even after destroy cleared the field.
     */
    @NonNull
    public final BannerAdapterListener getAdapterListener() {
        if (adapterListener == null) {
            adapterListener = new BannerAdapterListener() {
                @Override
                public void onAdLoaded(@NonNull GfpBannerAdAdapter adapter, @NonNull View adView, @NonNull AdSize adSize) {
                    // nothing to do
                }

                @Override
                public void onAdSizeChanged(@NonNull GfpBannerAdAdapter adapter, @NonNull AdSize adSize) {
                    // nothing to do
                }

                @Override
                public void onLoadError(@NonNull GfpBannerAdAdapter adapter, @NonNull AdError error) {
                    // nothing to do
                }

                @Override
                public void onStartError(@NonNull GfpBannerAdAdapter adapter, @NonNull AdError error) {
                    // nothing to do
                }

                @Override
                public void onAdClicked(@NonNull GfpBannerAdAdapter adapter) {
                    // nothing to do
                }

                @Override
                public void onAdImpression(@NonNull GfpBannerAdAdapter adapter) {
                    // nothing to do
                }

                @Override
                public void onAdMetaChanged(@NonNull GfpBannerAdAdapter adapter, @NonNull Map<String, String> meta) {
                    // nothing to do
                }

                @Override
                public void onAdMuted(@NonNull GfpBannerAdAdapter adapter) {
                    // nothing to do
                }

            };
        }

        return adapterListener;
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
    public final void onImpress1px() {
        // Report the rendered impression here only when the provider has no impression callback of its own.
        if (!hasImpressionCallback()) {
            adRenderedImpression();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.adapterListener = null;
        this.userShowInterestListener = null;
    }
}
