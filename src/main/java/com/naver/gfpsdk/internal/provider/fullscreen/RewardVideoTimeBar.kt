/*
 * Progress bar for reward video playback, driven by ProgressListener updates. update() stores
 * duration, position and buffered position. updateRects then turns them into right edges measured
 * along trackRect, which onLayout computes, and calls invalidate. onDraw paints three segments
 * that do not overlap: progress, then buffered, then the remaining track. A thumb circle at
 * scrubPositionMillis is drawn on top of them. Height falls back to a 5 dp bar, and 2 dp of
 * vertical padding sits on each side of it.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.min
import listener.ProgressListener
import player.PlayerState
import player.ProgressUpdate
import com.caldetec.gs25.R
import util.DensityUtil

/**
 * 리워드 동영상의 재생 진행 상태를 표시하는 바입니다.
 */
class RewardVideoTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle), ProgressListener {

    /** The scrub position in milliseconds. */
    private var scrubPositionMillis = 0L
    private var durationMillis = 0L
    private var positionMillis = 0L
    private var bufferedMillis = 0L

    /**
     * trackRect covers the whole bar. The other two rectangles are copies of it with shortened
     * right edges.
     */
    private val trackRect = RectF()
    private val progressRect = RectF()
    private val bufferedRect = RectF()
    private val progressPaint = Paint()
    private val bufferedPaint = Paint()
    private val trackPaint = Paint()
    private val barHeight: Int

    init {
        progressPaint.color = ContextCompat.getColor(context, R.color.time_bar_progress_color)
        bufferedPaint.color = ContextCompat.getColor(context, R.color.time_bar_buffered_color)
        trackPaint.color = ContextCompat.getColor(context, R.color.time_bar_track_color)
        barHeight = DensityUtil.dpToPx(context, BAR_HEIGHT_DP)
        // drawTrack subtracts this padding from the bar height. For example, a 10 px bar with 4 px
        // of padding on each side draws 2 px segments, centred.
        setPadding(
            0,
            DensityUtil.dpToPx(context, VERTICAL_PADDING_DP),
            0,
            DensityUtil.dpToPx(context, VERTICAL_PADDING_DP)
        )
    }

    /**
     * Sets the position in milliseconds to which the time bar will be scrubbed.
     *
     * @param scrubPosition The scrub position in milliseconds.
     */
    fun setScrubPosition(scrubPosition: Long) {
        // Only stores the value without invalidating, so the thumb moves at the next redraw, such
        // as after the next update().
        scrubPositionMillis = scrubPosition
    }

    /**
     * The track is drawn before the thumb so the thumb sits on top.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        drawTrack(canvas)
        drawThumb(canvas)
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Despite its name, centerY holds the top edge of a bar of barHeight centred in the view.
        // For example, a height of 30 and a bar of 10 give a bar spanning 10 to 20.
        val centerY = (b - t - barHeight) / 2f
        val start = paddingLeft.toFloat()
        val end = (r - l - paddingRight).toFloat()
        trackRect[start, centerY, end] = centerY + barHeight
        updateRects()
    }

    /**
     * UNSPECIFIED uses barHeight, EXACTLY uses the given size, and AT_MOST uses the smaller of the
     * two. The width always takes the spec size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        val height: Int = if (heightMode == MeasureSpec.UNSPECIFIED) {
            barHeight
        } else if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight
        } else {
            min(barHeight, measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun update(state: PlayerState, progressUpdate: ProgressUpdate, playWhenReady: Boolean) {
        // A missing position zeroes all three values, so the next draw shows an empty track.
        if (progressUpdate == ProgressUpdate.NO_POSITION) {
            this.durationMillis = 0
            this.positionMillis = 0
            this.bufferedMillis = 0
        } else {
            this.durationMillis = progressUpdate.duration
            this.positionMillis = progressUpdate.position
            this.bufferedMillis = progressUpdate.bufferedPosition
        }
        updateRects()
    }

    private fun drawTrack(canvas: Canvas) {
        val trackHeight = trackRect.height() - paddingTop - paddingBottom
        val top = trackRect.centerY() - trackHeight / 2f
        val bottom = top + trackHeight
        // Without a duration, the full trackRect is painted in the track colour, padding included.
        if (durationMillis <= 0) {
            canvas.drawRect(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, trackPaint)
        } else {
            // The grey track starts after whichever of the progress and buffered edges reaches
            // further right.
            val trackLeft = max(max(trackRect.left, bufferedRect.right), progressRect.right)
            val trackRight = trackRect.right
            if (trackLeft < trackRight) {
                canvas.drawRect(
                    trackLeft,
                    top,
                    trackRight,
                    bottom,
                    trackPaint
                )
            }
            // The buffered segment begins where progress ends, so the two never overlap.
            val bufferedLeft = max(bufferedRect.left, progressRect.right)
            val bufferedRight = bufferedRect.right
            if (bufferedRight > bufferedLeft) {
                canvas.drawRect(
                    bufferedLeft,
                    top,
                    bufferedRight,
                    bottom,
                    bufferedPaint
                )
            }
            if (progressRect.width() > 0) {
                canvas.drawRect(
                    progressRect.left, top, progressRect.right,
                    bottom, progressPaint
                )
            }
        }
    }

    private fun drawThumb(canvas: Canvas) {
        // No thumb is drawn without a duration, with no scrub position, or when the scrub position
        // is at the end.
        if (durationMillis <= 0 || scrubPositionMillis <= 0) {
            return
        }
        if (durationMillis == scrubPositionMillis) {
            return
        }
        val position: Float = trackRect.width() * (scrubPositionMillis.toFloat() / durationMillis)
        val radius: Float = trackRect.height() / 2f
        canvas.drawCircle(position, trackRect.centerY(), radius, progressPaint)
    }

    /**
     * Example: width 400, duration 10000, buffered 5000 and position 2500 give a buffered right
     * edge of left + 200 and a progress right edge of left + 100. Values past the duration are
     * clamped to trackRect.right, and the buffered width is truncated to an integer.
     */
    private fun updateRects() {
        bufferedRect.set(trackRect)
        progressRect.set(trackRect)
        if (durationMillis > 0) {
            val bufferedWidth =
                (trackRect.width() * bufferedMillis.toFloat() / durationMillis).toInt()
            bufferedRect.right = min(trackRect.left + bufferedWidth, trackRect.right)
            val progressWidth =
                trackRect.width() * positionMillis.toFloat() / durationMillis
            progressRect.right = min(trackRect.left + progressWidth, trackRect.right)
        } else {
            bufferedRect.right = trackRect.left
            progressRect.right = trackRect.left
        }
        invalidate()
    }

    companion object {
        /** The height of the time bar's bar in dp.  */
        private const val BAR_HEIGHT_DP = 5f

        /** The vertical padding around the bar in dp.  */
        private const val VERTICAL_PADDING_DP = 2f
    }
}
