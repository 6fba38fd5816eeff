/*
 * Checks the notification layouts NotificationUtil builds for each push style, and the two
 * services that animate or slide through pictures. Each test pushes through Host.tmsPush with a
 * style or category extra, waits for a notification titled Sale plus the msgId, and inflates its
 * RemoteViews to read text and images by view id. Pictures come from Host.serveImage(), started in
 * @Before and stopped in @After along with the TmsStubServer. The rich tests take the service
 * intent the push started and run NotificationAnimatedService and NotificationSlideService by hand
 * through Robolectric's service controller.
 */
package com.tms.sdk.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.caldetec.gs25.Host
import com.caldetec.gs25.MainApplication
import com.caldetec.gs25.push.tms.PushNotiClickActivity
import com.tms.sdk.R
import com.tms.sdk.TMS
import com.tms.sdk.common.util.DataKeyUtil
import com.tms.sdk.common.util.NotificationUtil
import com.tms.sdk.common.util.TMSUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tmsserver.TmsStubServer

/** The notification styles NotificationUtil builds for a push, and the animated and slide services. */
@RunWith(RobolectricTestRunner::class)
class RichNotificationTest {
    private lateinit var server: TmsStubServer
    private lateinit var image: String
    private val context: Context get() = MainApplication.appContext!!
    private val manager get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Before fun certified() {
        server = Host.certified()
        // Every picture in these pushes points at this one served image. The rich push adds ?2 to
        // get a second, distinct URL.
        image = Host.serveImage() + "/img.png"
    }

    @After fun stop() {
        server.stop()
        Host.imageServer?.stop(0)
        TMS.clear()
    }

    private fun push(msgId: String, vararg more: Pair<String, String>): Notification {
        Host.tmsPush(msgId, "notiTitle" to "Sale $msgId", *more)
        // Notifications are matched by title because several pushes can be shown at once. first()
        // throws if none matches after the wait.
        assertTrue(Host.idleUntil { manager.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Sale $msgId" } })
        return manager.allNotifications.first { it.extras.getString(Notification.EXTRA_TITLE) == "Sale $msgId" }
    }

    /**
     * RemoteViews.apply needs a parent view. The FrameLayout only gives the inflated layout
     * something to attach to.
     */
    @Suppress("DEPRECATION")
    private fun views(remoteViews: android.widget.RemoteViews) = remoteViews.apply(context, FrameLayout(context))
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()
    private fun picture(view: View, id: Int) = view.findViewById<ImageView>(id)!!.drawable

    @Suppress("DEPRECATION")
    @Test fun thumbnailAndFullImageStylesCarryTheTextAndPictures() {
        // Style Y fills the title, description and thumbnail views in contentView, and style F
        // fills the full-image view.
        val youtube = views(push("Y1", "style" to "Y", "notiImg" to image, "thumbnail" to image).contentView)
        assertEquals("Sale Y1", text(youtube, R.id.notification_textview_title))
        assertEquals("Today only", text(youtube, R.id.notification_textview_description))
        assertNotNull(picture(youtube, R.id.notification_imageview_thumbnail))

        val full = views(push("F1", "style" to "F", "notiImg" to image).contentView)
        assertNotNull(picture(full, R.id.notification_imageview_fullImage))
    }

    @Test fun aConversationPushWithOnlyAThumbnailFallsBackToText() {
        val n = push("C1", "style" to "C", "thumbnail" to image)
        // With style C and a thumbnail but no notiImg, the builder falls back to BigTextStyle,
        // which the compat template extra names.
        assertEquals(androidx.core.app.NotificationCompat.BigTextStyle::class.java.name, n.extras.getString(androidx.core.app.NotificationCompat.EXTRA_COMPAT_TEMPLATE))
    }

    @Suppress("DEPRECATION")
    @Test fun customLayoutsCarryTheTextAndTheExpandedPicture() {
        // With custom layouts on, a plain push uses the SDK's layout for contentView, and a push
        // with notiImg shows the center-crop big picture in bigContentView.
        TMSUtil.setUseCustomLayout(context, true)
        val text = views(push("T1").contentView)
        assertEquals("Sale T1", text(text, R.id.notification_textview_title))
        assertEquals("Today only", text(text, R.id.notification_textview_description))

        val expanded = views(push("I1", "notiImg" to image).bigContentView)
        assertEquals(View.VISIBLE, expanded.findViewById<View>(R.id.notification_imageview_bigPicture_centerCrop)!!.visibility)
        assertNotNull(picture(expanded, R.id.notification_imageview_bigPicture_centerCrop))
    }

    private fun richPush(category: String, action: String): Intent {
        // The c extra carries the two image URLs for the frames, and the category picks which
        // service is started.
        Host.tmsPush("R$category", "notiTitle" to "Rich", "notiMsg" to "Frames", "category" to category,
            "c" to JSONObject().put("img", JSONArray().put(image).put("$image?2")).toString())
        val app = shadowOf(context as android.app.Application)
        lateinit var started: Intent
        // peekNextStartedService leaves the intent queued while the wait inspects it.
        // nextStartedService then removes it and returns it to the caller.
        assertTrue(Host.idleUntil { app.peekNextStartedService()?.let { started = it } != null })
        assertEquals(action, started.action)
        assertEquals(category, started.getStringExtra("richPushType"))
        return app.nextStartedService
    }

    @Suppress("DEPRECATION")
    @Test fun anAnimatedPushRunsItsServiceUntilTheNotificationIsTapped() {
        val intent = richPush("A", NotificationAnimatedService.ACTION_START)
        // The service is created and started by hand with the intent the push produced, using
        // startId 1.
        val service = Robolectric.buildService(NotificationAnimatedService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(Host.idleUntil { manager.getNotification(NotificationAnimatedService.NOTIFICATION_ID)?.bigContentView != null })
        val n = manager.getNotification(NotificationAnimatedService.NOTIFICATION_ID)
        assertEquals(NotificationUtil.NOTIFICATION_CHANNEL_ID_FOR_RICH_PUSH, n.channelId)
        // Both the posted notification and the one the service runs in the foreground with use the
        // rich push channel.
        assertEquals(NotificationUtil.NOTIFICATION_CHANNEL_ID_FOR_RICH_PUSH, shadowOf(service).lastForegroundNotification.channelId)
        assertEquals("Rich", text(views(n.bigContentView), R.id.notification_textview_title))

        // Opening PushNotiClickActivity with the notification's saved intent acts as the tap.
        // After that, the animated service must be among the stopped services.
        Robolectric.buildActivity(PushNotiClickActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup()
        val app = shadowOf(context as android.app.Application)
        // nextStoppedService drains the queue one entry at a time, and any() stops at the first
        // match.
        assertTrue(generateSequence { app.nextStoppedService }.any { it.component!!.className == NotificationAnimatedService::class.java.name })
        // One started without an action stops at once.
        Robolectric.buildService(NotificationAnimatedService::class.java, Intent()).create().startCommand(0, 1).destroy()
    }

    @Suppress("DEPRECATION")
    @Test fun aSlidePushMovesToTheNextPictureAndStopsOnItsCloseAction() {
        val intent = richPush("S", NotificationSlideService.ACTION_START)
        val controller = Robolectric.buildService(NotificationSlideService::class.java, intent).create().startCommand(0, 1)
        assertTrue(Host.idleUntil { manager.getNotification(NotificationSlideService.NOTIFICATION_ID)?.bigContentView != null })
        val first = manager.getNotification(NotificationSlideService.NOTIFICATION_ID)
        // The first frame may land in either the center-crop or the fit-center view, so a picture
        // in either counts.
        assertNotNull(picture(views(first.bigContentView), R.id.notification_imageview_bigPicture_centerCrop)
            ?: picture(views(first.bigContentView), R.id.notification_imageview_bigPicture_fitCenter))

        // ACTION_NEXT on the same controller posts a new notification object. !== compares
        // identity, so any repost counts, not changed content.
        controller.withIntent(Intent(intent).setAction(NotificationSlideService.ACTION_NEXT)).startCommand(0, 2)
        assertTrue(Host.idleUntil { manager.getNotification(NotificationSlideService.NOTIFICATION_ID) !== first })
        // ACTION_STOP makes the service stop itself, and destroy() then ends its lifecycle in the
        // controller.
        controller.withIntent(Intent(intent).setAction(NotificationSlideService.ACTION_STOP)).startCommand(0, 3)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        // One started without an action stops at once.
        Robolectric.buildService(NotificationSlideService::class.java, Intent()).create().startCommand(0, 1).destroy()
    }
}
