/*
 * Base for ad adapters: it drives one request through the major states REQUESTED, LOADED, RENDERED
 * and DESTROYED, records each step as a state log and a breadcrumb, and routes failures to a load
 * or a start error depending on the state when they arrive. internalRequestAd validates inputs in
 * preRequestAd, arms a load timeout, then hands off to the subclass's doRequestAd. Once a view
 * exists, startViewObserver wires visibility triggers to the onAttached, onImpress1px and
 * onActiveView hooks and optionally to extra full-view impression events. destroy puts the state
 * back to DESTROYED, so methods guarded by isActive skip their work.
 */
package com.naver.gfpsdk.provider;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ClickHandler;
import util.Preconditions;
import util.TimeoutAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import common.NasLogger;

import od.ViewObserver;
import od.ViewObserverEvent;

import ads.AdError;
import ads.AdErrorType;
import ads.AdParam;
import ads.AdResponseType;
import ads.GfpSdk;
import ads.UserShowInterestListener;

import model.ActiveViewImpressionType;
import model.Ad;
import model.AdEvent;
import model.AdInfo;
import model.AdapterLogListener;
import model.AdType;
import model.EventReporter;
import model.SdkInitializer;
import model.StateLogs;

public abstract class GfpAdAdapter {

    /**
     * Subclass hook that starts the provider request; internalRequestAd calls it only after
     * preRequestAd succeeded and any timeout was scheduled.
     */
    public abstract void doRequestAd();

    /**
     * Called from adError when the error arrives while the state is REQUESTED.
     */
    public abstract void adLoadError(@NonNull AdError adError);

    /**
     * Called from adError when the error arrives while the state is LOADED or RENDERED.
     */
    public abstract void adStartError(@NonNull AdError adError);

    /**
     * A non-null listener makes startViewObserver add an interest trigger that fires once the
     * whole view stays visible for VIEWABLE_DURATION_MILLIS; null adds no such trigger.
     */
    public UserShowInterestListener getUserShowInterestListener() {
        return null;
    }

    /**
     * When true, startViewObserver adds the 100% and 100%-for-one-second triggers, and the 1px
     * trigger also fires fireViewImp1pxEvent.
     */
    public boolean hasAdditionalImpressionEvents() {
        return false;
    }

    /**
     * Visibility hooks run by the view observer's attach, active-view and 1px triggers; they do
     * nothing unless a subclass overrides them.
     */
    public void onAttached() {
        // nothing to do: override if need
    }

    public void onActiveView() {
        // nothing to do: override if need
    }

    public void onImpress1px() {
        // nothing to do: override if need
    }

    public static final String LOG_TAG = GfpAdAdapter.class.getSimpleName();

    /**
     * Visible ratio required by the full-impression and interest triggers, meaning the entire
     * view.
     */
    public static final double FULL_IMPRESSION_RATIO = 1.0;
    /**
     * How long the view must stay fully visible before the 100p impression and the interest
     * callback fire.
     */
    public static final long VIEWABLE_DURATION_MILLIS = 1000L;

    @Nullable
    public AdapterLogListener adapterLogListener;
    @NonNull
    public final Context context;
    @NonNull
    public final AdParam adParam;
    @NonNull
    public final Ad ad;
    @Nullable
    public AdInfo adInfo;
    @NonNull
    public final EventReporter eventReporter;
    @NonNull
    public final Bundle extraParameters;
    /**
     * Last major state; the constructor sets DESTROYED, so isActive is false until a request
     * begins.
     */
    @Nullable
    public String state;
    /**
     * Every state, event and error log in the order recorded; nothing here removes entries, not
     * even destroy.
     */
    @NonNull
    public final List<StateLogs.StateLog> stateLogList = new ArrayList<>();
    /**
     * Timestamps of the REQUESTED, LOADED and RENDERED transitions; saving any other major state
     * nulls all three, and the elapsed-time getters return 0 while a value they need is null.
     */
    @Nullable
    public Long reqTimeMillis = null;
    @Nullable
    public Long loadedTimeMillis = null;
    @Nullable
    public Long renderedTimeMillis = null;
    /**
     * Built on a Handler for the main looper; it holds the load timeout and is cancelled on
     * LOADED, on any non-timestamp major state, and in stopAllAction.
     */
    @NonNull
    public final TimeoutAction timeoutAction;
    /**
     * Per-request click handler; while it is null getClickHandler falls back to the SDK-wide
     * handler.
     */
    @Nullable
    public ClickHandler clickHandler = null;
    /**
     * Ratio and duration for the active-view trigger; defaults to S and is replaced when the
     * extras bundle carries ACTIVE_VIEW_IMP_TYPE.
     */
    @NonNull
    public ActiveViewImpressionType activeViewImpressionType = ActiveViewImpressionType.S;
    @Nullable
    public ViewObserver viewObserver;
    /**
     * Passed to the observer on start and on each view update, so subclasses must set it before
     * startViewObserver.
     */
    public boolean activateObservingOnBackground = false;

    /**
     * Keys for values in extraParameters; ADCALL_RES_TIME is read with Bundle.getLong, which
     * yields 0 when the key is absent.
     */
    public static final String ACTIVE_VIEW_IMP_TYPE = "active_vew_impression_type";
    public static final String ADCALL_RES_TIME = "adcall_response_time";
    public static final String VIDEO_SKIP_MIN = "video_skip_min";
    public static final String VIDEO_SKIP_AFTER = "video_skip_after";
    public static final String VIDEO_ADCHOICE = "video_adchoice";
    public static final String VIDEO_AUTO_PLAY_CONFIG = "video_auto_play_config";
    public static final String GFP_NO = "gfp_no";

    public GfpAdAdapter(@NonNull Context context,
                        @NonNull AdParam adParam,
                        @NonNull Ad ad,
                        @NonNull EventReporter eventReporter,
                        @NonNull Bundle extraParameters) {
        this.state = "DESTROYED";
        this.context = context;
        this.adParam = adParam;
        this.ad = ad;
        this.eventReporter = eventReporter;
        this.extraParameters = extraParameters;

        // The default is only overridden when the key is present; API 33 and later use the
        // type-checked getParcelable overload, older releases the untyped one.
        if (extraParameters.containsKey(ACTIVE_VIEW_IMP_TYPE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activeViewImpressionType = extraParameters.getParcelable(ACTIVE_VIEW_IMP_TYPE, ActiveViewImpressionType.class);
            } else {
                //noinspection deprecation
                activeViewImpressionType = extraParameters.getParcelable(ACTIVE_VIEW_IMP_TYPE);
            }
        }

        timeoutAction = new TimeoutAction(new Handler(Looper.getMainLooper()));
    }

    /**
     * Marks REQUESTED before validating so that adError routes any preRequestAd failure to
     * adLoadError; for example a null AdInfo becomes a LOAD_PARAM_ERROR load error and doRequestAd
     * is never reached.
     */
    public final void internalRequestAd() {
        saveMajorStateLog("REQUESTED");
        try {
            preRequestAd();
        } catch (Exception e) {
            adError(AdError.create(AdErrorType.LOAD_PARAM_ERROR, "GFP_RECEIVED_INVALID_PROPERTY", e.getMessage()));
            return;
        }

        // adInfo was set by preRequestAd just above; a timeout of 0 or less arms no timer at all.
        long timeoutMillis = adInfo.getTimeoutMillis();
        // Schedule onLoadTimeout to be called after the timeout period passes.
        if (timeoutMillis > 0) {
            timeoutAction.schedule(timeoutMillis, this::onLoadTimeout);
        }

        doRequestAd();
    }

    /**
     * Subclasses extend this to check their inputs; any exception thrown aborts the request as a
     * load parameter error.
     */
    public void preRequestAd() throws Exception {
        adInfo = Preconditions.checkNotNull(ad.getAdInfo(), "AdInfo is null.");
    }

    @NonNull
    public String createEventLogMessage(@NonNull String template) {
        // For an active subclass named FooAdapter and the template adLoaded this yields
        // "FooAdapter(isActive=true): adLoaded " with a trailing space.
        return String.format("%s(isActive=%b): %s ", getAdapterName(), isActive(), template);
    }

    @NonNull
    public final String getAdapterName() {
        return getClass().getSimpleName();
    }

    @NonNull
    public ClickHandler getClickHandler() {
        if (clickHandler != null) {
            return clickHandler;
        }

        return GfpSdk.getInstance().getClickHandler();
    }

    @Nullable
    public String getState() {
        return state;
    }

    /**
     * Cancels the pending timeout first so it cannot fire afterwards, then chooses the callback by
     * current state: REQUESTED gives a load error, LOADED or RENDERED a start error, and any other
     * state, DESTROYED included, is only logged.
     */
    public final void adError(@NonNull AdError error) {
        NasLogger.error(LOG_TAG, "adError: code[%d] subCode[%s] message[%s]",
                error.getCode(), error.getSubCode(), error.getMessage());
        stopAllAction();
        switch (getState()) {
            case "REQUESTED":
                saveErrorStatusLog("OCCURRED_LOAD_ERROR", error);
                adLoadError(error);
                break;
            case "LOADED":
            case "RENDERED":
                saveErrorStatusLog("OCCURRED_START_ERROR", error);
                adStartError(error);
                break;
            default:
                break;
        }
    }

    /**
     * REQUESTED and RENDERED only stamp their time, LOADED stamps and cancels the load timeout,
     * and every other state clears all three timestamps and cancels the timeout; the step is then
     * added as a breadcrumb and a state log forwarded to the log listener.
     */
    public void saveMajorStateLog(@NonNull String state) {
        this.state = state;

        long now = System.currentTimeMillis();
        switch (state) {
            case "REQUESTED":
                this.reqTimeMillis = now;
                break;
            case "LOADED":
                this.loadedTimeMillis = now;
                this.timeoutAction.cancel();
                break;
            case "RENDERED":
                this.renderedTimeMillis = now;
                break;
            default:
                this.reqTimeMillis = null;
                this.loadedTimeMillis = null;
                this.renderedTimeMillis = null;
                this.timeoutAction.cancel();
                break;
        }

        addBreadcrumb(state);

        StateLogs.StateLog stateLog = StateLogs.createLog(state, getClass().getSimpleName());
        stateLogList.add(stateLog);
        if (adapterLogListener != null) {
            adapterLogListener.onLog(stateLog);
        }
    }

    /**
     * Records a minor event without changing state or timestamps.
     */
    public void saveStateLog(@NonNull String eventName) {
        StateLogs.StateLog stateLog = StateLogs.createLog(eventName, getClass().getSimpleName());
        stateLogList.add(stateLog);
        addBreadcrumb(eventName);
        if (adapterLogListener != null) {
            adapterLogListener.onLog(stateLog);
        }
    }

    public void saveErrorStatusLog(@NonNull String state, @NonNull AdError error) {
        StateLogs.StateLog stateLog = StateLogs.createErrorLog(state, getClass().getSimpleName(), error);
        stateLogList.add(stateLog);
        addBreadcrumb(state, error);
        if (adapterLogListener != null) {
            adapterLogListener.onLog(stateLog);
        }
    }

    public final void addBreadcrumb(@NonNull String eventName) {
        addBreadcrumb(eventName, null);
    }

    /**
     * The name is lowercased under Locale.ROOT, so OCCURRED_LOAD_ERROR becomes
     * adapter.occurred_load_error whatever the device locale; error fields are added only when an
     * error is given.
     */
    public final void addBreadcrumb(@NonNull String eventName, @Nullable AdError error) {
        Map params = new HashMap<>();
        params.put("adUnitId", adParam.getAdUnitId());
        params.put("adProviderName", ad.getProviderName());
        params.put("creativeType", ad.getCreativeType());
        params.put("renderType", ad.getRenderType());
        params.put("adapter", getAdapterName());

        if (error != null) {
            params.put("errorCode", error.getCode());
            params.put("errorSubCode", error.getSubCode());
            params.put("errorMessage", error.getMessage());
        }

        SdkInitializer.addBreadcrumb("adapter." + eventName.toLowerCase(Locale.ROOT), params);
    }

    /**
     * False before the first request and after destroy, since both leave the state at DESTROYED.
     */
    public final boolean isActive() {
        return !state.equals("DESTROYED");
    }

    /**
     * The first call builds the observer with attach, 1px and active-view triggers; later calls
     * only move that observer to the new view, so triggers are not added again.
     */
    public final void startViewObserver(@NonNull View view) {
        if (viewObserver == null) {
            viewObserver = ViewObserver.create(view, this::onViewAttached)
                    .addPixelTrigger(1, 0L, this::onViewImpress1px)
                    .addTrigger(activeViewImpressionType.getRatio(), activeViewImpressionType.getDurationMillis(), this::onViewActive);

            // GFP 내부 이벤트로서 hasAdditionalImpressionEvents() 일 때 이벤트 콜백을 호출하는 Trigger
            if (hasAdditionalImpressionEvents()) {
                // Both triggers need the whole view visible; the first fires at once, the second
                // after it stays so for one second.
                viewObserver.addTrigger(FULL_IMPRESSION_RATIO, 0L, this::onViewImpress100)
                        .addTrigger(FULL_IMPRESSION_RATIO, VIEWABLE_DURATION_MILLIS, this::onViewImpress100p);
            }

            // 개발자의 관심 확인 콜백을 호출하는 Trigger
            UserShowInterestListener listener = getUserShowInterestListener();
            if (listener != null) {
                // The listener receives the view carried by the newer event.
                viewObserver.addInterestTrigger(FULL_IMPRESSION_RATIO, VIEWABLE_DURATION_MILLIS,
                        (oldEvent, newEvent) -> listener.onShowInterest(newEvent.getView()));
            }

            viewObserver.start(activateObservingOnBackground);
        } else {
            viewObserver.updateView(view, activateObservingOnBackground);
        }
    }

    public final void pauseViewObserver() {
        if (viewObserver != null) {
            viewObserver.pause();
        }
    }

    /**
     * Clearing the field lets a later startViewObserver build a fresh observer.
     */
    public final void stopViewObserver() {
        if (viewObserver != null) {
            viewObserver.stop();
            viewObserver = null;
        }
    }

    public void setAdapterLogListener(@Nullable AdapterLogListener adapterLogListener) {
        this.adapterLogListener = adapterLogListener;
    }

    /**
     * Saving DESTROYED clears the timestamps and cancels the timeout before the observer is
     * stopped and the log listener dropped.
     */
    public void destroy() {
        saveMajorStateLog("DESTROYED");
        if (viewObserver != null) {
            stopViewObserver();
        }

        this.adapterLogListener = null;
    }

    public String getAdProviderName() {
        return ad.getProviderName();
    }

    // Stop all tickers / timers of an adapter.
    public void stopAllAction() {
        this.timeoutAction.cancel();
    }

    // Return an elapsed time(MilliSec) until an ad response is ack impression.
    public long getAckImpressionTimeMillis() {
        // Time from REQUESTED to LOADED; requested at 1000 and loaded at 1350 gives 350, and 0 if
        // either is missing.
        if (loadedTimeMillis != null && reqTimeMillis != null) {
            return loadedTimeMillis - reqTimeMillis;
        }

        return 0L;
    }

    // Return an elapsed time(MilliSec) until a load error is occurred.
    public long getLoadErrorTimeMillis() {
        // Counts from REQUESTED up to the moment of the call.
        if (reqTimeMillis != null) {
            return System.currentTimeMillis() - reqTimeMillis;
        }

        return 0L;
    }

    // Return an elapsed time(MilliSec) until a start error is occurred.
    public long getStartErrorTimeMillis() {
        // Counts from RENDERED up to the moment of the call, 0 if the ad never rendered.
        if (renderedTimeMillis != null) {
            return System.currentTimeMillis() - renderedTimeMillis;
        }

        return 0L;
    }

    /**
     * Runs when the scheduled load timeout expires; the no-fill error with a TIMEOUT response type
     * goes through adError, which in the REQUESTED state makes it a load error.
     */
    private void onLoadTimeout() {
        AdError error = AdError.create(
                AdErrorType.LOAD_NO_FILL_ERROR,
                "GFP_ADAPTER_LOAD_TIMEOUT",
                String.format("%s failed to respond in a timely manner.", getAdapterName()),
                AdResponseType.TIMEOUT
        );

        adError(error);
    }

    private void onViewAttached(ViewObserverEvent attachedEvent, ViewObserverEvent detachedEvent) {
        NasLogger.debug(LOG_TAG, "ViewObserver: onAttached");
        onAttached();
    }

    private void onViewImpress1px(ViewObserverEvent oneImpEvent, ViewObserverEvent ignoreEvent) {
        NasLogger.debug(LOG_TAG, "ViewObserver: onImpress1px");
        onImpress1px();
        if (hasAdditionalImpressionEvents()) {
            // 추가적으로 1px View Imp를 GFP 에서 별도로 로깅한다.
            fireViewImp1pxEvent();
        }
    }

    private void onViewActive(ViewObserverEvent activeEvent, ViewObserverEvent inactiveEvent) {
        NasLogger.debug(LOG_TAG, "ViewObserver: onActiveView");
        onActiveView();
    }

    /**
     * Each fire method reports only while active, logs a state entry first and tags the reported
     * event with the NATIVE ad type.
     */
    public final void fireViewImp1pxEvent() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("fireVImp1pxEvent"));
        if (isActive()) {
            saveStateLog("OCCURRED_V_IMP_1PX");
            eventReporter.reportViewImp1px(new AdEvent.Builder()
                    .setAdType(AdType.NATIVE)
                    .build());
        }
    }

    private void onViewImpress100(ViewObserverEvent activeEvent, ViewObserverEvent inactiveEvent) {
        fireViewImp100Event();
    }

    public final void fireViewImp100Event() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("fireVImp100Event"));
        if (isActive()) {
            saveStateLog("OCCURRED_V_IMP_100");
            eventReporter.reportViewImp100(new AdEvent.Builder()
                    .setAdType(AdType.NATIVE)
                    .build());
        }
    }

    private void onViewImpress100p(ViewObserverEvent activeEvent, ViewObserverEvent inactiveEvent) {
        fireViewImp100pEvent();
    }

    public final void fireViewImp100pEvent() {
        NasLogger.debug(LOG_TAG, createEventLogMessage("fireVImp100pEvent"));
        if (isActive()) {
            saveStateLog("OCCURRED_V_IMP_100P");
            eventReporter.reportViewImp100p(new AdEvent.Builder()
                    .setAdType(AdType.NATIVE)
                    .build());
        }
    }
}
