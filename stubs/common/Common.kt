// Stand-in for a part of the Naver ad SDK that the carried Naver files name and that cannot be had here (an ad service, not rebuilt).
package common

import android.util.Log

object NasLogger {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}

/** What the SDK core knows of the app it runs in; Nas.initialize fills it. */
object SdkContext {
    class Config(val packageName: String)

    @JvmStatic
    var config = Config("")
}
