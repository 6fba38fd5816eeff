/*
 * Scrolls a row horizontally and measures its child with an UNSPECIFIED width, so the child can
 * grow past the viewport. Both measure overrides pass the available width, after padding and
 * margins, as the spec's size. Touch interception depends on scroll room. With room, the parent's
 * interception is blocked from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Without room, this
 * view never intercepts.
 */
package com.naver.gfpsdk.internal.provider.admute

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView

/**
 * Horizontal scroll view for AdMute feedback buttons.
 *
 * While it can scroll, it asks its parent not to intercept touch events.
 */
class InterceptingHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    /**
     * This is false only when the content fits and leaves no room to scroll in either direction.
     */
    private fun canScrollEitherDirection(): Boolean {
        return (
            canScrollHorizontally(1) || canScrollHorizontally(
                -1
            )
            )
    }

    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        val lp = child.layoutParams
        val horizontalPadding = paddingLeft + paddingRight
        // For a width of 360 with 16 padding on each side, the size is 328. coerceAtLeast keeps
        // the size from going negative.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(
            0.coerceAtLeast(
                MeasureSpec.getSize(parentWidthMeasureSpec) - horizontalPadding
            ),
            MeasureSpec.UNSPECIFIED
        )
        val childHeightSpec = getChildMeasureSpec(
            parentHeightMeasureSpec,
            paddingTop + paddingBottom,
            lp.height
        )
        child.measure(childWidthSpec, childHeightSpec)
    }

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        // Requires MarginLayoutParams; any other params make this cast throw ClassCastException.
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val horizontalPadding = paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin
        val childWidthSpec = MeasureSpec.makeMeasureSpec(
            0.coerceAtLeast(
                MeasureSpec.getSize(parentWidthMeasureSpec) - horizontalPadding - widthUsed
            ),
            MeasureSpec.UNSPECIFIED
        )
        val verticalPadding = paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin
        val childHeightSpec = getChildMeasureSpec(
            parentHeightMeasureSpec,
            verticalPadding + heightUsed,
            lp.height
        )
        child.measure(childWidthSpec, childHeightSpec)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val parent = parent
        if (parent != null) {
            if (canScrollEitherDirection()) {
                when (ev?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }

                    else -> {}
                }
            } else {
                // Skipping super means this view starts no drag of its own while the content fits,
                // and the parent's flag is left as it was.
                return false
            }
        }
        // Reached when there is no parent or when there is room to scroll; normal scroll handling
        // decides.
        return super.onInterceptTouchEvent(ev)
    }
}
