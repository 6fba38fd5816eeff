/*
 * Tests TMS setup, consent, login and logout against the stub server's records. Each test starts
 * certified; the server's stored device and the SDK's stored keys are then compared after each
 * request. The error tests stop the server, empty the URL or use an unknown user, and check the
 * returned code and that stored flags stay the same.
 */
package com.caldetec.gs25.push.tms

import com.caldetec.gs25.Host
import com.caldetec.gs25.MainApplication
import com.tms.sdk.TMS
import com.tms.sdk.api.APIManager
import com.tms.sdk.api.request.DeviceCert
import com.tms.sdk.api.request.GetConfig
import com.tms.sdk.api.request.NewMsg
import com.tms.sdk.api.request.SetConfig
import com.tms.sdk.common.util.DataKeyUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tmsserver.TmsStubServer

/** TMS setup, consent, login and logout as the app runs them (MainApplication starts the SDK), against the stub server. */
@RunWith(RobolectricTestRunner::class)
class TmsControllerTest {
    private lateinit var server: TmsStubServer
    private val context get() = MainApplication.appContext!!
    /**
     * Fetched on each use because TMS.clear in teardown drops the instance.
     */
    private val tms get() = TMS.getInstance(context)
    private fun key(name: String) = DataKeyUtil.getDBKey(context, name)

    @Before fun certified() {
        server = Host.certified()
    }

    @After fun stop() {
        server.stop()
        TMS.clear()
    }

    /**
     * The server's record for the stored user; it fails at once if the server knows no such
     * device.
     */
    private fun device() = server.device(key("app_user_id"))!!

    @Test fun initCertifiesTheDeviceAndStoresTheServersAnswer() {
        val cert = server.received("deviceCert.m").single()
        assertEquals("gs25-app-key", cert.params.getString("appKey"))
        assertEquals(tms.uuid, cert.params.getString("uuid"))
        assertEquals(device().appUserId, key("app_user_id"))
        assertEquals("devicecert_complete", key("pref_devicecert_status"))
        assertEquals("Y", tms.notiFlag)
        // Notifications start on ("Y") and marketing off ("N") until consent is sent.
        assertEquals("N", tms.mktFlag)
        // The licence is refused, and the refusal is kept.
        assertEquals("E", key("license_flag"))
    }

    @Test fun setConfigSendsTheConsentAndStoresTheServersFlags() {
        TmsController.getInstance().setConfig(false, true)
        // The wait is on mktFlag because it changes from "N", while notiFlag moving to "N" is what
        // the server confirms.
        assertTrue(Host.idleUntil { tms.mktFlag == "Y" })
        assertEquals("N", device().notiFlag)
        assertEquals("Y", device().mktFlag)
        assertEquals("N", tms.notiFlag)
    }

    @Test fun loginAndLogoutReachTheServerAndLogoutClearsTheInbox() {
        TmsController.getInstance().setCustNo("C100")
        TmsController.getInstance().setLogin("C100")
        // "Y" is stored only after the server answers, hence the wait.
        assertTrue(Host.idleUntil { key("logined_state") == "Y" })
        assertEquals("C100", device().custId)
        assertEquals("C100", key("logined_cust_id"))

        server.addMessage(device().appUserId, JSONObject().put("msgId", "M1").put("pushTitle", "t").put("msgGrpCd", "1")
            .put("expireDate", "29991231000000").put("regDate", "20261215000000"))
        var done = false
        NewMsg(context).request(APIManager.APICallback { _, _ -> done = true })
        assertTrue(Host.idleUntil { done })
        // One message was added for this user, so the inbox holds exactly one.
        assertEquals(1, tms.allMsgsCount)

        TmsController.getInstance().setLogout()
        // Checked with no wait: the inbox is cleared when setLogout is called, before the server
        // hears of it.
        assertEquals(0, tms.allMsgsCount)
        assertEquals("", tms.custId)
        // The server side of the logout is asynchronous, so it is waited for.
        assertTrue(Host.idleUntil { key("logined_state") == "N" })
        assertEquals("", device().custId)
    }

    @Test fun aNewCustomerLoggingInClearsTheInboxOfThePreviousOne() {
        DataKeyUtil.setDBKey(context, "logined_cust_id", "C1")
        DataKeyUtil.setDBKey(context, "max_user_msg_id", "7")
        TmsController.getInstance().setLogin("C2")
        // A different customer than the stored "C1" resets the message cursor from "7" to "-1"
        // when setLogin is called.
        assertEquals("-1", tms.maxUserMsgId)
        assertTrue(Host.idleUntil { key("logined_cust_id") == "C2" })
    }

    @Test fun getConfigReadsTheFlagsAgain() {
        // The flags are changed only on the server, so equal local flags can come only from
        // GetConfig.
        device().notiFlag = "N"
        device().mktFlag = "Y"
        var code: String? = null
        GetConfig(context).request { c, _ -> code = c }
        assertTrue(Host.idleUntil { code != null })
        // "000" is the code of a successful answer.
        assertEquals("000", code)
        assertEquals("N", tms.notiFlag)
        assertEquals("Y", tms.mktFlag)
        assertEquals("N", key("private_flag"))
    }

    @Test fun facadeSettingsAreStoredAndReadBack() {
        tms.setRingMode(false)
        tms.setVibeMode(false)
        tms.setDoNotDisturb(true)
        tms.setDoNotDisturbTime("2230", "0700")
        tms.setPushToken("token-1")
        assertEquals("N", key("ring_flag"))
        assertEquals("N", key("vibe_flag"))
        assertEquals("Y", key("do_not_disturb_flag"))
        // The two times are stored joined: "2230" + "0700" gives "22300700".
        assertEquals("22300700", key("do_not_disturb_time"))
        assertEquals("token-1", tms.pushToken)
        // The device id TmsController derives is name-based: the same device gives the same id.
        TmsController.getInstance().setDeviceId()
        val id = tms.deviceId
        TmsController.getInstance().setDeviceId()
        // 36 characters is the length of a textual UUID.
        assertEquals(36, id.length)
        assertEquals(id, tms.deviceId)
    }

    @Test fun aServerThatDoesNotAnswerGives902AndChangesNothing() {
        server.stop()
        var code: String? = null
        SetConfig(context).request(false, false) { c, _ -> code = c }
        assertTrue(Host.idleUntil { code != null })
        // With no server listening the request fails with "902", and notiFlag keeps its certified
        // "Y".
        assertEquals("902", code)
        assertEquals("Y", tms.notiFlag)
    }

    @Test fun noServerUrlGives904() {
        tms.setServerUrl("")
        var code: String? = null
        DeviceCert(context).request { c, _ -> code = c }
        assertTrue(Host.idleUntil { code != null })
        // An empty server URL ends the request with "904".
        assertEquals("904", code)
    }

    @Test fun anErrorCodeFromTheServerStoresNothing() {
        DataKeyUtil.setDBKey(context, "app_user_id", "unknown")
        var code: String? = null
        SetConfig(context).request(false, true) { c, _ -> code = c }
        assertTrue(Host.idleUntil { code != null })
        // The server rejects the unknown user with "105", so the requested marketing "Y" is not
        // stored.
        assertEquals("105", code)
        assertEquals("N", tms.mktFlag)
    }
}
