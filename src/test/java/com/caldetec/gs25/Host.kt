/*
 * Shared test host. It starts the TMS stub server on the configured port, fakes incoming pushes by
 * driving FcmMessagingService directly, serves a test image over loopback, and pumps the
 * Robolectric main looper until async results arrive. Tests call certified first, so each starts
 * with the device registered, and they stop the servers afterwards.
 */
package com.caldetec.gs25

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tmsserver.TmsStubServer

/**
 * What the host gives the app here: the TMS stub server where the settings point (TestMainApplication starts it) and a
 * running main looper, on which requests go out and answers arrive.
 */
object Host {
    var server: TmsStubServer? = null

    fun startServer(app: android.content.Context): TmsStubServer {
        // Stops a server left from an earlier app creation, so the configured port is free to bind
        // again.
        server?.stop()
        val url = app.getString(R.string.tms_api_url)
        // The port comes from the settings URL, so the app's requests reach this server unchanged.
        return TmsStubServer(java.net.URI(url).port).start().also { server = it }
    }

    /** A push as Firebase hands it to FcmMessagingService: a RemoteMessage from the sender with the data. */
    fun receive(from: String, vararg data: Pair<String, String>) {
        // The sender goes under "from", the field the service reads to tell TMS pushes from other
        // ones.
        val bundle = android.os.Bundle().apply { putString("from", from); data.forEach { putString(it.first, it.second) } }
        // setupService runs the service's onCreate before the message is delivered, as a real
        // start would.
        org.robolectric.Robolectric.setupService(com.caldetec.gs25.push.FcmMessagingService::class.java)
            .onMessageReceived(com.google.firebase.messaging.RemoteMessage(bundle))
    }

    /** A TMS push ("Sale" / "Today only", type T) from the configured sender; more data adds or overrides fields. */
    fun tmsPush(msgId: String, vararg more: Pair<String, String>) =
        receive(RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId),
            "i" to msgId, "notiTitle" to "Sale", "notiMsg" to "Today only", "t" to "T", *more)

    /** Serves a small PNG at /img.png on 127.0.0.1 (other paths answer 404); returns the server's base URL. */
    fun serveImage(): String {
        // The PNG is a red 64x32 bitmap, encoded once and served for every request; tests check
        // the width 64.
        val png = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888)
                .apply { eraseColor(android.graphics.Color.RED) }.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 lets the system choose a free port, read back from the address below.
        val images = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0)
        images.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/img.png"
            // A length of -1 sends headers with no body, which suits the 404.
            exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            if (found) exchange.responseBody.write(png)
            exchange.close()
        }
        images.start()
        // Kept so a test's teardown can stop it.
        imageServer = images
        return "http://127.0.0.1:${images.address.port}"
    }

    var imageServer: com.sun.net.httpserver.HttpServer? = null

    /** The app as it runs after its start: the device certified against the stub server by MainApplication's init. */
    fun certified(): TmsStubServer {
        val started = server!!
        // An app_user_id that is not empty marks finished certification; check fails the test if
        // it is still missing after 20 s.
        check(idleUntil { com.tms.sdk.common.util.DataKeyUtil.getDBKey(RuntimeEnvironment.getApplication(), "app_user_id").isNotEmpty() })
        return started
    }

    /** Runs the main looper, its clock advancing, until the condition holds (answers from servers arrive on it), for at most 20 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        // The deadline is wall-clock time, while idleFor advances only the looper's own clock.
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            // Runs tasks due within the next 50 ms of looper time, which is where server answers
            // are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return true
            // The sleep gives server and network threads real time to work; with it there are at
            // most 1000 rounds.
            Thread.sleep(20)
        }
        return false
    }
}
