package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import qc.NasViewStyleable

/**
 * Custom TextView class meant to be extended for View custom needs.
 */
open class NasTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    /**
     * The super calls reach TextView's implementations. Routing them to this class's overrides
     * would loop through the decorator forever.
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
     * Runs after the property initializers, so the first access below creates the decorator.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(
                attrs, NasViewStyleable.nasTextView
            )

        // Values with no ResizeMode mapping fall back to FIT.
        val resizeModeIdx = typedArray.getInt(NasViewStyleable.nasTextViewResizeMode, ResizeMode.FIT.value)
        nasViewDecorator.setResizeMode(ResizeMode.Companion.fromValue(resizeModeIdx) ?: ResizeMode.FIT)
        // Missing attributes give the decorator an aspect ratio of -1, a zero radius, a
        // transparent border and a zero border width.
        nasViewDecorator.setAspectRatio(typedArray.getFloat(NasViewStyleable.nasTextViewAspectRatio, -1f))
        nasViewDecorator.setCornerRadius(typedArray.getDimension(NasViewStyleable.nasTextViewCornerRadius, 0f))
        nasViewDecorator.setBorderColor(typedArray.getColor(NasViewStyleable.nasTextViewBorderColor, Color.TRANSPARENT))
        nasViewDecorator.setBorderWidth(typedArray.getDimension(NasViewStyleable.nasTextViewBorderWidth, 0f))

        // Recycled only after every attribute above has been read.
        typedArray.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    /**
     * The lint suppression is needed because TextView.draw is invoked only via superDrawFun inside
     * the decorator.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    /**
     * The decorator is responsible for setting the measured dimension, itself or via
     * superOnMeasureFun. Android throws if neither does.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(
            widthMeasureSpec,
            heightMeasureSpec
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // TextView handles the size change before the decorator reacts to it.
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
