/*
 * Sets up process-wide state at start in a fixed order: it stores the application context in the
 * companion, initialises Firebase, then gives the TMS controller its server URL, app key and debug
 * switch from resources.
 */
package com.caldetec.gs25

import android.app.Application
import android.content.Context
import com.caldetec.gs25.push.tms.TmsController
import com.google.firebase.FirebaseApp

open class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the later calls can already read appContext; before onCreate
        // it is null.
        appContext = applicationContext
        // FirebaseInitProvider does this on a device; a host that starts no providers needs it here (a no-op after it).
        FirebaseApp.initializeApp(this)
        TmsController.getInstance().init(getString(R.string.tms_api_url), getString(R.string.tms_app_key),
            resources.getBoolean(R.bool.tms_debug))
    }

    companion object {
        var appContext: Context? = null
    }
}
