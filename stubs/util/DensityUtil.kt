// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package util

import android.app.Activity
import android.content.Context
import kotlin.math.roundToInt

object DensityUtil {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun setActivityOrientation(activity: Activity, orientation: Int) {
        activity.requestedOrientation = orientation
    }
}
