/*
 * Drives the inbox, read and click receipts, sign keys and log upload of the TMS SDK against a
 * TmsStubServer that holds messages per app user and records each API call. Messages are seeded
 * with add(), under the app_user_id that certification stored, and pulled in by fetch(), which
 * runs NewMsg. call() does the same for any request class, turning its asynchronous APIManager
 * callback into a returned result code. Results are read back through the TMS facade, TMSDB,
 * DataKeyUtil keys and TMSUtil's preference queues. In these tests 000 means success, and 902 is
 * what a request to the unreachable URL reports.
 */
package com.tms.sdk

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.caldetec.gs25.Host
import com.caldetec.gs25.MainActivity
import com.caldetec.gs25.MainApplication
import com.tms.sdk.api.APIManager
import com.tms.sdk.api.request.DeviceCert
import com.tms.sdk.api.request.GetSignKey
import com.tms.sdk.api.request.NewMsg
import com.tms.sdk.api.request.ReadMsg
import com.tms.sdk.api.request.SessionErrorTest
import com.tms.sdk.common.util.DataKeyUtil
import com.tms.sdk.common.util.DateUtil
import com.tms.sdk.common.util.TMSUtil
import com.tms.sdk.db.TMSDB
import com.tms.sdk.push.TMSWebViewBridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tmsserver.TmsStubServer

/** The inbox, receipts and logs through the TMS facade and the request classes, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private lateinit var server: TmsStubServer
    private val context: Context get() = MainApplication.appContext!!
    private val tms get() = TMS.getInstance(context)
    /**
     * Looked up from the SDK's key store on each use, so add() files messages under whichever user
     * id is current at that moment.
     */
    private val appUserId get() = DataKeyUtil.getDBKey(context, "app_user_id")

    @Before fun certified() {
        server = Host.certified()
    }

    @After fun stop() {
        server.stop()
        TMS.clear()
    }

    /**
     * Builds one server-side message. regDate ends with msgId's last two characters, so M07's ends
     * in 07 and higher numbers register later. The default expireDate lies far in the future, so
     * only an explicit expire makes a message lapse.
     */
    private fun add(msgId: String, group: String, title: String = "Title $msgId", type: String = "T", expire: String = "29991231000000") =
        server.addMessage(appUserId, JSONObject().put("msgId", msgId).put("msgGrpCd", group).put("msgGrpNm", "Group $group")
            .put("pushTitle", title).put("pushMsg", "Text $msgId").put("msgText", "Body $msgId").put("msgType", type)
            .put("regDate", "202612150000" + msgId.takeLast(2).padStart(2, '0')).put("expireDate", expire))

    private fun fetch(): String {
        var result: String? = null
        // Returns the result code NewMsg hands its callback, and fails the test if Host.idleUntil
        // does not see a code arrive.
        NewMsg(context).request(APIManager.APICallback { code, _ -> result = code })
        assertTrue(Host.idleUntil { result != null })
        return result!!
    }

    /**
     * Same as fetch() for any request that takes a callback, e.g. call {
     * DeviceCert(context).request(it) }.
     */
    private fun call(request: (APIManager.APICallback) -> Unit): String {
        var result: String? = null
        request(APIManager.APICallback { code, _ -> result = code })
        assertTrue(Host.idleUntil { result != null })
        return result!!
    }

    @Test fun newMsgFetchesEveryPageAndThenOnlyWhatIsNewer() {
        // Odd-numbered messages go to group 1 and even-numbered ones to group 2. With the expired
        // X1 and the HTML H1, the server holds 23 messages.
        for (i in 1..21) add("M%02d".format(i), if (i % 2 == 0) "2" else "1")
        add("X1", "1", expire = "20000101000000")
        add("H1", "5", type = "H")
        assertEquals("000", fetch())
        // 23 were added and 22 are held; the one missing is expected to be X1, whose expireDate
        // has passed. maxUserMsgId still reaches 23, so the fetch counted that message as seen.
        assertEquals(22, tms.allMsgsCount)
        // An HTML message gets a group of its own, with a negative code.
        assertEquals(setOf("1", "2", "-1"), tms.findAllMsgGrps().map { it.msgGrpCd }.toSet())
        assertEquals("23", tms.maxUserMsgId)
        // Two newMsg.m calls for 23 messages show that the fetch went on to a second page.
        assertEquals(2, server.received("newMsg.m").size)

        add("M22", "2")
        assertEquals("000", fetch())
        assertEquals(23, tms.allMsgsCount)
        val last = server.received("newMsg.m").last().params
        // The follow-up asks only for what is newer: type N, with reqUserMsgId set to the highest
        // user message id already held.
        assertEquals("N", last.getString("type"))
        assertEquals("23", last.getString("reqUserMsgId"))

        // Fetching all again updates what is held rather than adding it twice.
        DataKeyUtil.setDBKey(context, "max_user_msg_id", "-1")
        assertEquals("000", fetch())
        assertEquals(23, tms.allMsgsCount)

        // A message the SDK can't read still ends the fetch.
        add("M24", "2", expire = "")
        assertEquals("000", fetch())
    }

    @Test fun afterTheCustomerLeavesOnlyTheNextDeviceCertClearsTheInbox() {
        // With a customer id stored, the first DeviceCert empties the inbox. The second runs with
        // the same id still stored and keeps M2, so the clearing happens only once.
        DataKeyUtil.setDBKey(context, "logined_cust_id", "A")
        add("M1", "1")
        fetch()
        assertEquals("000", call { DeviceCert(context).request(it) })
        assertEquals(0, tms.allMsgsCount)
        add("M2", "1")
        fetch()
        assertEquals("000", call { DeviceCert(context).request(it) })
        assertEquals(1, tms.allMsgsCount)
    }

    @Test fun theFacadeListsPagesSearchesCountsAndMarksRead() {
        // M01 to M03 go to group 1 and M04 and M05 to group 2. Only M04 is titled Coupon.
        for (i in 1..5) add("M%02d".format(i), if (i <= 3) "1" else "2", title = if (i == 4) "Coupon" else "News")
        fetch()
        // Pages count from 1 and list the newest first. Page 1 of size 2 is M05 and M04, and page
        // 2 of size 2 in group 1 (M03, M02, M01) holds only M01.
        assertEquals(listOf("M05", "M04"), tms.findMsgsPerPage(1, 2).map { it.msgId })
        assertEquals(listOf("M01"), tms.findMsgsWithMsgGrpCodePerPage("1", 2, 2).map { it.msgId })
        assertEquals(3, tms.getAllMsgsCountByMsgGrpCode("1"))
        assertEquals(1, tms.searchMsgListOnTitleWithGrpCode("Coupon", "2").count)
        assertEquals(1, tms.searchMsgListOnMsgTextWithGrpCode("Body M02", "1").count)
        // Every msgGrpNm starts with Group, so all five match when the group code is null, across
        // both groups.
        assertEquals(5, tms.searchMsgListOnAllFieldWithGrpCode("Group", null).count)

        // Three ways of marking a message read: by msgId, by userMsgId, and updateReadMsg with
        // group, msgId and a read time. Afterwards only M03 is unread.
        tms.updateReadMsgWhereMsgId("M05")
        tms.updateReadMsgWhereUserMsgId(tms.findMsgByMsgId("M04").userMsgId)
        assertEquals(0, tms.getUnreadCountByMsgGrpCode("2"))
        tms.updateReadMsg("1", "M01", "20261215000002")
        assertEquals(listOf("M03"), tms.findMsgsByReadYN(false).map { it.msgId })
        assertEquals(1, tms.allOfUnreadCount)
        // Read messages of group 2 are M05 then M04, so page 2 of size 1 is M04.
        assertEquals(listOf("M04"), tms.findMsgsByReadYNWithMsgGrpCodePerPage(true, "2", 2, 1).map { it.msgId })

        // deleteAll drops the message groups as well as the messages.
        TMSDB.getInstance(context).deleteAll()
        assertEquals(0, tms.allMsgsCount)
        assertNull(tms.findMsgGrpByMsgGrpCode("1"))
    }

    @Test fun showMsgBoxOpensTheInboxActivityAndCloseMsgBoxBroadcasts() {
        // showMsgBox starts whichever activity class name was set here. closeMsgBox is seen only
        // as a broadcast with the close-inbox action.
        tms.setInboxActivity(MainActivity::class.java.name)
        tms.showMsgBox(context, null)
        assertEquals(MainActivity::class.java.name, shadowOf(MainApplication.appContext as android.app.Application).nextStartedActivity.component!!.className)
        tms.closeMsgBox(context)
        assertTrue(shadowOf(MainApplication.appContext as android.app.Application).broadcastIntents.any { it.action == "com.pms.sdk.closeinbox" })
    }

    /** The server can't be reached until reachable() is called. */
    private fun unreachable() = tms.setServerUrl("http://127.0.0.1:9/")
    private fun reachable() = tms.setServerUrl(context.getString(com.caldetec.gs25.R.string.tms_api_url))

    @Test fun failedReadReceiptsAreKeptAndResentByTheScheduler() {
        unreachable()
        // With the server out of reach, ReadMsg reports 902, keeps both ids in the read batch
        // preferences, and a retry alarm gets scheduled.
        assertEquals("902", call { ReadMsg(context).request(listOf("M1", "M2"), it) })
        assertEquals(2, TMSUtil.getReadMsgBatchListToPrefs(context).length())
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        assertTrue(Host.idleUntil { alarms.peekNextScheduledAlarm() != null })

        reachable()
        // A later read that goes through leaves the failed ones waiting.
        assertEquals("000", call { ReadMsg(context).request(listOf("M3"), it) })
        assertEquals(2, TMSUtil.getReadMsgBatchListToPrefs(context).length())
        // Firing the scheduled PendingIntent runs the resend now. It sends M1 and M2 together in
        // one readMsg.m and then empties the batch.
        alarms.nextScheduledAlarm!!.operation!!.send()
        assertTrue(Host.idleUntil { TMSUtil.getReadMsgBatchListToPrefs(context).length() == 0 })
        val reads = server.received("readMsg.m").last().params.getJSONArray("reads")
        assertEquals(listOf("M1", "M2"), (0 until reads.length()).map { reads.getJSONObject(it).getString("msgId") })
    }

    @Test fun aReadReceiptForAMessageFromTheServerIsSent() {
        add("M1", "1")
        fetch()
        // A Msg built from nothing but msgId is enough for ReadMsg, and the stored message with
        // that id ends up marked Y.
        val msg = com.tms.sdk.bean.Msg(JSONObject().put("msgId", "M1"))
        assertEquals("000", call { ReadMsg(context).request(msg, it) })
        assertEquals("Y", tms.findMsgByMsgId("M1").readYn)
    }

    @Test fun clicksThatFailedGoWithTheNextDeviceCertification() {
        // The first click goes through while the second one's send fails.
        TMSWebViewBridge(context).addRichClick("M0", "1", "https://example.com/0", "T")
        unreachable()
        TMSWebViewBridge(context).addRichClick("M1", "1", "https://example.com", "T")
        // Only M1 is left in click_list: the click whose send failed is queued, while the one sent
        // earlier is not.
        assertTrue(Host.idleUntil { TMSUtil.getReadMsgBatchListToPrefs(context, "click_list").length() == 1 })
        assertEquals("M1", TMSUtil.getReadMsgBatchListToPrefs(context, "click_list").getJSONObject(0).getString("msgId"))

        reachable()
        // The queued click goes out after this DeviceCert, so click_list empties and the last
        // clickMsg.m carries M1's link URL.
        assertEquals("000", call { DeviceCert(context).request(it) })
        assertTrue(Host.idleUntil { TMSUtil.getReadMsgBatchListToPrefs(context, "click_list").length() == 0 })
        assertEquals("https://example.com", server.received("clickMsg.m").last().params.getJSONArray("clicks").getJSONObject(0).getString("linkUrl"))
    }

    @Test fun deviceCertUploadsEachDaysLogsAndThenDeletesThem() {
        val db = TMSDB.getInstance(context)
        // Logs are written for the two days before today, both found with previous(). With
        // yesterday set to day1, both days are uploaded and the key then moves to today.
        val today = DateUtil.getNowDateMo()
        val day2 = previous(today)
        val day1 = previous(day2)
        // The server answers with both log collection flags on, so DeviceCert sends the API logs
        // and the private logs.
        server.collectApiLogFlag = "Y"
        server.collectPrivateLogFlag = "Y"
        DataKeyUtil.setDBKey(context, "yesterday", day1)
        // A rows fill the API name, params and result columns, and P rows fill only the last,
        // text, column.
        db.insertLog("A", day1, "101010", "login.m", "{}", "000", null)
        db.insertLog("A", day2, "101010", "newMsg.m", "{}", "000", null)
        db.insertLog("A", day2, "111111", "readMsg.m", "{}", "000", null)
        db.insertLog("P", day1, "081000", null, null, null, "ab")
        db.insertLog("P", day1, "083000", null, null, null, "cd")
        db.insertLog("P", day1, "091500", null, null, null, "ef")
        db.insertLog("P", day2, "100000", null, null, null, "ghij")
        assertEquals("000", call { DeviceCert(context).request(it) })
        assertTrue(Host.idleUntil { DataKeyUtil.getDBKey(context, "yesterday") == today })
        val params = server.received("collectLog.m").single().params
        val apiLogs = params.getJSONObject("apiLogs")
        fun apis(day: String) = (0 until apiLogs.getJSONArray(day).length()).map { apiLogs.getJSONArray(day).getJSONObject(it).getString("api") }
        assertEquals(listOf("login.m"), apis(day1))
        assertEquals(listOf("newMsg.m", "readMsg.m"), apis(day2))
        val first = params.getJSONObject("privateLogs").getJSONObject(day1)
        val second = params.getJSONObject("privateLogs").getJSONObject(day2)
        // Private text is grouped by the hour in the first two digits of its time: 081000 and
        // 083000 join as abcd under 08, and 091500 gives ef under 09. The S strings are checked
        // exactly as the server receives them.
        assertEquals(listOf("abcd", "ef", "-1|cd|"), listOf(first.getString("08"), first.getString("09"), first.getString("S")))
        assertEquals(listOf("ghij", "-1|"), listOf(second.getString("10"), second.getString("S")))
        // An hour with no logs on that day gets no key, rather than an empty one.
        assertFalse(second.has("08") || second.has("09"))
        // Once uploaded, day1's private logs are gone from the database.
        assertEquals(0, db.selectLog("P", day1).count)
        assertEquals(today, DataKeyUtil.getDBKey(context, "yesterday"))
    }

    /**
     * Steps a yyyyMMdd day back by one calendar day. Calendar handles month and year ends, so the
     * first of a month gives the last day of the month before.
     */
    private fun previous(day: String): String {
        val c = java.util.Calendar.getInstance().apply { time = java.text.SimpleDateFormat("yyyyMMdd").parse(day)!!; add(java.util.Calendar.DATE, -1) }
        return java.text.SimpleDateFormat("yyyyMMdd").format(c.time)
    }

    @Test fun getSignKeyStoresTheKeyAndSessionErrorTestPassesItsCode() {
        server.signKey = "key-1"
        server.signPw = "pw-1"
        assertEquals("000", call { GetSignKey(context).request(it) })
        assertEquals("key-1", DataKeyUtil.getDBKey(context, "ssl_sign_key"))
        assertEquals("pw-1", DataKeyUtil.getDBKey(context, "ssl_sign_pass"))
        // The code SessionErrorTest hands its callback reaches call() unchanged.
        assertEquals("901", call { SessionErrorTest(context).request(it) })
    }
}
