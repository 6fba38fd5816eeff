/*
 * Compound view that counts down the seconds until the close button appears and then changes into
 * a reward label with a close icon. updateCountdown takes playback time and writes the remaining
 * whole seconds into the count text. When playback comes within CLOSE_THRESHOLD_MILLIS of the
 * reward grant time or of the end, it calls playAnimation instead. That animation fades the count
 * number out, fades the reward text and icon in, and widens the count view to the reward text's
 * width. The AnimatorSet is built once; once it exists, updateCountdown does nothing.
 * countFraction scales the alpha of the count colours and is shared by updateCountText,
 * showRewardText and the fade-out animator. showRewardText jumps straight to the animation's end
 * state without animating.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import java.text.MessageFormat
import kotlin.math.ceil
import kotlin.math.roundToInt
import com.caldetec.gs25.R

/**
 * 리워드 동영상에서 닫기 버튼과 리워드 텍스트를 합친 버튼입니다.
 */
class RewardVideoCloseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Kept so the animation start can attach it to the close icon again.
     */
    private var closeClickListener: View.OnClickListener? = null
    /**
     * Attached to the icon at animation start only when a companion ad exists and the animation is
     * not for the end card.
     */
    private var rewardClickListener: View.OnClickListener? = null

    private val countTextColor =
        ResourcesCompat.getColor(resources, R.color.count_text_color, null)
    private val rewardTextColor =
        ResourcesCompat.getColor(resources, R.color.reward_text_color, null)
    private val interpolator = AccelerateInterpolator(1.3f)
    /**
     * MessageFormat pattern; updateCountText substitutes the seconds string into it.
     */
    private val countTemplate = resources.getString(R.string.reward_video_count_text)
    /**
     * Stays null until the first playAnimation call. Once set, it blocks every later
     * updateCountdown step.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * A value of 1 draws the count colours at full alpha and 0 makes them transparent.
     */
    private var countFraction = 1f

    /**
     * Kotlin runs initializers in declaration order, so inflation must come before the
     * findViewById properties below. If it came after them, findViewById would return null and the
     * !! checks would throw.
     */
    init {
        inflate(context, R.layout.reward_video_close_button, this)
    }

    private val countTextView = findViewById<TextView>(R.id.close_count_text_button)!!.apply {
        setOnClickListener(null)
    }

    private val rewardTextView = findViewById<TextView>(R.id.close_reward_text_button)!!.apply {
        setOnClickListener(null)
    }

    val closeIconView: ImageView = findViewById(R.id.reward_video_close_icon)!!

    /**
     * Returns the reward text only when its alpha is exactly 1, so during the fade-in it still
     * returns the count text.
     */
    val currentText: String
        get() {
            val textView: TextView =
                if (rewardTextView.alpha == 1f) rewardTextView else countTextView
            return textView.text.toString()
        }

    @SuppressLint("SetTextI18n")
    fun showRewardText() {
        rewardTextView.alpha = 1f
        countFraction = 0f
        countTextView.setTextColor(blendColor(rewardTextColor, countFraction))
        setCloseButtonState(true, 1L)
        countTextView.width = rewardTextView.width

        // Accessibility 비활성화
        countTextView.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Keeps the RGB channels and scales only the alpha. For example, alpha 255 with fraction 0.5
     * gives 127.5, which rounds to 128.
     */
    private fun blendColor(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val alpha = Color.alpha(color) * fraction
        return Color.argb(alpha.roundToInt(), red, green, blue)
    }

    fun setRewardClickListener(clickListener: OnClickListener) {
        rewardClickListener = clickListener
    }

    @SuppressLint("SetTextI18n")
    fun updateCountText(secNumber: Long) {
        val sec = secNumber.toString()
        val title = MessageFormat.format(countTemplate, sec)
        val beginIndex = title.indexOf(sec, 0, false)
        if (beginIndex > -1) {
            val spannableString = SpannableString(title)
            val firstSpan =
                ForegroundColorSpan(blendColor(countTextColor, countFraction))
            spannableString.setSpan(
                firstSpan, beginIndex, beginIndex + sec.length,
                0
            )
            val spannable: Spannable = SpannableStringBuilder()
                .append(spannableString)
            countTextView.setText(
                spannable,
                TextView.BufferType.SPANNABLE
            )
        }
    }
    /**
     * The target is rewardGrantTime when it lies in 1 until durationTimeMills, otherwise the full
     * duration. Example: duration 30000, grant 15000 and current 12300 give 15000 - 50 > 12300, so
     * the count is ceil(2700 / 1000) = 3. At current 14960, the animation plays.
     */
    fun updateCountdown(
        currentTimeMills: Long,
        durationTimeMills: Long,
        rewardGrantTime: Long = 0L,
        hasCompanionAd: Boolean
    ) {
        val showCloseButtonAfterMills = if (rewardGrantTime in 1 until durationTimeMills) {
            rewardGrantTime
        } else {
            durationTimeMills
        }
        // showCloseButtonAfterMills 가 0이면 애니메이션을 동작시키지않습니다
        if (showCloseButtonAfterMills > 0 && animatorSet == null) {
            // && binds tighter than ||, so the duration check alone can start the animation even
            // when a grant time is set.
            if (rewardGrantTime > 0 && rewardGrantTime - CLOSE_THRESHOLD_MILLIS <= currentTimeMills ||
                durationTimeMills - CLOSE_THRESHOLD_MILLIS <= currentTimeMills
            ) {
                playAnimation(false, hasCompanionAd)
            } else if (currentTimeMills in 1 until durationTimeMills) {
                // The floor of 1 ms keeps the displayed count at 1 or more.
                val remainingMills = (showCloseButtonAfterMills - currentTimeMills).coerceAtLeast(1L).toDouble()
                val remaining = ceil(remainingMills / 1000).toLong()
                updateCountText(remaining)
            }
        }
    }

    /**
     * A null second count displays 0. The end padding switches between two dimensions so the text
     * leaves room for the icon only while the icon is visible.
     */
    fun setCloseButtonState(showCloseButton: Boolean, initRemainSeconds: Long?) {
        updateCountText(initRemainSeconds ?: 0)
        if (showCloseButton) {
            closeIconView.visibility = View.VISIBLE
            closeIconView.alpha = 1f

            countTextView.setPadding(
                countTextView.paddingLeft,
                countTextView.paddingTop,
                context.resources.getDimensionPixelSize(R.dimen.close_button_padding_with_icon),
                countTextView.paddingBottom
            )
        } else {
            closeIconView.visibility = View.GONE
            countTextView.setPadding(
                countTextView.paddingLeft,
                countTextView.paddingTop,
                context.resources.getDimensionPixelSize(R.dimen.close_button_padding_without_icon),
                countTextView.paddingBottom
            )
        }
    }

    /**
     * The set captures its arguments on the first call only. Later calls restart the same set and
     * ignore the new arguments.
     */
    fun playAnimation(isEndCardAnimation: Boolean, hasCompanionAd: Boolean) {
        if (animatorSet == null) {
            animatorSet = createAnimatorSet(
                isEndCardAnimation = isEndCardAnimation,
                isCloseButtonShownAlready = closeIconView.visibility == View.VISIBLE,
                hasCompanionAd = hasCompanionAd,
            )
        }
        animatorSet?.start()
    }

    private fun createAnimatorSet(
        isEndCardAnimation: Boolean,
        isCloseButtonShownAlready: Boolean,
        hasCompanionAd: Boolean
    ): AnimatorSet {
        val animatorSet = AnimatorSet().apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The icon becomes clickable only here. The listener is chosen at this point,
                    // so one set earlier through setCloseClickListener can be replaced.
                    closeIconView.visibility = VISIBLE
                    countTextView.isHorizontalFadingEdgeEnabled = true
                    countTextView.setFadingEdgeLength(20)
                    if (hasCompanionAd && !isEndCardAnimation) {
                        closeIconView.setOnClickListener(
                            rewardClickListener
                        )
                    } else {
                        closeIconView.setOnClickListener(
                            closeClickListener
                        )
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Accessibility 비활성화
                    countTextView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                }

                // Cancelling snaps every view to the animation's end state.
                override fun onAnimationCancel(animation: Animator) {
                    rewardTextView.alpha = 1f
                    closeIconView.alpha = 1f
                    countTextView.width = rewardTextView.width
                    // Accessibility 비활성화
                    countTextView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // 아무것도 하지 않는다.
                }
            })
        }
        // Runs for 0–150 ms. It lowers countFraction from 1 to 0 and redraws "1" each frame, so
        // both the text colour and the number span fade out.
        val fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val fraction = it.animatedValue as Float
                countFraction = 1f - fraction
                countTextView.setTextColor(blendColor(rewardTextColor, countFraction))
                updateCountText(1)
            }
            duration = 150
        }
        // Starts once the fade-out ends and runs from 150 to 500 ms.
        val fadeInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val alpha = it.animatedValue as Float
                rewardTextView.alpha = alpha
                if (!isCloseButtonShownAlready) {
                    // closeIconView 가 이미 보여지고 있었다면 alpha 를 바꾸지 않는다.
                    closeIconView.alpha = alpha
                }
            }
            duration = 350
            startDelay = 150
        }
        // Both widths are read when the set is created and are not updated when it is replayed.
        val widthAnimator =
            ValueAnimator.ofInt(countTextView.width, rewardTextView.width).apply {
                addUpdateListener {
                    val width = it.animatedValue as Int
                    countTextView.width = width
                }
                duration = 350
                startDelay = 150
            }
        animatorSet.playTogether(fadeOutAnimator, fadeInAnimator, widthAnimator)
        animatorSet.interpolator = interpolator
        return animatorSet
    }

    /**
     * Takes effect at once and is stored so that the animation start can attach it again.
     */
    fun setCloseClickListener(clickListener: OnClickListener) {
        closeIconView.setOnClickListener(clickListener)
        this.closeClickListener = clickListener
    }

    companion object {
        /**
         * The animation starts this many milliseconds before the reward grant time or the end.
         */
        const val CLOSE_THRESHOLD_MILLIS = 50L
    }
}
