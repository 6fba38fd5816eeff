/*
 * Runs the full app start once and prints the resulting state instead of asserting it. The prints
 * cover the stub server's received API names, the stored flags and the ad SDK's package.
 */
package com.caldetec.gs25

import com.naver.ads.NasInitProvider
import com.tms.sdk.TMS
import common.SdkContext
import com.tms.sdk.common.util.DataKeyUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The program's start in its host (README): Robolectric creates the app (TestMainApplication starts the TMS stub server
 * where the settings point, then MainApplication starts the TMS SDK), launches MainActivity, and the device is
 * certified against the stub server.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun start() {
        // Non-null because TestMainApplication starts the server before MainApplication's
        // onCreate.
        val server = Host.server!!
        try {
            // A device starts the manifest's providers with the app; the host here does not by itself.
            Robolectric.setupContentProvider(NasInitProvider::class.java, "com.caldetec.gs25.nasinitprovider")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val context = MainApplication.appContext!!
            // The result is not checked, so the prints show whatever state certification reached
            // within 20 s.
            Host.idleUntil { DataKeyUtil.getDBKey(context, "app_user_id").isNotEmpty() }
            val tms = TMS.getInstance(context)
            println("START: MainApplication.appContext = $context")
            println("START: ${activity.javaClass.name} resumed: ${!activity.isFinishing}")
            println("START: TMS server ${tms.serverUrl}, app key ${tms.serverAppKey}, requests ${server.received.map { it.api }}")
            println("START: device certified as ${DataKeyUtil.getDBKey(context, "app_user_id")}, notiFlag ${tms.notiFlag}, " +
                "mktFlag ${tms.mktFlag}, licence ${DataKeyUtil.getDBKey(context, "license_flag")}")
            println("START: Naver ad SDK core initialised for ${SdkContext.config.packageName}")
        } finally {
            // In finally, so the port is released even if a step throws.
            server.stop()
        }
    }
}
