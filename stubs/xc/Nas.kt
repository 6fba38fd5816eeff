// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
// The SDK core: initialize remembers the app and gives SdkContext its package; shutdown forgets it.
package xc

import android.content.Context
import common.SdkContext

object Nas {
    @JvmStatic
    var applicationContext: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context) {
        applicationContext = context
        SdkContext.config = SdkContext.Config(context.packageName)
    }

    @JvmStatic
    fun shutdown() {
        applicationContext = null
        SdkContext.config = SdkContext.Config("")
    }
}
