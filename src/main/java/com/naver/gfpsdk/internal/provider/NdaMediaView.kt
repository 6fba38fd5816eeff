/*
 * Stacks media content over a background layer made of an image and a dimming overlay. The layer
 * is added in init, put back by removeAllViews and skipped by removeView, so it survives content
 * swaps. onMeasure sizes the view from the other children, then hands that size to the layer so it
 * covers the content.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import views.layoutChild

internal class NdaMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Added before any content, so it sits at index 0 and is drawn beneath children added later.
     */
    private val blurContainer: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }
    private val blurImage: ImageView = ImageView(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val blurOverlay: View = View(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    init {
        blurContainer.addView(blurImage)
        blurContainer.addView(blurOverlay)
        addView(blurContainer)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        // keep blurContainer in view hierarchy.
        addView(blurContainer)
    }

    override fun removeView(view: View?) {
        // blurContainer is never removed.
        if (blurContainer != view) {
            super.removeView(view)
        }
    }

    fun setBlurDrawable(blurDrawable: Drawable) {
        blurImage.setImageDrawable(blurDrawable)
        // An alpha of 127 out of 255 gives a roughly half-opaque black tint over the image.
        blurOverlay.setBackgroundColor(Color.argb(127, 0, 0, 0))
    }

    fun clearBlur() {
        blurImage.setImageDrawable(null)
        blurOverlay.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A single child needs no custom sizing, so the default measurement is used.
        if (childCount == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        var width = 0
        var height = 0

        // size from all children except blurContainer
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != blurContainer) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                val (childW, childH) = child.measuredWidth to child.measuredHeight

                // Each child's width is raised to the suggested minimum, resolved against the
                // spec, and kept only if it is the largest so far. With AT_MOST 300, children of
                // 200 and 400 give 200, then 300.
                width = resolveSize(suggestedMinimumWidth.coerceAtLeast(childW), widthMeasureSpec)
                    .coerceAtLeast(width)
                height = resolveSize(childH, heightMeasureSpec).coerceAtLeast(height)
            }
        }

        // blurContainer is left out of the loop above and receives the final size here, so it
        // follows the content rather than driving it.
        blurContainer.layoutChild(width, height)
        setMeasuredDimension(width, height)
    }
}
