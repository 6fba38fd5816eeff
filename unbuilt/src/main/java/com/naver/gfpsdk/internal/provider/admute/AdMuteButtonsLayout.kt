/*
 * Arranges child buttons either in a grid of fixed-size cells or in one row. onMeasure and
 * onLayout branch on the same columns test, so the two passes agree. Sizes are read once from
 * attributes in init, with scaled defaults, while columns and itemHeight stay writable afterwards.
 * A grid needs at least as many children as columns; otherwise both passes fall back to the row.
 * Row children keep their own width unless useExactWidth asks for the width that computeItemWidth
 * derives.
 */
package com.naver.gfpsdk.internal.provider.admute

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import helpers.NativeAdViewBinder
import resources.Dimens
import resources.Styleable
import views.layoutChild

/**
 * Lays out AdMute feedback buttons either in a row or grid.
 */
class AdMuteButtonsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), NativeAdViewBinder {

    private val rowGap: Float
    private val columnGap: Float
    private val minItemWidth: Float
    private val paddingStart: Float
    private val paddingEnd: Float
    var itemHeight: Float
    var columns: Int = UNSET_COLUMNS
    private val useExactWidth: Boolean

    init {
        val typedArray = context.obtainStyledAttributes(attrs, Styleable.AdMuteButtonsLayout)
        rowGap = typedArray.getDimension(
            Styleable.rowGap,
            getScaledInt(this, Dimens.defaultRowGap).toFloat()
        )
        columnGap = typedArray.getDimension(
            Styleable.columnGap,
            getScaledInt(this, Dimens.defaultRowGap).toFloat()
        )
        minItemWidth = typedArray.getDimension(
            Styleable.minItemWidth,
            getScaledInt(this, Dimens.defaultMinItemWidth).toFloat()
        )
        paddingStart = typedArray.getDimension(
            Styleable.paddingStart,
            getScaledInt(this, Dimens.defaultPadding).toFloat()
        )
        paddingEnd = typedArray.getDimension(
            Styleable.paddingEnd,
            getScaledInt(this, Dimens.defaultPadding).toFloat()
        )
        itemHeight = typedArray.getDimension(
            Styleable.itemHeight,
            getScaledInt(this, Dimens.defaultItemHeight).toFloat()
        )
        // The default of -1 selects row mode, and so does 0.
        columns = typedArray.getInt(Styleable.columns, UNSET_COLUMNS)
        useExactWidth = typedArray.getBoolean(Styleable.useExactWidth, false)
        typedArray.recycle()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (columns > 0) {
            layoutGrid()
        } else {
            layoutRow()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (columns > 0) {
            measureGrid(widthSpec)
        } else {
            measureRow(widthSpec)
        }
    }

    private fun layoutGrid() {
        // Fewer children than columns falls back to a row, matching measureGrid.
        if (childCount >= columns) {
            for (i in 0 until childCount) {
                val row = i / columns
                val col = i % columns
                // Every column uses the first child's width. With 2 columns, index 3 lands at row
                // 1, column 1, so x = width + columnGap and y = itemHeight + rowGap.
                val x = col * (getChildAt(0).measuredWidth + columnGap)
                val y = row * (itemHeight + rowGap)
                val v = getChildAt(i)
                placeChild(v, x.toInt(), y.toInt())
            }
        } else {
            layoutRow()
        }
    }

    private fun layoutRow() {
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            var start = 0F
            if (index == 0) {
                start = paddingStart
            } else {
                // sum of the spans of all preceding children plus gaps
                var offset = 0F
                for (i in 0 until index) {
                    val prevView = getChildAt(i)
                    // Each child's start is paddingStart plus the span and gap of every earlier
                    // child, recomputed for each child.
                    offset += getChildSpan(prevView) + columnGap
                }
                start = offset + paddingStart
            }
            placeChild(view, start.toInt(), 0)
        }
    }

    private fun measureRow(widthSpec: Int) {
        val totalWidth: Number
        if (childCount > 0) {
            val clamp: Pair<Int, Int> = if (useExactWidth) {
                val itemWidth = computeItemWidth(widthSpec)
                itemWidth to View.MeasureSpec.EXACTLY
            } else {
                // Mode 0 is UNSPECIFIED, so children measure to their own width.
                0 to 0
            }
            val (childWidth, childHeight) = clamp
            var fitWidth = 0
            for (i in 0 until childCount) {
                getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(childWidth, childHeight),
                    MeasureSpec.makeMeasureSpec(itemHeight.toInt(), MeasureSpec.EXACTLY)
                )
                fitWidth += getChildAt(i).measuredWidth
            }
            // With padding of 16 on each side, three children of 100 and a gap of 8, the width is
            // 32 + 300 + 16 = 348.
            totalWidth = paddingStart + paddingEnd + fitWidth + columnGap * (childCount - 1)
        } else {
            // no children: take the width from the spec
            totalWidth = getSpecSize(widthSpec)
        }
        setMeasuredDimension(totalWidth.toInt(), itemHeight.toInt())
    }

    private fun measureGrid(widthSpec: Int) {
        if (childCount >= columns) {
            val itemWidth = computeItemWidth(widthSpec)
            // Rows round up: 5 children in 2 columns give 4 / 2 + 1 = 3 rows.
            val rows = (childCount - 1) / columns + 1
            for (i in 0 until childCount) {
                getChildAt(i).layoutChild(itemWidth, itemHeight.toInt())
            }
            // The width sums only cells and gaps; the paddings taken off in computeItemWidth are
            // not added back.
            val measuredWidth = itemWidth * columns + columnGap * (columns - 1)
            val measuredHeight = itemHeight * rows + rowGap * (rows - 1)
            setMeasuredDimension(measuredWidth.toInt(), measuredHeight.toInt())
        } else {
            measureRow(widthSpec)
        }
    }

    private fun computeItemWidth(widthSpec: Int): Int {
        val specWidth = getSpecSize(widthSpec)
        // Row mode with useExactWidth divides by 2.
        val divisor = columns.takeIf { it > 0 } ?: 2
        // With a spec of 360, a gap of 8, paddings of 16 each and 2 columns, the width is (360 - 8
        // - 32) / 2 = 160. It is raised to minItemWidth if smaller, then truncated to Int.
        var width = specWidth - columnGap * (divisor - 1) - (paddingStart + paddingEnd)
        width /= divisor
        width = minItemWidth.coerceAtLeast(width)
        return width.toInt()
    }

    private fun getSpecSize(widthMeasureSpec: Int): Int {
        return MeasureSpec.getSize(widthMeasureSpec)
    }

    private companion object {
        const val UNSET_COLUMNS = -1
    }

    // Height of the children laid out in rows of the given number of columns.
    private fun computeGridHeight(columns: Int): Float {
        // With no children one row is counted, giving itemHeight. columns must be nonzero, or the
        // division throws.
        val rows = if (childCount > 0) (childCount - 1) / columns + 1 else 1
        return rows * itemHeight + (rows - 1) * rowGap
    }
}
