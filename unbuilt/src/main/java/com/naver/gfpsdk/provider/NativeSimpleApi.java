package com.naver.gfpsdk.provider;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import logging.NasLogger;

import ads.GfpError;
import ads.GfpErrorType;
import ads.NativeSimpleAdOptions;
import ads.NativeSimpleAdView;
import ads.NativeSimpleMediaData;

/**
 * <pre>
 *    기본형 네이티브 광고에서 제공할 수 있는 기능을 정의합니다.
 *
 *    GfpNativeSimpleAd 오브젝트에서 트랙킹 된 View를 동시에 2개 이상 가질 수 없습니다.
 *    만일 2개 이상의 View를 동시에 노출하는 다양한 요구사항이 필요한 경우,
 *    (ex ViewPager로 여러개의 View를 동시에 로딩한다거나, Adapter로 여러 View를 동시에 사용하는 등)
 *    요청한 광고 수만큼 동시에 요청하고 사용하는 GfpNativeSimpleAd 오브젝트를 여러개로 분리하여 사용하면 됩니다.
 * </pre>
 */
public abstract class NativeSimpleApi implements NativeSimpleAssetProvider {

    public static final String TAG = NativeSimpleApi.class.getSimpleName();
    public final Callback callback;
    public final NativeSimpleAdOptions nativeSimpleAdOptions;
    /**
     * Held weakly so this object does not keep the view alive; once the view is collected,
     * getTrackedAdView returns null.
     */
    public WeakReference<NativeSimpleAdView> trackedAdView = null;

    public NativeSimpleApi(NativeSimpleAdOptions nativeSimpleAdOptions, Callback callback) {
        this.nativeSimpleAdOptions = nativeSimpleAdOptions;
        this.callback = callback;
    }

    public interface Callback {

        void onPrepared(NativeSimpleApi nativeSimpleApi);

        void onApiError(GfpError error);

        void onStartTrackingView();

        void onTrackViewSuccess(View view);

        void onUntrackView();
    }

    /**
     * @return 현재 Tracking 처리된 GfpNativeSimpleAdView
     */
    @Nullable
    public NativeSimpleAdView getTrackedAdView() {
        if (trackedAdView != null) {
            return trackedAdView.get();
        }

        return null;
    }

    public abstract NativeSimpleAdTracker getTracker();

    /**
     * <pre>
     * {@link NativeSimpleAdView}에 등록된 View들에 광고 데이터를 binding하고
     * 나머지 action처리를 할 수 있도록 준비합니다.
     * </pre>
     *
     * @param adView 광고 노출에 필요한 Views which has native simple asset views
     */
    public final void trackView(@NonNull NativeSimpleAdView adView) {
        try {
            // A second trackView is only logged. The earlier view is not untracked here; its
            // reference is simply replaced.
            if(getTrackedAdView() != null){
                NasLogger.d(TAG, "A 'GfpNativeSimpleAdView' already exists that has been tracked.");
            }

            // Set before the tracker runs, so the reference stays set even when tracking throws.
            trackedAdView = new WeakReference<>(adView);

            // Order is start, tracker, success. onTrackViewSuccess fires only if the tracker did
            // not throw. Any exception is reported through onApiError as a rendering error.
            callback.onStartTrackingView();
            getTracker().trackView(adView);
            callback.onTrackViewSuccess(adView);
        }  catch (Exception e) {
            callback.onApiError(
                GfpError.create(GfpErrorType.NATIVE_RENDERING_ERROR, "GFP_FAILED_TO_RENDER_NATIVE_AD", e.getMessage())
            );
        }
    }

    /**
     * 트랙킹 된 View의 트랙킹을 해제합니다.
     */
    public final void untrackView(@NonNull NativeSimpleAdView adView) {
        try {
            // A mismatch is only logged. The reference is cleared and the given view untracked
            // anyway.
            if(getTrackedAdView() != adView){
                NasLogger.d(TAG, "Attempt to 'untrackView' with a different View than previously tracked.");
            }

            // Cleared before the tracker call, so nothing stays tracked even if untracking throws.
            trackedAdView = null;
            getTracker().untrackView(adView);
            callback.onUntrackView();
        } catch (Exception e) {
            callback.onApiError(
                GfpError.create(GfpErrorType.NATIVE_RENDERING_ERROR, "GFP_FAILED_TO_UNTRACK", e.getMessage())
            );
        }
    }

    abstract public boolean isAdInvalidated();

    /**
     * SDK 가 Load 한 미디어 데이터를 반환합니다.
     *
     * @return SDK 가 Load 한 미디어의 {@link NativeSimpleMediaData}
     */
    @Nullable
    public abstract NativeSimpleMediaData getMediaData();

    /**
     * 광고 이미지가 대체로 표출해야 하는 설명 문구
     *
     * @return 광고 이미지가 대체로 표출해야 하는 설명 문구
     */
    @Nullable
    public abstract String getMediaAltText();
}
