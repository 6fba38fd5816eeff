/*
 * Checks and clears the views of a GfpNativeAdView for native ad tracking, using the options given
 * at construction to decide whether a media view is allowed.
 */
package com.naver.gfpsdk.provider;

import android.view.View;
import android.view.ViewGroup;

import com.naver.gfpsdk.GfpNativeAdView;

import util.Preconditions;

import java.util.Map;

import ads.NativeAdOptions;

public abstract class NativeNormalAdTracker {

    public static final String INNER_AD_VIEW_TAG = "gfp__ad__inner_ad_view";

    public final NativeAdOptions nativeAdOptions;

    public NativeNormalAdTracker(NativeAdOptions nativeAdOptions) {
        this.nativeAdOptions = nativeAdOptions;
    }

    /**
     * Fails if the view has no context, if no clickable views are given, or if a media view is
     * present while the options set hasMediaView to false.
     */
    public void validateViews(GfpNativeAdView nativeAdView, Map<String, View> clickableViews) {
        Preconditions.checkNotNull(nativeAdView.getContext(), "Context is null.");
        Preconditions.checkNotEmpty(clickableViews, "Clickable views");
        if (!nativeAdOptions.hasMediaView()) {
            Preconditions.checkState(nativeAdView.getMediaView() == null, "MediaView is not needed because hasMediaView is set to false.");
        }
    }

    public void clearViews(GfpNativeAdView nativeAdView) {
        // The inner view found by its tag is emptied and removed. The additional container is
        // emptied without a null check, while the ad choices and media views are emptied only if
        // present.
        final ViewGroup innerAdView = nativeAdView.findViewGroupByTag(INNER_AD_VIEW_TAG);
        if (innerAdView != null) {
            innerAdView.removeAllViews();
            nativeAdView.removeView(innerAdView);
        }
        nativeAdView.getAdditionalContainer().removeAllViews();

        ViewGroup adChoicesView = nativeAdView.getAdChoicesView();
        if (adChoicesView != null) {
            adChoicesView.removeAllViews();
        }

        ViewGroup mediaView = nativeAdView.getMediaView();
        if (mediaView != null) {
            mediaView.removeAllViews();
        }
    }
}
