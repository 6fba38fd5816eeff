/*
 * Checks that an app's own subclasses of the SDK's NotificationInterceptor and
 * NotificationReceiver take part in showing and tapping pushes. declare() adds each class to the
 * package manager as a receiver, and also registers the click listener for its action, before
 * TMSUtil is told which class to use. A push from Host.tmsPush then goes through the SDK, and the
 * notifications held by the shadowed NotificationManager show the outcome. ClickListener's
 * companion field carries the tapped link back to the test.
 */
package com.tms.sdk.push

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import com.caldetec.gs25.Host
import com.caldetec.gs25.MainApplication
import com.tms.sdk.TMS
import com.tms.sdk.api.APIManager
import com.tms.sdk.common.util.TMSUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tmsserver.TmsStubServer

/** An app's own interceptor and click listener, built on the SDK's NotificationInterceptor and NotificationReceiver. */
@RunWith(RobolectricTestRunner::class)
class NotificationHandlersTest {
    class HidingInterceptor : NotificationInterceptor() {
        /**
         * Shows a push only if its title is not Hidden and it came with a remote message. The !!
         * throws when there is no push message.
         */
        override fun showNotification() = getPushMsg()!!.notiTitle != "Hidden" && getRemoteMessage() != null
    }

    class ClickListener : NotificationReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // getAppLink is read after super.onReceive has handled the intent. The read receipt
            // requested next is the readMsg.m the test waits for on the server.
            super.onReceive(context, intent)
            link = getAppLink()
            requestReadMsg(APIManager.APICallback { _, _ -> })
        }
        /**
         * Kept in the companion so the test can read what an instance created by the system saw.
         */
        companion object { var link: String? = null }
    }

    private lateinit var server: TmsStubServer
    private val context: Context get() = MainApplication.appContext!!
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before fun certified() {
        server = Host.certified()
    }

    @After fun stop() {
        server.stop()
        TMS.clear()
    }

    /** What a manifest entry for the app's receiver would declare (and register, for the click listener's action). */
    private fun declare(cls: Class<*>, action: String? = null) {
        // Registered at runtime, not exported, only when an action is given, so a broadcast with
        // that action reaches a fresh instance of the class.
        action?.let { context.registerReceiver(cls.newInstance() as android.content.BroadcastReceiver, android.content.IntentFilter(it), Context.RECEIVER_NOT_EXPORTED) }
        shadowOf(context.packageManager).addOrUpdateReceiver(ActivityInfo().apply {
            packageName = context.packageName; name = cls.name; applicationInfo = context.applicationInfo
        })
        // The SDK's own check must now accept the class name.
        assertTrue(TMSUtil.isDeclaredBroadcastReceiver(context, ComponentName(context, cls).className))
    }

    private fun push(msgId: String, title: String, vararg more: Pair<String, String>) = Host.tmsPush(msgId, "notiTitle" to title, *more)

    @Test fun theInterceptorDecidesWhichPushesAreShown() {
        declare(HidingInterceptor::class.java)
        TMSUtil.setNotificationInterceptorClass(context, HidingInterceptor::class.java)
        push("M1", "Hidden")
        push("M2", "Shown")
        // The pushes are handled in turn, so once the second shows, the first has been decided.
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        // The Hidden push leaves no notification, so Shown is the only one listed.
        assertEquals(listOf("Shown"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }

    @Test fun withoutAClickActivityATapGoesToTheClickListener() {
        declare(ClickListener::class.java, "com.caldetec.gs25.CLICK")
        // With no click activity set, a tap goes to the listener class and action set on the next
        // two lines.
        TMSUtil.setNotificationClickActivityClass(context, null)
        TMSUtil.setNotificationClickListenerClass(context, ClickListener::class.java)
        TMSUtil.setNotificationClickListenerAction(context, "com.caldetec.gs25.CLICK")
        // The d extra is JSON whose l field becomes the app link that ClickListener reads.
        push("M3", "Tap me", "d" to JSONObject().put("l", "https://example.com/m3").toString())
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        // Sending the content intent acts as the tap. A readMsg.m on the server shows that the
        // listener ran requestReadMsg.
        notifications.single().contentIntent.send()
        assertTrue(Host.idleUntil { server.received("readMsg.m").isNotEmpty() })
        assertEquals("https://example.com/m3", ClickListener.link)
    }
}
