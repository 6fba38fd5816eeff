/*
 * Reports placement events for a tracking link to the API, sending device info and, unless
 * incognito, the device UUID. A click sends a server-to-server click event, then opens the
 * returned deeplink or else the fallback URL. Callback- and Job-based wrappers launch the suspend
 * versions in GlobalScope.
 */
package co.ab180.airbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.internal.Tracker
import co.ab180.airbridge.internal.a0.ApiService
import co.ab180.airbridge.internal.device.DeviceInfo
import co.ab180.airbridge.internal.device.UuidProvider
import co.ab180.airbridge.internal.e0.ApiErrorException
import co.ab180.airbridge.throwable.HttpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AirbridgePlacement(
    private val context: Context,
    private val config: AirbridgeConfig,
    private val apiService: ApiService,
    private val deviceInfo: DeviceInfo,
    private val uuidProvider: UuidProvider,
    private val tracker: Tracker
) {
    /**
     * Returns false for a null or empty URL and for any throwable from parsing or launching, such
     * as no activity resolving the intent, so the caller can try another URL.
     */
    private fun openUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return try {
            val uri = Uri.parse(url)
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).apply {
                    // NEW_TASK is required when starting an activity from a non-Activity context;
                    // SINGLE_TOP reuses the activity if it is already on top.
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            )

            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Returns true if the deeplink opened, otherwise whether the fallback URL opened; API errors
     * are rethrown as HttpException with their status code, and other exceptions propagate
     * unchanged.
     */
    @Throws(HttpException::class)
    suspend fun click(trackingLink: String?, incognito: Boolean): Boolean {
        val userId = if (incognito) null else uuidProvider.getUuid()

        try {
            val resp = apiService.sendEvent(
                trackingLink,
                userId,
                deviceInfo.getDeviceInfo(),
                "server_to_server_click",
                false
            )
            if (openUrl(resp.deeplink)) {
                // The tracker only receives deeplinks whose response app name equals the
                // configured app name.
                if (resp.appName == config.name && !resp.deeplink.isNullOrEmpty()) {
                    tracker.trackDeepLink(resp.deeplink)
                }
                return true
            }
            return openUrl(resp.fallbackUrl)
        } catch (e: ApiErrorException) {
            throw HttpException(e.statusCode, e.message, e)
        }
    }

    /**
     * Send click event and open deeplink if exists
     */
    fun click(trackingLink: String?, incognito: Boolean, callback: AirbridgeCallback<Boolean>? = null): Job {
        // Runs on the main thread; onComplete follows onSuccess only, so a failure yields
        // onFailure without onComplete.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = click(trackingLink, incognito)
                callback?.onSuccess(result)
                callback?.onComplete()
            } catch (e: Throwable) {
                callback?.onFailure(e)
            }
        }
    }

    suspend fun _impression(trackingLink: String?, incognito: Boolean) {
        val userId = if (incognito) null else uuidProvider.getUuid()

        apiService.sendEvent(
            trackingLink,
            userId,
            deviceInfo.getDeviceInfo(),
            "view",
            false
        )
    }

    /**
     * Send impression event
     */
    fun impression(trackingLink: String?, incognito: Boolean): Job {
        // Failures are swallowed, so impressions are fire-and-forget with no error reporting.
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                _impression(trackingLink, incognito)
            } catch (e: Throwable) {
                // nop
            }
        }
    }
}
