/*
 * Reports a rewarded ad adapter's load, show, start, completion, close and click events, and each
 * callback names the adapter that raised it.
 */
package com.naver.gfpsdk.provider;

import ads.GfpError;
import ads.RewardItem;

public interface RewardedAdapterListener {

    void onAdLoaded(GfpRewardedAdAdapter adapter);

    void onAdFailedToLoad(GfpRewardedAdAdapter adapter, GfpError loadAdError);

    void onAdFailedToShow(GfpRewardedAdAdapter adapter, GfpError error);

    void onAdStarted(GfpRewardedAdAdapter adapter);

    /**
     * On completion the callback also passes the earned RewardItem.
     */
    void onAdCompleted(GfpRewardedAdAdapter adapter, RewardItem rewardItem);

    void onAdClosed(GfpRewardedAdAdapter adapter);

    void onAdClicked(GfpRewardedAdAdapter adapter);
}
