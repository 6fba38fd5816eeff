/*
 * Shows call-to-action text in which the first literal placeholder is drawn as an image span,
 * built from styled attributes for drawable, padding and corner radius, optionally over a rounded
 * background. TextView's constructor can call setText before this class's fields exist. That early
 * call stores plain text and posts a retry. Every later setText cancels any pending retry and runs
 * applyText, which swaps the placeholder for the span.
 */
package com.naver.ads.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.DrawableRes
import util.DensityUtil
import common.Drawables
import common.Styleable
import java.util.regex.Pattern

/**
 * Custom TextView that replaces the "%%GT_IMG%%" placeholder in text with an image.
 */
open class CtaTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : TextView(context, attrs, defStyleAttrs) {

    private val hasBackground: Boolean

    @DrawableRes
    private val drawableResId: Int

    private val spanPadding: Float

    private val cornerRadius: Float

    /**
     * Set to true only as the last step of init, so a false value means setText is being called
     * from the superclass constructor.
     */
    private var initialized = false

    private var pendingRunnable: Runnable? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, Styleable.ctaTextView)
        hasBackground = typedArray.getBoolean(Styleable.ctaTextViewHasBackground, true)
        drawableResId =
            typedArray.getResourceId(Styleable.ctaTextViewDrawable, Drawables.ctaIcon)
        // Defaults to 0 dp of padding and a 4 dp corner radius; both are passed only to the image
        // span.
        spanPadding = typedArray.getDimension(
            Styleable.ctaTextViewSpanPadding, DensityUtil.dpToPx(
                context, 0f
            )
        )
        cornerRadius =
            typedArray.getDimension(Styleable.ctaTextViewCornerRadius, DensityUtil.dpToPx(context, 4f))
        typedArray.recycle()

        // This background uses its own fixed 4 dp radius, not the cornerRadius attribute.
        setRoundedBackground(hasBackground)
        this.minWidth = 0
        this.minHeight = 0

        initialized = true
    }

    fun setRoundedBackground(hasBackground: Boolean) {
        val drawable = if (hasBackground) {
            PaintDrawable(Color.parseColor("#66000000")).apply {
                setCornerRadius(DensityUtil.dpToPx(context, 4f))
            }
        } else null
        background = drawable
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!initialized) {
            // Called from the superclass constructor before the fields are set, so set the text again once posted.
            super.setText(text, type)
            // The runnable captures the original text and type; when it runs after init, the else
            // branch applies the span.
            pendingRunnable = Runnable {
                setText(text, type)
            }
            post(pendingRunnable)

        } else {
            // A later setText drops the queued retry so it cannot overwrite newer text.
            removeCallbacks(pendingRunnable)
            pendingRunnable = null
            applyText(text, type)
        }
    }

    private fun applyText(text: CharSequence?, type: BufferType?) {
        var newText = text

        text?.let {
            val matcher = imagePlaceholderPattern.matcher(it)
            // Only the first match is replaced: for "Install %%GT_IMG%%" the span covers indices 8
            // to 18, and any second placeholder stays as literal text.
            if (matcher.find()) {
                val placeholder = matcher.group()

                // The placeholder characters stay in the text; the span draws the image over their
                // range.
                val spannableString = SpannableString(it)  // Use original text
                val span = CtaImageSpan(
                    context, drawableResId, spanPadding, cornerRadius
                )
                // With EXCLUSIVE_EXCLUSIVE, text typed at either edge of the span is not absorbed
                // into the image.
                spannableString.setSpan(
                    span, matcher.start(), matcher.start() + placeholder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                newText = spannableString
            }
        }

        // Null text, or text with no placeholder, reaches the superclass unchanged.
        super.setText(newText, type)
    }

    companion object {
        /**
         * The percent signs are escaped, so the pattern matches only the literal placeholder.
         */
        private val imagePlaceholderPattern: Pattern = Pattern.compile("\\%\\%GT_IMG\\%\\%")
    }
}
