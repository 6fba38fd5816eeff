// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package com.naver.gfpsdk.internal.provider.fullscreen

import java.lang.ref.WeakReference

/** Keeps the full-screen activity that registered last, for the ad that fills it. */
object FullScreenManager {
    var activity: WeakReference<FullScreenActivity>? = null
        private set

    @JvmStatic
    fun register(activity: FullScreenActivity) {
        this.activity = WeakReference(activity)
    }
}
