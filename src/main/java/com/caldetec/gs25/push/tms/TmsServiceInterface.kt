/*
 * Declares the push-service operations the app calls; TmsController implements them, mostly by
 * forwarding to the TMS SDK.
 */
package com.caldetec.gs25.push.tms

interface TmsServiceInterface {

    /**
     * TMS 초기화
     */
    fun init(apiUrl: String, appKey: String, debugEnabled: Boolean)

    fun setPushToken()
    fun setDeviceId()
    fun setGoogleID()
    fun setCustNo(custNo: String?)
    fun setLogin(loginId: String?)
    fun setLogout()
    fun setConfig(pushEnabled: Boolean, adEnabled: Boolean)
}
