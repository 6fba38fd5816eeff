/*
 * Runs the SDK's private push path over MQTT against an in-process Moquette broker bound to a free
 * local port. The broker's intercept handler records the last subscribed topic and any disconnect
 * in volatile fields, because it writes them on broker threads while the test reads them. @Before
 * starts the broker, has the server answer with privateFlag Y and privateProtocol T, points the
 * SDK at the broker and runs DeviceCert, so each test begins certified with private_flag Y.
 * Sessions are started by broadcasting to RestartReceiver, and restarts are followed through the
 * alarms they schedule.
 */
package com.tms.sdk.push.mqtt

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.caldetec.gs25.Host
import com.caldetec.gs25.MainApplication
import com.tms.sdk.TMS
import com.tms.sdk.api.APIManager
import com.tms.sdk.api.request.DeviceCert
import com.tms.sdk.common.util.DataKeyUtil
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptConnectionLostMessage
import io.moquette.interception.messages.InterceptDisconnectMessage
import io.moquette.interception.messages.InterceptSubscribeMessage
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import tmsserver.TmsStubServer
import java.util.Properties

/** The private (MQTT) push path with a real broker, Moquette, on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class MqttTest {
    private lateinit var server: TmsStubServer
    private val broker = Server()
    @Volatile private var subscribedTo: String? = null
    @Volatile private var disconnected = false
    private val context: Context get() = MainApplication.appContext!!
    private var port = 0

    @Before fun privateServerOn() {
        // Takes a free port by opening and closing a socket on port 0, and the broker then binds
        // to it.
        port = java.net.ServerSocket(0).use { it.localPort }
        broker.startServer(MemoryConfig(Properties().apply {
            // Plain TCP only on that port, anonymous clients allowed, and no persistence or
            // telemetry, so nothing carries over between tests.
            setProperty("host", "127.0.0.1"); setProperty("port", "$port"); setProperty("websocket_port", "disabled")
            setProperty("allow_anonymous", "true"); setProperty("persistence_enabled", "false"); setProperty("telemetry_enabled", "false")
        }), listOf(object : AbstractInterceptHandler() {
            override fun getID() = "test"
            // Errors in the broker's session loop are dropped here instead of reaching the test.
            override fun onSessionLoopError(error: Throwable) {}
            override fun onSubscribe(msg: InterceptSubscribeMessage) { subscribedTo = msg.topicFilter }
            override fun onDisconnect(msg: InterceptDisconnectMessage) { disconnected = true }
            override fun onConnectionLost(msg: InterceptConnectionLostMessage) { disconnected = true }
        }))
        server = Host.certified().apply { privateFlag = "Y"; privateProtocol = "T" }
        // Each test is a new app; the scheduler, one per process, would keep the first one's alarm manager.
        MQTTScheduler.getInstance().privateAlarm = null
        // The app's settings turn the private server on; the server's answer then allows it.
        TMS.getInstance(context).setPrivateEnabled(true)
        TMS.getInstance(context).setPrivateServerUrl("tcp://127.0.0.1:$port", null)
        var code: String? = null
        DeviceCert(context).request(APIManager.APICallback { c, _ -> code = c })
        assertTrue(Host.idleUntil { code != null })
        // The stored private_flag Y confirms the server's answer turned the private path on before
        // any test starts a session.
        assertEquals("Y", DataKeyUtil.getDBKey(context, "private_flag"))
    }

    @After fun stop() {
        broker.stopServer()
        server.stop()
        TMS.clear()
    }

    /**
     * Sends an explicit broadcast to RestartReceiver carrying the given action.
     */
    private fun start(action: String) = context.sendBroadcast(Intent(context, RestartReceiver::class.java).setAction(action))

    /** One session end to end (MQTTBinder keeps its connection for the process, as the app's one session). */
    @Test fun aMessageOnTheAppKeysTopicBecomesANotificationAndTheSessionRestartsOnSchedule() {
        // The licence is refused and the session does not start by itself: the test starts it, as boot would.
        assertEquals("E", DataKeyUtil.getDBKey(context, "license_flag"))
        start("MQTT.START")
        assertTrue(Host.idleUntil { subscribedTo != null })
        // The session subscribes to a topic equal to the app key.
        assertEquals("gs25-app-key", subscribedTo)
        val payload = JSONObject().put("i", "P1").put("notiTitle", "Private").put("notiMsg", "Hello").put("t", "T").toString()
        // Published from inside the broker at QoS 1 and not retained, so only the live
        // subscription receives it.
        broker.internalPublish(MqttMessageBuilders.publish().topicName("gs25-app-key").qos(MqttQoS.AT_LEAST_ONCE).retained(false)
            .payload(Unpooled.copiedBuffer(payload.toByteArray())).build(), "test")
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertTrue(Host.idleUntil { notifications.allNotifications.isNotEmpty() })
        // The payload's notiTitle becomes the notification's title.
        assertEquals("Private", notifications.allNotifications.single().extras.getCharSequence("android.title").toString())

        // 65 s after connecting the session closes, and the restart is scheduled on the action RestartReceiver handles.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // 66 seconds of main looper time goes one second past the session length, so the session
        // closes and schedules its restart.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(66))
        assertTrue(Host.idleUntil { disconnected && alarms.peekNextScheduledAlarm() != null })
        val restart = shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent
        assertEquals("MQTT.RESTART", restart.action)
        // Cleared so the wait below sees only the subscription made by the restarted session.
        subscribedTo = null
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        assertTrue(Host.idleUntil { subscribedTo != null })
    }

    @Test fun aSessionThatCantConnectEndsAndTheNextOneGoesToTheServerNowSet() {
        // A fresh free port with nothing listening, so the first session fails to connect and
        // still schedules the next one.
        TMS.getInstance(context).setPrivateServerUrl("tcp://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}", null)
        start("MQTT.START")
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        assertTrue(Host.idleUntil { alarms.peekNextScheduledAlarm() != null })
        // The URL is changed before the alarm fires, and the next session connects to the broker
        // at that URL.
        TMS.getInstance(context).setPrivateServerUrl("tcp://127.0.0.1:$port", null)
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        assertTrue(Host.idleUntil { subscribedTo != null })
    }

    @Test fun eachStartWhileTheScreenIsOffHoldsItsOwnWakeLockFor30Seconds() {
        // With the screen reported off, each start takes a wake lock.
        shadowOf(context.getSystemService(android.os.PowerManager::class.java)).setIsInteractive(false)
        val service = Robolectric.buildService(MQTTService::class.java).create()
        // INTENT_ACTION carries the start reason. The two starts give two locks, and both are held
        // at the same time.
        service.withIntent(Intent().putExtra(MQTTService.INTENT_ACTION, Intent.ACTION_BOOT_COMPLETED)).startCommand(0, 1)
        val first = ShadowPowerManager.getLatestWakeLock()
        service.withIntent(Intent().putExtra(MQTTService.INTENT_ACTION, "MQTT.START")).startCommand(0, 2)
        assertTrue(first.isHeld && ShadowPowerManager.getLatestWakeLock().isHeld)
        // 31 seconds of main looper time passes the 30-second hold, and both locks are released by
        // then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))
        assertFalse(first.isHeld || ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test fun withThePrivateFlagOffNothingConnects() {
        DataKeyUtil.setDBKey(context, "private_flag", "N")
        start("MQTT.START")
        // There is no event to wait for, so the looper is idled ten times with short sleeps to
        // give a session time to connect before checking that none did.
        repeat(10) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(null, subscribedTo)
        assertTrue(broker.listConnectedClients().isEmpty())
    }
}
