/*
 * A frame layout that serves as the ad choices slot; its icon tint lookup returns null in both
 * light and dark mode.
 */
package com.naver.gfpsdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class GfpAdChoicesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun getIconTint(isDarkMode: Boolean): Int? = null
}
