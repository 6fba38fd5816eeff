/*
 * Declares the contract for local SDK state: device id, attribution, event queueing and
 * transmission timing, user, session, push, seeds and log forwarding. Twelve members suspend and
 * need a coroutine; the other seven are plain calls.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.event.Seed
import co.ab180.airbridge.internal.data.event.EventType

interface LocalDataSource {
    fun getDeviceId(): String
    fun isInitialized(): Boolean

    /** attribution */
    suspend fun getAttributionResult(longPollingTimeInMillis: Int = 0): Map<String, String>

    /** event */
    suspend fun getEventTransmitTimestamp(timeInMillis: Long): Long
    suspend fun isTransmitIntervalElapsed(timeInMillis: Long): Boolean

    /**
     * Kotlin evaluates this default on each call, so omitting timeMillis stamps the current
     * wall-clock time.
     */
    suspend fun updateEventTransmitIntervalTimestamp(timeMillis: Long = System.currentTimeMillis()): Long
    suspend fun processEvent(eventType: EventType, dataString: String): EventType
    suspend fun transmitEvents()
    suspend fun convertDataString(dataString: String): String

    /** user */
    fun setUser(id: String, email: String, phone: String, alias: Map<String, String>, attrs: Map<String, Any>)
    suspend fun getUserId(): String?

    /** session */
    fun startSession()

    /** push */
    fun registerPushToken(token: String, onPrepare: (() -> Unit)? = null)
    fun setDeliveryHandler(
        predicate: () -> Boolean,
        deliverCallback: (String) -> Unit
    )

    /** misc */
    suspend fun saveSeed(seed: Seed)
    suspend fun flushEvents()
    suspend fun clearEvents()
    fun clearCache()
    /**
     * ReporterImpl's interceptor reaches this only for enabled, error-level records while it is
     * not closed.
     */
    suspend fun log(priority: Int, tag: String?, message: String, t: Throwable?)

}
