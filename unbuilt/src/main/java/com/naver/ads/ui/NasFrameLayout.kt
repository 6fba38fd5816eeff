package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import qc.NasViewStyleable

/**
 * custom layout class meant to be extended for View custom needs.
 */
open class NasFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The lambdas call FrameLayout's own onMeasure, draw and dispatchDraw. Calling this view's
     * overrides instead would recurse back into the decorator.
     */
    private val nasViewDecoratorLazy: Lazy<NasViewDecorator> = lazy {
        NasViewDecorator(
            view = this,
            superOnMeasureFun = { widthMeasureSpec, heightMeasureSpec ->
                super.onMeasure(
                    widthMeasureSpec,
                    heightMeasureSpec
                )
            },
            superDrawFun = { canvas -> super.draw(canvas) },
            superDispatchDrawFun = { canvas -> super.dispatchDraw(canvas) }
        )
    }
    private val nasViewDecorator by nasViewDecoratorLazy


    /**
     * Property initializers run before this block, so the lazy decorator is created on its first
     * use here.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(
                attrs, NasViewStyleable.nasFrameLayout
            )

        // An int that fromValue does not map falls back to FIT.
        val resizeModeIdx = typedArray.getInt(NasViewStyleable.nasFrameLayoutResizeMode, ResizeMode.FIT.value)
        nasViewDecorator.setResizeMode(ResizeMode.Companion.fromValue(resizeModeIdx) ?: ResizeMode.FIT)
        // Unset attributes give the decorator an aspect ratio of -1, a zero radius, a transparent
        // border and a zero border width.
        nasViewDecorator.setAspectRatio(typedArray.getFloat(NasViewStyleable.nasFrameLayoutAspectRatio, -1f))
        nasViewDecorator.setCornerRadius(typedArray.getDimension(NasViewStyleable.nasFrameLayoutCornerRadius, 0f))
        nasViewDecorator.setBorderColor(typedArray.getColor(NasViewStyleable.nasFrameLayoutBorderColor, Color.TRANSPARENT))
        nasViewDecorator.setBorderWidth(typedArray.getDimension(NasViewStyleable.nasFrameLayoutBorderWidth, 0f))

        // The TypedArray must not be read after recycle.
        typedArray.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    /**
     * super.draw is reached only through superDrawFun held by the decorator, hence the lint
     * suppression.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Android requires setMeasuredDimension during onMeasure, so the decorator must set it
        // directly or through superOnMeasureFun.
        nasViewDecorator.onMeasure(
            widthMeasureSpec,
            heightMeasureSpec
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Super runs first, then the decorator sees the new size.
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Sets the aspect ratio for the View.
     *
     * @param ratio aspect ratio value.
     */
    fun setAspectRatio(ratio: Float) {
        nasViewDecorator.setAspectRatio(ratio)
    }

    /**
     * Sets the aspect ratio listener for the View.
     *
     * @param listener an aspect ratio listener
     */
    fun setAspectRatioListener(listener: AspectRatioListener?) {
        nasViewDecorator.setAspectRatioListener(listener)
    }

    /**
     * Sets the border color for the View.
     *
     * @param borderColor Border color
     */
    fun setBorderColor(borderColor: Int) {
        nasViewDecorator.setBorderColor(borderColor)
    }

    /**
     * Sets the border width for the View.
     *
     * @param borderWidth Border Width
     */
    fun setBorderWidth(borderWidth: Float) {
        nasViewDecorator.setBorderWidth(borderWidth)
    }

    /**
     * Sets the corner radius for the View.
     *
     * @param cornerRadius Corner Radius
     */
    fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * Sets the resize mode for the View.
     *
     * @param resizeMode Resize Mode
     */
    fun setResizeMode(resizeMode: ResizeMode) {
        nasViewDecorator.setResizeMode(resizeMode)
    }
}
