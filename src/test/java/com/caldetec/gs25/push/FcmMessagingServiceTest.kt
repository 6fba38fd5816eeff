/*
 * Tests push handling end to end. Pushes are fed into FcmMessagingService, the posted
 * notifications are read from the NotificationManager shadow, taps are replayed through their
 * content intents, and receipts are checked against the stub server's request log. Every test
 * starts certified, and teardown stops both servers and clears TMS state.
 */
package com.caldetec.gs25.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.caldetec.gs25.Host
import com.caldetec.gs25.MainActivity
import com.caldetec.gs25.MainApplication
import com.caldetec.gs25.push.tms.PushNotiClickActivity
import com.tms.sdk.TMS
import com.tms.sdk.common.util.DataKeyUtil
import com.tms.sdk.db.TMSDB
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tmsserver.TmsStubServer

/** A push as Firebase hands it to FcmMessagingService, and a tap on what it posts. */
@RunWith(RobolectricTestRunner::class)
class FcmMessagingServiceTest {
    private lateinit var server: TmsStubServer
    /**
     * Read on each use, since each test gets a freshly created application.
     */
    private val context: Context get() = MainApplication.appContext!!
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before fun certified() {
        server = Host.certified()
    }

    /**
     * TMS.clear drops the SDK's shared state, so no flags or instance carry into the next test.
     */
    @After fun stop() {
        server.stop()
        Host.imageServer?.stop(0)
        TMS.clear()
    }

    private fun receive(from: String, vararg data: Pair<String, String>) = Host.receive(from, *data)
    private fun tmsPush(msgId: String, vararg more: Pair<String, String>) = Host.tmsPush(msgId, *more)

    /**
     * A missing title becomes the text "null", which fails the equality checks.
     */
    private fun title(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test fun aTmsPushBecomesATmsNotificationAndAnArrivalReceipt() {
        tmsPush("M1")
        // The notification and the setArrive.m receipt come back separately, so the test waits for
        // both.
        assertTrue(Host.idleUntil { notifications.isNotEmpty() && server.received("setArrive.m").isNotEmpty() })
        val n = notifications.single()
        assertEquals("Sale", title(n))
        assertEquals("gs", n.channelId)
        assertEquals("M1", server.received("setArrive.m").single().params.getJSONArray("arrives").getJSONObject(0).getString("msgId"))
        // The stored message ID is what later marks a repeat of M1 as a duplicate.
        assertTrue(TMSDB.getInstance(context).isDuplicateMsgForPushReceiver("M1"))
    }

    @Test fun aTmsPushWithAnImageShowsItAsABigPicture() {
        tmsPush("M2", "notiImg" to Host.serveImage() + "/img.png")
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        // The template name tells which style the compat builder applied once the image loaded
        // from loopback.
        assertEquals(NotificationCompat.BigPictureStyle::class.java.name, notifications.single().extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE))
    }

    @Test fun pushesThatAreHeldBack() {
        // "999" is not the configured sender, so this push gets neither a notification nor a
        // receipt; M3 is absent from the list below.
        receive("999", "i" to "M3", "notiTitle" to "Sale", "notiMsg" to "x", "t" to "T")
        tmsPush("M1")
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        // A duplicate, a push while notifications are off, and one in do-not-disturb time are not shown.
        tmsPush("M1")
        // M1's repeat, M4 (notifications off) and M5 (do-not-disturb) are all held back, yet each
        // still sends a receipt: four receipts, one notification.
        DataKeyUtil.setDBKey(context, "noti_flag", "N")
        tmsPush("M4")
        // Notifications are switched back on first, so M5 is held back by the do-not-disturb time
        // alone.
        DataKeyUtil.setDBKey(context, "noti_flag", "Y")
        TMS.getInstance(context).setDoNotDisturb(true)
        // "0000" to "2359" covers the whole day, so any test time falls inside it.
        TMS.getInstance(context).setDoNotDisturbTime("0000", "2359")
        tmsPush("M5")
        // Its result is left unchecked on purpose; the assertions below report what actually
        // arrived.
        Host.idleUntil { server.received("setArrive.m").size >= 4 }
        assertEquals(1, notifications.size)
        assertEquals(listOf("M1", "M1", "M4", "M5"), server.received("setArrive.m").map { it.params.getJSONArray("arrives").getJSONObject(0).getString("msgId") })
    }

    @Test fun anotherPushBecomesTheAppsNotificationThatOpensMainActivityWithItsData() {
        // Checked without waiting, so a push from another sender with no image is posted during
        // the call itself.
        receive("123", "title" to "Hi", "body" to "There")
        val n = notifications.single()
        assertEquals("Hi", title(n))
        assertEquals("gs", n.channelId)
        // savedIntent is the intent the PendingIntent wraps, so it can be started here as a tap
        // would.
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("There", activity.pushData!!.getString("body"))
    }

    @Test fun anotherPushWithAnImageShowsItAndAFailedImageStillPostsTheText() {
        val images = Host.serveImage()
        receive("123", "title" to "Pic", "body" to "b", "pushImgUrl" to "$images/img.png")
        receive("123", "title" to "NoPic", "body" to "b", "pushImgUrl" to "$images/missing.png")
        // Both are waited for: the 404 image does not stop the second notification from being
        // posted.
        assertTrue(Host.idleUntil { notifications.size == 2 })
        // Keyed by title because the posting order is not fixed.
        val byTitle = notifications.associateBy { title(it) }
        assertNotNull(byTitle.getValue("Pic").extras.get(Notification.EXTRA_PICTURE))
        assertFalse(byTitle.getValue("NoPic").extras.containsKey(Notification.EXTRA_PICTURE))
    }

    @Test fun tappingATmsNotificationOpensItsLinkAndSendsTheReadReceipt() {
        // The link travels as "l" inside the JSON string in field "d".
        tmsPush("M6", "d" to JSONObject().put("l", "https://example.com/sale").toString())
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        val intent = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(PushNotiClickActivity::class.java.name, intent.component!!.className)
        assertEquals("com.woodongs.click", intent.action)
        val activity = Robolectric.buildActivity(PushNotiClickActivity::class.java, intent).setup().get()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/sale", opened.dataString)
        // After handing the link on, the click activity finishes itself.
        assertTrue(activity.isFinishing)
        // The tap is handed on to PushReceiver as a click event.
        assertTrue(shadowOf(context as android.app.Application).broadcastIntents.any { it.action == "pushreceiver.badge.action" && it.getIntExtra("pushreceiver.badge.type", 0) == 2 })
        // readYn turns "Y" in the local inbox before or with the readMsg.m receipt.
        assertTrue(Host.idleUntil { TMSDB.getInstance(context).selectMsgWhereMsgId("M6").readYn == "Y" })
        assertEquals("M6", server.received("readMsg.m").single().params.getJSONArray("reads").getJSONObject(0).getString("msgId"))
    }

    @Test fun aTapOnAPushWithoutALinkStillSendsTheReadReceipt() {
        tmsPush("M7")
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        Robolectric.buildActivity(PushNotiClickActivity::class.java, shadowOf(notifications.single().contentIntent).savedIntent).setup()
        assertTrue(Host.idleUntil { server.received("readMsg.m").isNotEmpty() })
    }

    @Test fun aConversationPushSharesItsImageThroughImageFileProvider() {
        // Style "C" makes a conversation notification, whose image message points to a content URI
        // rather than carrying the bitmap.
        tmsPush("M8", "style" to "C", "notiImg" to Host.serveImage() + "/img.png")
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        val style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notifications.single())!!
        val message = style.messages.first { it.dataUri != null }
        assertEquals("image/png", message.dataMimeType)
        val uri = message.dataUri!!
        assertEquals("com.caldetec.gs25.tms.provider", uri.authority)
        // Decoding through the provider proves the URI serves the PNG as stored: its width is 64.
        val image = context.contentResolver.openInputStream(uri)!!.use { android.graphics.BitmapFactory.decodeStream(it) }
        assertEquals(64, image.width)
    }

    @Test fun aBoundBadgeShowsTheUnreadCountAfterNewMessagesArrive() {
        val badge = android.widget.TextView(context)
        TMS.getInstance(context).bindBadge(badge)
        // Binding refreshes at once, so the empty inbox shows "0" before any request.
        assertEquals("0", badge.text.toString())
        server.addMessage(DataKeyUtil.getDBKey(context, "app_user_id"), JSONObject().put("msgId", "M9").put("msgGrpCd", "1")
            .put("expireDate", "29991231000000").put("regDate", "20261215000000"))
        // NewMsg stores the message and the requery broadcast then refreshes the bound badge to
        // "1".
        com.tms.sdk.api.request.NewMsg(context).request(com.tms.sdk.api.APIManager.APICallback { _, _ -> })
        assertTrue(Host.idleUntil { badge.text.toString() == "1" })
    }

    @Test fun withLauncherBadgesOnAPushUpdatesTheLauncherBadge() {
        TMS.getInstance(context).setBadgeConfig(com.tms.sdk.common.util.BadgeConfig.Builder()
            .setLauncherBadgeEnabled(true).setLauncherBadgeAutoUpdateEnabled(true).create())
        tmsPush("M10")
        assertTrue(Host.idleUntil { notifications.isNotEmpty() })
        // last picks the update sent by this push, after any earlier ones.
        val update = shadowOf(context as android.app.Application).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(MainActivity::class.java.name, update.getStringExtra("badge_count_class_name"))
    }
}
