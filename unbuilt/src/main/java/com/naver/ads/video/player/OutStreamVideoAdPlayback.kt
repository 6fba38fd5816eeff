/*
 * Hosts a video player that draws into a resizable texture view and exposes it to the ad SDK as an
 * AdPlayer, reached through the CompanionAdView objects this view creates. Player events pass
 * through playerListener, which uses the playbackState machine to turn them into AdPlayer.Listener
 * callbacks and to toggle the buffering spinner, thumbnail and texture. Mute, playWhenReady and
 * progress are cached in fields so they survive player release. startAdPlayback must run first to
 * register the listener and seed state, then the SDK's start loads the media. saveStateAndRelease
 * or releasePlayerAndPause pair with resumePlayback, and reset clears everything.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.naver.ads.internal.video.InternalVideoPlayer
import media.AdMediaInfo
import media.AdPodInfo
import player.AdPlayer
import player.CompanionAdSlot
import player.CompanionAdView
import player.PlayerEvent
import player.VideoPlayer
import videoad.AdError
import videoad.AdErrorType
import videoad.AdsManager
import videoad.AdsRequest
import videoad.AudioFocusManager
import videoad.PlayerState
import videoad.ProgressUpdate
import videoad.R
import views.setLayoutSize

internal class OutStreamVideoAdPlayback @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val textureView: ResizableTextureView
    private val bufferingView: ProgressBar
    private val thumbnailView: ImageView
    private val player: VideoPlayer
    private val adOverlayView: ViewGroup
    private val adPlayer: AdPlayer

    /**
     * Set only by the AdPlayer's start and cleared by reset; while null, player events are
     * dropped, getAdProgress returns the cache and seekTo refuses.
     */
    private var currentAdMediaInfo: AdMediaInfo? = null
    private var playWhenReady: Boolean = false
    private var muted: Boolean = false
    /**
     * Refreshed by getAdProgress whenever media is set, and used as the seek target by start and
     * resumePlayback.
     */
    private var cachedAdProgress: ProgressUpdate = ProgressUpdate.EMPTY
    /**
     * Decides whether a PLAYING event is reported as onPlay or onResume, and whether the ad counts
     * as ended.
     */
    private var playbackState: PlayerState = PlayerState.STATE_NONE

    /**
     * HiddenOption makes updateViews do nothing, leaving the spinner, thumbnail and texture as
     * they are.
     */
    private var bufferingOrThumbnailOption: BufferingOrThumbnailOption = BufferingOrThumbnailOption.HiddenOption
    /**
     * Plain list: callbacks run in insertion order, a listener added twice is called twice, and
     * remove drops one occurrence.
     */
    private val adListeners = ArrayList<AdPlayer.Listener>()

    init {
        LayoutInflater.from(context).inflate(R.layout.out_stream_video_ad_playback, this)
        setBackgroundColor(Color.BLACK)
        contentDescription = resources.getString(R.string.out_stream_video_ad_description)

        textureView = findViewById(R.id.texture_view)
        bufferingView = findViewById(R.id.buffering_view)
        thumbnailView = findViewById(R.id.thumbnail_view)
        player = VideoPlayer.createVideoPlayer(context)
        player.setVideoTextureView(textureView)
        adOverlayView = findViewById(R.id.ad_overlay_view)

        // Bridge given to the ad SDK; it drives the player and keeps this view's cached state in
        // step.
        adPlayer = object : AdPlayer {
            override fun addListener(listener: AdPlayer.Listener) {
                adListeners.add(listener)
            }

            override fun removeListener(listener: AdPlayer.Listener) {
                adListeners.remove(listener)
            }

            // The seek uses the cached position, so a progress passed to startAdPlayback or kept
            // by saveStateAndRelease resumes there.
            override fun start(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
                currentAdMediaInfo = adMediaInfo
                player.mute(muted)
                player.setVideoPath(adMediaInfo.videoPath)
                player.setMaxBitrateKbps(adMediaInfo.maxBitrateKbps)
                player.setPlayWhenReady(playWhenReady)
                player.seekTo(cachedAdProgress.currentPosition)
            }

            override fun play(adMediaInfo: AdMediaInfo) {
                player.play()
            }

            override fun pause(adMediaInfo: AdMediaInfo) {
                player.pause()
            }

            // Resetting state here makes the next PLAYING report onPlay rather than onResume.
            override fun stop(adMediaInfo: AdMediaInfo) {
                playbackState = PlayerState.STATE_NONE
                cachedAdProgress = ProgressUpdate.EMPTY
                player.stop()
            }

            override fun isMuted(): Boolean {
                return player.isMuted()
            }

            // Only the player is told; the muted field follows later through onMuteChanged.
            override fun setMuted(muted: Boolean) {
                player.mute(muted)
            }

            override fun seekTo(adMediaInfo: AdMediaInfo, positionMillis: Long) {
                player.seekTo(positionMillis)
            }

            override fun getAdProgress(): ProgressUpdate {
                return this@OutStreamVideoAdPlayback.getAdProgress()
            }

            override fun isEnded(): Boolean {
                return this@OutStreamVideoAdPlayback.isEnded()
            }

            override fun release() {
                playbackState = PlayerState.STATE_NONE
                cachedAdProgress = ProgressUpdate.EMPTY
                player.release()
            }
        }
    }

    internal sealed interface BufferingOrThumbnailOption {
        object HiddenOption : BufferingOrThumbnailOption

        /**
         * A null drawable makes updateViews use the buffering spinner instead of the thumbnail.
         */
        class ThumbnailOption(
            private val drawable: Drawable?
        ) : BufferingOrThumbnailOption {
            fun getDrawable() = drawable
        }
    }

    private val playerListener = object : VideoPlayer.PlayerListener {
        override fun onPlayerEvent(playbackState: PlayerEvent) {
            // Events that arrive before start or after reset are ignored.
            val playingAdMediaInfo = currentAdMediaInfo ?: return
            when (playbackState) {
                PlayerEvent.PLAYING -> {
                    updateViews(false, false)
                    val prevState = this@OutStreamVideoAdPlayback.playbackState
                    this@OutStreamVideoAdPlayback.playbackState = PlayerState.STATE_PLAYING
                    // NONE, PLAYING and ENDED all count as a fresh start; only a prior pause
                    // yields onResume.
                    when (prevState) {
                        PlayerState.STATE_PAUSED -> {
                            for (adListener in adListeners) {
                                adListener.onResume(playingAdMediaInfo)
                            }
                        }

                        PlayerState.STATE_NONE, PlayerState.STATE_PLAYING, PlayerState.STATE_ENDED -> {
                            for (adListener in adListeners) {
                                adListener.onPlay(playingAdMediaInfo)
                            }
                        }

                        else -> {
                        }
                    }
                }

                PlayerEvent.PAUSED -> {
                    // Reported only when coming from PLAYING, so a second pause or a pause during
                    // preparation sends no callback.
                    if (this@OutStreamVideoAdPlayback.playbackState == PlayerState.STATE_PLAYING) {
                        this@OutStreamVideoAdPlayback.playbackState = PlayerState.STATE_PAUSED
                        for (adListener in adListeners) {
                            adListener.onPause(playingAdMediaInfo)
                        }
                    }
                }

                PlayerEvent.PREPARING -> {
                    updateViews(true, false)
                    for (adListener in adListeners) {
                        adListener.onBuffering(playingAdMediaInfo)
                    }
                }

                PlayerEvent.PREPARED -> {
                    val adProgress = getAdProgress()
                    // Clears an ended state restored from startAdPlayback when the position is
                    // more than 1 s short of the end: at 5000 of 30000 ms (5000 <= 29000) the ad
                    // is treated as not ended, but at 29500 it stays ended.
                    if (isEnded() && adProgress.currentPosition <= adProgress.duration - 1000) {
                        this@OutStreamVideoAdPlayback.playbackState = PlayerState.STATE_NONE
                    }

                    // While still ended, the ended views from updateViews stay in place.
                    if (!isEnded()) {
                        updateViews(false, false)
                    }
                    for (adListener in adListeners) {
                        adListener.onPrepared(playingAdMediaInfo)
                    }
                }

                PlayerEvent.ENDED -> {
                    this@OutStreamVideoAdPlayback.playbackState = PlayerState.STATE_ENDED
                    updateViews(true, true)
                    for (adListener in adListeners) {
                        adListener.onEnded(playingAdMediaInfo)
                    }
                    // Cleared after the callbacks, so a later start or resumePlayback seeks using
                    // the empty progress.
                    cachedAdProgress = ProgressUpdate.EMPTY
                }

                else -> {
                }
            }
        }

        override fun onMuteChanged(isMuted: Boolean) {
            // Stored even without media, so the next start or resumePlayback reapplies it.
            muted = isMuted

            currentAdMediaInfo?.also { info ->
                for (adListener in adListeners) {
                    adListener.onMuteChanged(info, isMuted)
                }
            }
        }

        // Each throwable is reported as VIDEO_PLAY_ERROR, and only while media is set.
        override fun onError(error: Throwable) {
            currentAdMediaInfo?.also { info ->
                for (adListener in adListeners) {
                    adListener.onError(info, AdError(AdErrorType.VIDEO_PLAY_ERROR, error))
                }
            }
        }
    }

    /**
     * Each call builds a new CompanionAdView with no companion slot.
     */
    fun getAdDisplayContainer(): CompanionAdView {
        return createCompanionAdView()
    }

    fun createCompanionAdView(
        companionAdSlot: CompanionAdSlot? = null
    ): CompanionAdView {
        return CompanionAdView(adOverlayView, adPlayer, companionAdSlot)
    }

    fun showAdOverlay() {
        // Alpha is used instead of visibility, so the overlay stays laid out while hidden.
        adOverlayView.alpha = 1f
    }

    fun hideAdOverlay() {
        adOverlayView.alpha = 0f
    }

    /**
     * Unlike saveStateAndRelease, this drops the position and forces playWhenReady off, so
     * resumePlayback restarts the ad paused from the empty progress.
     */
    fun releasePlayerAndPause(adsManager: AdsManager) {
        playWhenReady = false
        muted = player.isMuted()
        cachedAdProgress = ProgressUpdate.EMPTY
        player.release()
        adsManager.pause()
    }

    fun saveStateAndRelease(adsManager: AdsManager) {
        playWhenReady = player.getPlayWhenReady()
        muted = player.isMuted()
        // getAdProgress runs before release so it reads live player values; the buffered position
        // is replaced with -1 while position and duration are kept.
        cachedAdProgress = getAdProgress().copy(
            bufferedPosition = -1
        )
        adsManager.pause()
        player.release()
    }

    /**
     * Maps visibility with a drawable: spinner gone, thumbnail shown while buffering, texture
     * hidden then (except for InternalVideoPlayer) and shown otherwise. Without one: thumbnail
     * gone, spinner follows isBufferingVisible unless the ad ended. isAdEnded matters only without
     * a drawable.
     */
    private fun updateViews(
        isBufferingVisible: Boolean,
        isAdEnded: Boolean
    ) {
        when (val option = bufferingOrThumbnailOption) {
            is BufferingOrThumbnailOption.ThumbnailOption -> {
                val visibility = if (isBufferingVisible) View.VISIBLE else View.GONE
                val drawable = option.getDrawable()
                if (drawable != null) {
                    bufferingView.visibility = View.GONE
                    thumbnailView.visibility = visibility
                    if (isBufferingVisible) {
                        // INVISIBLE keeps the texture laid out so its size and surface stay in
                        // place.
                        if (player !is InternalVideoPlayer) {
                            textureView.visibility = View.INVISIBLE
                        }
                    } else {
                        textureView.visibility = View.VISIBLE
                    }
                } else {
                    if (isAdEnded) {
                        bufferingView.visibility = View.GONE
                    } else {
                        bufferingView.visibility = visibility
                    }
                    thumbnailView.visibility = View.GONE
                }
            }

            BufferingOrThumbnailOption.HiddenOption -> {
            }
        }
    }

    /**
     * Also overwrites the cache as a side effect, so later calls without media return the last
     * live reading.
     */
    fun getAdProgress(): ProgressUpdate {
        if (currentAdMediaInfo != null) {
            cachedAdProgress = ProgressUpdate(
                player.getCurrentPosition(),
                player.getBufferedPosition(),
                player.getDuration()
            )
        }
        return cachedAdProgress
    }

    fun getAudioFocusManager(): AudioFocusManager {
        return player.getAudioFocusManager()
    }

    fun getPlayWhenReady(): Boolean {
        // Syncs the cached flag with the player's value.
        return player.getPlayWhenReady().also {
            this@OutStreamVideoAdPlayback.playWhenReady = it
        }
    }

    fun reset() {
        // Runs before the switch to HiddenOption, since afterwards updateViews would do nothing
        // and the views would keep their last state.
        updateViews(false, false)
        bufferingOrThumbnailOption = BufferingOrThumbnailOption.HiddenOption
        thumbnailView.setImageDrawable(null)
        hideAdOverlay()
        playWhenReady = false
        muted = false
        cachedAdProgress = ProgressUpdate.EMPTY
        currentAdMediaInfo = null
        playbackState = PlayerState.STATE_NONE
        // The player itself is not released here; only its events stop reaching this view.
        player.removePlayerListener(playerListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The texture is measured first, and its aspect-ratio size becomes this view's intrinsic
        // size.
        measureChild(textureView, widthMeasureSpec, heightMeasureSpec)

        val intrinsicWidth = textureView.measuredWidth
        val intrinsicHeight = textureView.measuredHeight

        // If the texture measures 1080x607 under an AT_MOST 1920 height spec, resolveSize gives
        // 607, so the view shrinks to the video rather than filling the space.
        val watchedWidth: Int = View.resolveSize(
            suggestedMinimumWidth.coerceAtLeast(intrinsicWidth),
            widthMeasureSpec
        )
        val watchedHeight: Int = View.resolveSize(intrinsicHeight, heightMeasureSpec)

        // Thumbnail and overlay get exactly the view's size, while the spinner is measured from
        // its own layout params.
        thumbnailView.setLayoutSize(watchedWidth, watchedHeight)
        measureChild(bufferingView, widthMeasureSpec, heightMeasureSpec)

        adOverlayView.setLayoutSize(watchedWidth, watchedHeight)

        setMeasuredDimension(watchedWidth, watchedHeight)
    }

    /**
     * Prepares state and the listener but loads no media; that happens when the SDK calls the
     * AdPlayer's start.
     */
    fun startAdPlayback(
        adsRequest: AdsRequest,
        adProgress: ProgressUpdate = ProgressUpdate.EMPTY,
        backBufferDurationMillis: Int = 0,
        bufferingOrThumbnailVisibleOption: BufferingOrThumbnailOption = BufferingOrThumbnailOption.HiddenOption,
        ended: Boolean = false
    ) {
        bufferingOrThumbnailOption = bufferingOrThumbnailVisibleOption
        // Cleared first so an earlier ad's image never stays, then set only for a ThumbnailOption
        // with a non-null drawable.
        thumbnailView.setImageDrawable(null)
        if (bufferingOrThumbnailVisibleOption is BufferingOrThumbnailOption.ThumbnailOption) {
            bufferingOrThumbnailVisibleOption.getDrawable()?.run {
                thumbnailView.setImageDrawable(this)
            }
        }

        // Buffering or thumbnail stays visible until the player reports PLAYING or PREPARED.
        updateViews(true, false)
        showAdOverlay()

        playWhenReady = adsRequest.playWhenReady
        muted = adsRequest.muted
        cachedAdProgress = adProgress.copy(
            bufferedPosition = -1
        )
        // ended restores STATE_ENDED; a positive position restores STATE_PAUSED so the first
        // PLAYING reports onResume; otherwise onPlay follows.
        playbackState = if (ended) {
            PlayerState.STATE_ENDED
        } else if (cachedAdProgress.currentPosition > 0) {
            PlayerState.STATE_PAUSED
        } else {
            PlayerState.STATE_NONE
        }

        // Removing before adding keeps the listener registered once when startAdPlayback is called
        // again.
        player.removePlayerListener(playerListener)
        player.mute(muted)
        player.setBackBufferDurationMillis(backBufferDurationMillis)
        player.setPlayWhenReady(playWhenReady)
        player.addPlayerListener(playerListener)
    }

    fun setAspectRatio(aspectRatio: Float) {
        textureView.setAspectRatio(aspectRatio)
    }

    fun setResizeType(resizeType: Int) {
        textureView.setResizeType(resizeType)
    }

    fun isEnded(): Boolean {
        return playbackState == PlayerState.STATE_ENDED
    }

    fun isMuted2(): Boolean {
        // Also syncs the cached muted flag with the player.
        val mute = player.isMuted()
        muted = mute
        return mute
    }

    fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        player.mute(muted)
    }

    fun resumePlayback(adsManager: AdsManager, forcePlayWhenReady: Boolean? = null) {
        // Media is reloaded only while an ad is set, applying mute and seeking to the cached
        // position before the path.
        currentAdMediaInfo?.also { videoInfo ->
            player.mute(muted)
            player.seekTo(cachedAdProgress.currentPosition)
            player.setVideoPath(videoInfo.videoPath)
            player.setMaxBitrateKbps(videoInfo.maxBitrateKbps)
        }

        // A non-null forcePlayWhenReady overrides the saved flag for this call only, without
        // storing it.
        val playWhenReady = forcePlayWhenReady ?: this.playWhenReady
        player.setPlayWhenReady(playWhenReady)
        // An ended ad just shows its ended views; the ads manager is neither resumed nor paused.
        if (playbackState == PlayerState.STATE_ENDED) {
            updateViews(true, true)
        } else if (playWhenReady) {
            adsManager.resume()
        } else {
            adsManager.pause()
        }
    }

    fun seekTo(positionMillis: Long): Boolean {
        // Without current media the player is not touched and false is returned.
        return if (currentAdMediaInfo != null) {
            player.seekTo(positionMillis)
            true
        } else {
            false
        }
    }
}
