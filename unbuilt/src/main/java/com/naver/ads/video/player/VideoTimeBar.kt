/*
 * Draws a horizontal video progress bar in three layers (unplayed, buffered, played) and is fed by
 * ProgressListener updates. Colors, bar height and corner radius come from styled attributes, with
 * resource and dp defaults, and the setters can change colors and radius later. onLayout fixes the
 * bar rectangle from the view size and padding. updateBounds then moves the buffered and played
 * right edges by their share of the duration and invalidates. onDraw paints the layers back to
 * front, so played covers buffered and buffered covers unplayed.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import eg.RangeFactory
import util.DensityUtil
import player.PlayerState
import player.ProgressColors
import player.ProgressUpdate
import player.StyleAttrs
import listener.ProgressListener
import wg.MathUtil

internal class VideoTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ProgressListener {

    internal val playedPaint = Paint()
    internal val bufferedPaint = Paint()
    internal val unplayedPaint = Paint()

    private val barBounds = RectF()
    private val playedBounds = RectF()
    private val bufferedBounds = RectF()

    /**
     * Pixel height, used both to centre the bar vertically in onLayout and as the preferred height
     * in onMeasure.
     */
    private val barHeight: Int
    private var cornerRadius: Int
    private var durationMs: Long
    private var playedMs: Long
    private var bufferedMs: Long

    init {
        val attributes = context.obtainStyledAttributes(attrs, StyleAttrs.ATTRS)
        playedPaint.color = attributes.getColor(
            StyleAttrs.PLAYED_COLOR,
            ContextCompat.getColor(context, ProgressColors.PLAYED)
        )
        bufferedPaint.color = attributes.getInt(
            StyleAttrs.BUFFERED_COLOR,
            ContextCompat.getColor(context, ProgressColors.BUFFERED)
        )
        unplayedPaint.color = attributes.getInt(
            StyleAttrs.UNPLAYED_COLOR,
            ContextCompat.getColor(context, ProgressColors.UNPLAYED)
        )
        barHeight = attributes.getDimensionPixelSize(
            StyleAttrs.BAR_HEIGHT,
            DensityUtil.dpToPx(context, BAR_HEIGHT_DP)
        )
        cornerRadius = attributes.getDimensionPixelSize(
            StyleAttrs.CORNER_RADIUS,
            DensityUtil.dpToPx(context, CORNER_RADIUS_DP)
        )
        // All times start at zero, so the bar shows only the plain track until the first update
        // arrives.
        durationMs = 0
        playedMs = 0
        bufferedMs = 0
        attributes.recycle()
    }

    /**
     * Both layer rectangles start as copies of the bar, and only their right edges move. For
     * example, a bar from 10 to 210 with duration 60000, buffered 30000 and played 15000 gets a
     * buffered right edge of 10 + 100 = 110 and a played right edge of 10 + 50 = 60.
     */
    private fun updateBounds() {
        playedBounds.set(barBounds)
        bufferedBounds.set(barBounds)

        if (durationMs > 0) {
            // The buffered width is truncated to whole pixels while the played width stays
            // fractional. The min clamp keeps times past the duration from drawing beyond the bar.
            val bufferedBarWidth = (barBounds.width() * bufferedMs / durationMs).toInt()
            bufferedBounds.right =
                MathUtil.min(barBounds.left + bufferedBarWidth, barBounds.right)

            val playedBarWidth = barBounds.width() * playedMs / durationMs
            playedBounds.right =
                MathUtil.min(barBounds.left + playedBarWidth, barBounds.right)
        } else {
            // Without a positive duration, both layers collapse to zero width at the bar's left
            // edge.
            bufferedBounds.right = barBounds.left
            playedBounds.right = barBounds.left
        }

        invalidate()
    }

    private fun drawBar(canvas: Canvas) {
        // A negative radius is treated as square corners.
        val barCornerRadius = if (cornerRadius > 0) {
            cornerRadius.toFloat()
        } else {
            0F
        }

        val barHeight = barBounds.height()
        val barTop = barBounds.centerY() - barHeight / 2
        val barBottom = barTop + barHeight

        // With no known duration, the whole bar is drawn as the unplayed track with square
        // corners.
        if (durationMs <= 0) {
            canvas.drawRect(
                barBounds.left,
                barBounds.top,
                barBounds.right,
                barBounds.bottom,
                unplayedPaint
            )
        } else {
            // The track's start and end come from a range built over the bar's left and right
            // edges. The unplayed track is drawn only when that start lies before the end.
            val barRange = RangeFactory.create(barBounds.left, barBounds.right)
            val barRangeStart = barRange.first.toFloat()
            val barRangeEnd = barRange.second.toFloat()
            if (barRangeStart < barRangeEnd) {
                canvas.drawRect(barRangeStart, barTop, barRangeEnd, barBottom, unplayedPaint)
            }

            val bufferedRight = bufferedBounds.right
            if (barRangeStart < bufferedRight) {
                // A layer that reaches exactly to the track end keeps square right corners so it
                // lines up with the track. A shorter layer gets rounded right corners.
                val bufferedCornerRadius = if (barRangeEnd == bufferedRight) {
                    0F
                } else {
                    barCornerRadius
                }
                val radiusArray = cornerRadii(bufferedCornerRadius)
                val path = Path()
                path.addRoundRect(
                    RectF(
                        barRangeStart,
                        barTop,
                        bufferedRight,
                        barBottom
                    ),
                    radiusArray,
                    Path.Direction.CW
                )
                canvas.drawPath(path, bufferedPaint)
            }

            // Played is drawn after buffered so it sits on top wherever the two overlap.
            val playedRight = playedBounds.right
            if (barRangeStart < playedRight) {
                val playedCornerRadius = if (barRangeEnd == playedRight) {
                    0F
                } else {
                    barCornerRadius
                }
                val radiusArray = cornerRadii(playedCornerRadius)
                val path = Path()
                path.addRoundRect(
                    RectF(
                        barRangeStart,
                        barTop,
                        playedRight,
                        barBottom
                    ),
                    radiusArray,
                    Path.Direction.CW
                )
                canvas.drawPath(path, playedPaint)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Saving and restoring keeps any canvas changes made while drawing from leaking to later
        // drawing.
        canvas.save()
        drawBar(canvas)
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The bar is centred vertically in view-local coordinates. For example, a height of 20
        // with barHeight 4 gives barY = 8, so the bar spans 8 to 12.
        val barY = (bottom - top - barHeight).toFloat() / 2
        val barLeft = paddingLeft.toFloat()
        val barRight = ((right - left) - paddingRight).toFloat()
        barBounds.set(barLeft, barY, barRight, barY + barHeight)
        updateBounds()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // UNSPECIFIED height takes barHeight, AT_MOST takes the smaller of barHeight and the
        // limit, and EXACTLY keeps the given size. Width always takes the spec size.
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightSize = barHeight
        } else if (heightMode != View.MeasureSpec.EXACTLY) {
            heightSize = MathUtil.min(barHeight, heightSize)
        }

        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), heightSize)
    }

    fun setBufferedColor(color: Int) {
        bufferedPaint.color = color
        invalidate()
    }

    fun setCornerRadius(radius: Int) {
        // Only a redraw is needed, because the radius affects drawing but not the layer bounds.
        cornerRadius = radius
        invalidate()
    }

    fun setPlayedColor(color: Int) {
        playedPaint.color = color
        invalidate()
    }

    fun setUnplayedColor(color: Int) {
        unplayedPaint.color = color
        invalidate()
    }

    override fun update(state: PlayerState, progressUpdate: ProgressUpdate, forceUpdate: Boolean) {
        // The EMPTY marker resets all times to zero. Any other update copies its times before the
        // layer edges are recomputed.
        if (progressUpdate == ProgressUpdate.EMPTY) {
            durationMs = 0
            playedMs = 0
            bufferedMs = 0
        } else {
            durationMs = progressUpdate.durationMs
            playedMs = progressUpdate.playedMs
            bufferedMs = progressUpdate.bufferedMs
        }
        updateBounds()
    }

    // Only the right-hand corners are rounded.
    private fun cornerRadii(cornerRadius: Float): FloatArray {
        // Path.addRoundRect takes x,y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the second and third pairs carry the radius.
        return floatArrayOf(
            0f, 0f,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            0f, 0f
        )
    }

    companion object {
        /**
         * These defaults are in dp and are converted to pixels in init when no style attribute is
         * given.
         */
        private const val BAR_HEIGHT_DP = 4f
        private const val CORNER_RADIUS_DP = 2f
    }
}
