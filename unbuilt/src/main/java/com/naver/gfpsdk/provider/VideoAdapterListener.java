/*
 * Reports a video ad adapter's load, start, pause, resume, skip, completion and click events, and
 * each callback names its adapter.
 */
package com.naver.gfpsdk.provider;

import ads.GfpError;

public interface VideoAdapterListener {
  void onAdLoaded(GfpVideoAdAdapter adapter);
  /**
   * Load failures and start failures come through separate callbacks.
   */
  void onLoadError(GfpVideoAdAdapter adapter, GfpError loadAdError);
  void onStartError(GfpVideoAdAdapter adapter, GfpError error);
  void onAdStarted(GfpVideoAdAdapter adapter);
  void onAdResumed(GfpVideoAdAdapter adapter);
  void onAdPaused(GfpVideoAdAdapter adapter);
  void onAdSkipped(GfpVideoAdAdapter adapter);
  void onAdCompleted(GfpVideoAdAdapter adapter);
  void onAdClicked(GfpVideoAdAdapter adapter);
}
