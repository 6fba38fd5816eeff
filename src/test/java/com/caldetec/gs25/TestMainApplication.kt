package com.caldetec.gs25

import android.provider.Settings
import org.robolectric.Shadows.shadowOf

/**
 * The app as the host creates it (Robolectric takes Test<Application> in the application's package): the device has
 * an ANDROID_ID and the manifest's normal permissions, granted at install, and the TMS stub server is up where the
 * settings point, before MainApplication starts.
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        shadowOf(this).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE)
        Host.startServer(this)
        super.onCreate()
    }
}
