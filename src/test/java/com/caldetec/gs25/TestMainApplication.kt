/*
 * Test application that prepares the device before MainApplication's start, then drains leftover
 * certification work after each test. Starting the stub server before super.onCreate lets the
 * SDK's first requests reach it.
 */
package com.caldetec.gs25

import android.provider.Settings
import com.tms.sdk.common.util.DataKeyUtil
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Method

/**
 * The app as the host creates it (Robolectric takes Test<Application> in the application's package): the device has
 * an ANDROID_ID and the manifest's normal permissions, granted at install, and the TMS stub server is up where the
 * settings point, before MainApplication starts.
 */
class TestMainApplication : MainApplication(), TestLifecycleApplication {
    override fun onCreate() {
        // Set before super.onCreate so the start already finds a device id.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Granted before the app starts, so a foreground service it starts does not fail the
        // permission check.
        shadowOf(this).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE)
        Host.startServer(this)
        super.onCreate()
    }

    /** The start's device certification runs on after a test that does not wait for it: it ends here, within its app. */
    override fun afterTest(method: Method) {
        // Waiting here keeps certification from finishing during, or leaking into, the next test.
        Host.idleUntil { DataKeyUtil.getDBKey(this, "app_user_id").isNotEmpty() }
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}
}
