package com.caldetec.gs25

import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tmsserver.TmsStubServer

/**
 * What the host gives the app here: the TMS stub server where the settings point, a device id, a running main looper. Requests to the server
 * go out when the main looper runs, so a test starts the server before it first idles.
 */
object Host {
    var server: TmsStubServer? = null

    fun startServer(): TmsStubServer {
        server?.stop()
        val url = RuntimeEnvironment.getApplication().getString(R.string.tms_api_url)
        return TmsStubServer(java.net.URI(url).port).start().also { server = it }
    }

    fun device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it), for at most 20 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
