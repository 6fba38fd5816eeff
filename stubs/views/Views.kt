// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package views

import android.view.View

/** Measures and lays the view out at exactly this size. */
fun View.layoutChild(width: Int, height: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
}
