/*
 * Exercises the in-app message view and its web page's path into the TMS SDK under Robolectric.
 * Each test begins from Host.certified(), which returns the TmsStubServer whose received() lists
 * the requests it got. The @After step stops that server and calls TMS.clear(), so the next test
 * gets a fresh SDK instance. The view tests inflate tms_inapp_message and drive its close button,
 * back key and JavaScript bridge. The pop-up test sets dialog and pop-up options on TMS before a
 * push arrives.
 */
package com.tms.inappmsg

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import com.caldetec.gs25.Host
import com.caldetec.gs25.MainApplication
import com.tms.inappmsg.ui.views.InAppMessageView
import com.tms.sdk.R
import com.tms.sdk.TMS
import com.tms.sdk.common.util.DataKeyUtil
import com.tms.sdk.common.util.DefaultDialogConfig
import com.tms.sdk.common.util.TMSUtil
import com.tms.sdk.push.TMSWebViewBridge
import listener.InAppMessageViewListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tmsserver.TmsStubServer

/** In-app messages, the page's bridge to the SDK, and the pop-up for a push. */
@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {
    private lateinit var server: TmsStubServer
    /**
     * Read on each use rather than kept, and the !! fails the test if MainApplication has not set
     * it yet.
     */
    private val context: Context get() = MainApplication.appContext!!

    @Before fun certified() {
        server = Host.certified()
    }

    @After fun stop() {
        server.stop()
        TMS.clear()
    }

    @Test fun theViewTellsItsListenerOfCloseAndBack() {
        val view = LayoutInflater.from(context).inflate(R.layout.tms_inapp_message, null) as InAppMessageView
        val actions = mutableListOf<String>()
        view.closeButtonImageView.performClick() // before there is a listener: nothing to tell
        view.setInAppMessageViewListener(InAppMessageViewListener { actions.add(it) })
        view.closeButtonImageView.performClick()
        view.inAppMessageWebView.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Exactly two entries are expected, so the click made before a listener was set must have
        // produced nothing, and close is reported before back.
        assertEquals(listOf("action: onClickCloseButton", "action: onBackPressed"), actions)
        assertTrue(view.inAppMessageWebView.settings.javaScriptEnabled)
    }

    @Test fun thePagesClickReachesTheServerAsReadAndClick() {
        val view = LayoutInflater.from(context).inflate(R.layout.tms_inapp_message, null) as InAppMessageView
        // What the page's JavaScript calls.
        val bridge = shadowOf(view.inAppMessageWebView).getJavascriptInterface("TMSWebViewBridge") as TMSWebViewBridge
        assertTrue(bridge.isReplaceLink)
        bridge.addRichClick("M1", "2", "https://example.com/item", "T")
        // The wait also needs the click_list preference queue to be empty again, so the click was
        // sent rather than left queued for a later retry.
        assertTrue(Host.idleUntil { server.received("clickMsg.m").isNotEmpty() && TMSUtil.getReadMsgBatchListToPrefs(context, "click_list").length() == 0 })
        // One click from the page produces both a readMsg.m carrying the message id and a
        // clickMsg.m carrying the link sequence.
        assertEquals("M1", server.received("readMsg.m").single().params.getJSONArray("reads").getJSONObject(0).getString("msgId"))
        assertEquals("2", server.received("clickMsg.m").single().params.getJSONArray("clicks").getJSONObject(0).getString("linkSeq"))
    }

    @Test fun inPopUpModeATextPushShowsItsPopUp() {
        // The left button text is stored under the leftButtonText key, which the next line reads
        // back.
        TMS.getInstance(context).setDefaultDialogConfig(DefaultDialogConfig.Builder().setLeftButtonText("Later").create())
        assertEquals("Later", DataKeyUtil.getDBKey(context, "leftButtonText"))
        // With both settings on, a text push surfaces here as a toast, which the test reads back
        // as its pop-up.
        TMS.getInstance(context).setNotiOrPopup(true)
        TMS.getInstance(context).setPopupNoti(true)
        Host.tmsPush("M1")
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Today only", ShadowToast.getTextOfLatestToast())
    }
}
