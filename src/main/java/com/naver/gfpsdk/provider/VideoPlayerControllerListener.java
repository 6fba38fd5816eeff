/*
 * Receives events from a video ad player controller: load, playback state changes, clicks, privacy
 * clicks, viewable impressions and errors.
 */
package com.naver.gfpsdk.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ads.GfpError;
import ads.VideoAdInfo;

import admodel.ClickTracker;

public interface VideoPlayerControllerListener {

  void onAdLoaded(@NonNull VideoAdInfo videoAdInfo);

  /**
   * This overload carries click trackers and a landing URL. The no-argument onAdClicked passes no
   * click data.
   */
  void onAdClicked(@Nullable List<ClickTracker> clickTrackers, @NonNull String landingUrl);

  void onPrivacyClicked(@Nullable String privacyUrl);

  void onAdRequestedToStart();

  void onAdStarted();

  void onAdResumed();

  void onAdPaused();

  void onAdSkipped();

  void onAdCompleted();

  void onError(@NonNull GfpError error);

  void onAdClicked();

  void onAdViewableImpression();
}
