/*
 * Contract for driving a video ad player: start, pause, resume and skip playback, show or hide the
 * overlay, click through, and query start state, media, non-linear and loudness details.
 */
package com.naver.gfpsdk.provider;

import androidx.annotation.NonNull;

import ads.NonLinearAdInfo;
import ads.VideoMediaInfo;

public interface AdVideoPlayerController {

    void start(boolean isResumed);

    void pause();

    void resume();

    void skip();

    void showOverlayUi();

    void hideOverlayUi();

    boolean hasVideoStarted();

    @NonNull
    VideoMediaInfo getVideoMediaInfo();

    void clickVideoAd();

    NonLinearAdInfo getNonLinearAdInfo();

    String getLoudnessInfo();
}
