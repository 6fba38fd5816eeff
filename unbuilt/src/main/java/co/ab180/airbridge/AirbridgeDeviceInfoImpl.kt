/*
 * Exposes device identifiers, install-referrer details from several app stores, the attribution
 * result and device aliases by delegating to four injected collaborators. Every query comes in two
 * forms: a suspend function that does the lookup and maps the result into a public type, and a
 * callback form that launches a coroutine on the main dispatcher, awaits the suspend form, then
 * calls onSuccess followed by onComplete. The alias methods call the alias store directly, with no
 * coroutine. No state is kept beyond the injected collaborators.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.device.ReferrerClient
import co.ab180.airbridge.internal.device.UuidProvider
import co.ab180.airbridge.internal.storage.preferences.DeviceAliasStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AirbridgeDeviceInfoImpl(
    private val uuidProvider: UuidProvider,
    private val referrerInfo: ReferrerClient,
    private val attribution: AttributionProvider,
    private val preferences: DeviceAliasStore
) : AirbridgeDeviceInfo {

    /**
     * Removes every stored alias through the store; removeDeviceAlias drops a single key.
     */
    override fun clearDeviceAlias() {
        preferences.clearDeviceAlias()
    }

    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {
        // GlobalScope ties this coroutine to no caller lifecycle, so the callback may still fire
        // after the caller is gone. Nothing here catches exceptions, so if the lookup throws,
        // neither onSuccess nor onComplete is called.
        GlobalScope.launch(Dispatchers.Main) {
            val attributionResult = getAttributionResult()
            callback.onSuccess(attributionResult)
            callback.onComplete()
        }
    }

    /**
     * Returns the provider's map unchanged, so the callback form delivers the same map.
     */
    override suspend fun getAttributionResult() = attribution.getAttributionResult()

    /**
     * Works like the other callback forms: onSuccess may receive null when the store has no
     * referrer, and onComplete always follows onSuccess.
     */
    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val referrerDetails = getGalaxyStoreInstallReferrerDetails()
            callback.onSuccess(referrerDetails)
            callback.onComplete()
        }
    }

    /**
     * A null client result becomes a null return. Otherwise the three referrer fields are copied
     * one for one into the public ReferrerDetails.
     */
    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        val referrerResult = referrerInfo.getGalaxyStoreReferrer()
        return if (referrerResult == null) {
            null
        } else {
            ReferrerDetails(
                installReferrer = referrerResult.installReferrer,
                referrerClickTimestampSeconds = referrerResult.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = referrerResult.installBeginTimestampSeconds
            )
        }
    }

    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            val advertisingIdInfo = getGoogleAdvertisingIdInfo()
            callback.onSuccess(advertisingIdInfo)
            callback.onComplete()
        }
    }

    /**
     * A missing Google ID never produces null. If the provider returns null, the result is
     * AdvertisingIdInfo(advertisingId = "", isLatEnabled = false), so callers see an empty string
     * rather than an absent value.
     */
    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo {
        val advertisingId = uuidProvider.getGoogleAdvertisingId()
        return AdvertisingIdInfo(
            advertisingId = advertisingId?.advertisingId ?: "",
            isLatEnabled = advertisingId?.isLimitAdTrackingEnabled ?: false
        )
    }

    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val referrerDetails = getGoogleInstallReferrerDetails()
            callback.onSuccess(referrerDetails)
            callback.onComplete()
        }
    }

    /**
     * Maps the Google Play referrer the same way as the Galaxy Store version: null in gives null
     * out, and otherwise the fields are copied.
     */
    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        val referrerResult = referrerInfo.getGoogleReferrer()
        return if (referrerResult == null) {
            null
        } else {
            ReferrerDetails(
                installReferrer = referrerResult.installReferrer,
                referrerClickTimestampSeconds = referrerResult.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = referrerResult.installBeginTimestampSeconds
            )
        }
    }

    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            val advertisingIdInfo = getHuaweiAdvertisingIdInfo()
            callback.onSuccess(advertisingIdInfo)
            callback.onComplete()
        }
    }

    /**
     * Same fallback as the Google version. A null Huawei result gives an empty ID with
     * limit-ad-tracking reported as false.
     */
    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo {
        val advertisingId = uuidProvider.getHuaweiAdvertisingId()
        return AdvertisingIdInfo(
            advertisingId = advertisingId?.advertisingId ?: "",
            isLatEnabled = advertisingId?.isLimitAdTrackingEnabled ?: false
        )
    }

    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val referrerDetails = getHuaweiInstallReferrerDetails()
            callback.onSuccess(referrerDetails)
            callback.onComplete()
        }
    }

    /**
     * Null from the Huawei client gives null here; otherwise the three fields carry over
     * unchanged.
     */
    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        val referrerResult = referrerInfo.getHuaweiReferrer()
        return if (referrerResult == null) {
            null
        } else {
            ReferrerDetails(
                installReferrer = referrerResult.installReferrer,
                referrerClickTimestampSeconds = referrerResult.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = referrerResult.installBeginTimestampSeconds
            )
        }
    }

    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val referrerDetails = getOneStoreInstallReferrerDetails()
            callback.onSuccess(referrerDetails)
            callback.onComplete()
        }
    }

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        // The ?.let does the same null-in, null-out mapping as the if/else used for the other
        // stores.
        return referrerInfo.getOneStoreReferrer()?.let { referrerResult ->
            ReferrerDetails(
                installReferrer = referrerResult.installReferrer,
                referrerClickTimestampSeconds = referrerResult.referrerClickTimestampSeconds,
                installBeginTimestampSeconds = referrerResult.installBeginTimestampSeconds
            )
        }
    }

    override fun getUUID(callback: AirbridgeCallback<String?>) {
        GlobalScope.launch(Dispatchers.Main) {
            val uuid = getUUID()
            callback.onSuccess(uuid)
            callback.onComplete()
        }
    }

    /**
     * May return null, and the callback form passes that null straight to onSuccess rather than
     * treating it as a failure.
     */
    override suspend fun getUUID(): String? {
        return uuidProvider.getUUID()
    }

    /**
     * Only the alias stored under this key is affected; clearDeviceAlias removes all of them.
     */
    override fun removeDeviceAlias(key: String) {
        preferences.removeDeviceAlias(key)
    }

    /**
     * Writes straight to the alias store on the calling thread, with no coroutine.
     */
    override fun setDeviceAlias(key: String, value: String) {
        preferences.setDeviceAlias(key, value)
    }

}
