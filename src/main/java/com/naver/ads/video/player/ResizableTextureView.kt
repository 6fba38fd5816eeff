/*
 * Sizes a TextureView to a fixed aspect ratio while it is measured, and can also scale and shift
 * its content through a transform matrix. onMeasure derives one side from the other according to
 * the resize type. setAspectRatio and setResizeType request a new layout only when the value
 * changes. After each layout, updateTransform turns the target size and anchor flags into a scale
 * pivot plus a translation and passes the matrix to setTransform.
 */
package com.naver.ads.video.player

import android.content.Context
import android.graphics.Matrix
import android.os.Build
import android.util.AttributeSet
import android.view.TextureView

internal class ResizableTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {
    /**
     * Chooses the branch in onMeasure; a value outside the resize-type constants leaves the
     * measured size at the incoming spec sizes.
     */
    private var resizeType: Int = RESIZE_TYPE_FIT
    private var targetWidth = 0f
    private var targetHeight = 0f
    private var translationX = 0f
    private var translationY = 0f
    private var aspectRatio: Float = 16f / 9f
    /**
     * Bit set of anchor flags; by default the scale pivot is the view centre.
     */
    private var anchorFlags: Int = ANCHOR_CENTER_HORIZONTAL or ANCHOR_CENTER_VERTICAL

    fun updateTransform() {
        val fitSize = measuredWidth to measuredHeight
        val baseWidth = fitSize.first
        val baseHeight = fitSize.second

        // With neither target positive, the transform is left untouched; a single positive target
        // scales only that axis, and the other keeps factor 1 (a 540 target width on a 1080-wide
        // view gives scaleX 0.5).
        if (targetWidth <= 0f && targetHeight <= 0f) {
            return
        }

        val scaleX = if (targetWidth <= 0f) 1f else targetWidth / baseWidth
        val scaleY = if (targetHeight <= 0f) 1f else targetHeight / baseHeight

        var anchorX = 0f
        if (hasAnchor(ANCHOR_LEFT)) {
            anchorX = 0f
        }
        if (hasAnchor(ANCHOR_RIGHT)) {
            anchorX = width.toFloat()
        }

        // Centre flags are tested after the edge flags, so they win when both are set.
        if (hasAnchor(ANCHOR_CENTER_HORIZONTAL)) {
            anchorX = width.toFloat() / 2f
        }
        var anchorY = 0f
        if (hasAnchor(ANCHOR_TOP)) {
            anchorY = 0f
        }
        if (hasAnchor(ANCHOR_BOTTOM)) {
            anchorY = height.toFloat()
        }

        if (hasAnchor(ANCHOR_CENTER_VERTICAL)) {
            anchorY = height.toFloat() / 2f
        }
        // Below Lollipop a new Matrix seeded from the view's matrix is used; on newer releases the
        // scale is written into the matrix object the view returns.
        val matrix: Matrix
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            matrix = Matrix()
            matrix.set(this.matrix)
        } else {
            matrix = this.matrix
        }
        // setScale resets the matrix, so the result is always one scale about the anchor followed
        // by the translation, never an accumulation of earlier calls.
        matrix.setScale(scaleX, scaleY, anchorX, anchorY)
        matrix.postTranslate(translationX, translationY)
        setTransform(matrix)
    }

    private fun hasAnchor(anchorType: Int): Boolean {
        // True only when every bit of anchorType is set in anchorFlags.
        return anchorFlags and anchorType == anchorType
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateTransform()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val viewRatio = widthSize.toFloat() / heightSize.toFloat()
        // Positive when the content is wider than the box. Example: 16:9 in 1080x1920 gives
        // viewRatio 0.5625 and scale about 2.16, so FIT sets height 1080 / 1.778 = 607 while ZOOM
        // sets width 1920 * 1.778 = 3413.
        val scale = aspectRatio / viewRatio - 1f

        when (resizeType) {
            RESIZE_TYPE_FIT -> {
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    heightSize = (widthSize / aspectRatio).toInt()
                } else if (scale > 0) {
                    heightSize = (widthSize / aspectRatio).toInt()
                } else {
                    widthSize = (heightSize * aspectRatio).toInt()
                }
            }

            RESIZE_TYPE_FIXED_WIDTH -> {
                heightSize = (widthSize / aspectRatio).toInt()
            }

            RESIZE_TYPE_FIXED_HEIGHT -> {
                widthSize = (heightSize * aspectRatio).toInt()
            }

            // ZOOM covers the box, overflowing on one axis instead of leaving bars.
            RESIZE_TYPE_ZOOM -> {
                if (scale > 0) {
                    widthSize = (heightSize * aspectRatio).toInt()
                } else {
                    heightSize = (widthSize / aspectRatio).toInt()
                }
            }
        }

        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        )
    }

    fun setAspectRatio(aspectRatio: Float) {
        // Ratios that are not positive are ignored, and an unchanged value skips relayout.
        if (aspectRatio > 0 && this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            requestLayout()
        }
    }

    fun setResizeType(resizeType: Int) {
        if (this.resizeType != resizeType) {
            this.resizeType = resizeType
            requestLayout()
        }
    }

    companion object {
        // Resize types: how the measured size follows the aspect ratio
        private const val RESIZE_TYPE_FIT = 0
        private const val RESIZE_TYPE_FIXED_WIDTH = 1
        private const val RESIZE_TYPE_FIXED_HEIGHT = 2
        private const val RESIZE_TYPE_ZOOM = 4

        // Anchor flags for the pivot of the scale transform
        private const val ANCHOR_LEFT = 1
        private const val ANCHOR_RIGHT = 2
        private const val ANCHOR_TOP = 4
        private const val ANCHOR_BOTTOM = 8
        private const val ANCHOR_CENTER_HORIZONTAL = 16
        private const val ANCHOR_CENTER_VERTICAL = 32
    }
}
