/*
 * Creates the Nas SDK when the platform instantiates this content provider at application startup,
 * so the host app never calls initialization itself. The platform calls attachInfo, which refuses
 * the library's default authority before handing over to the base class, and the base class then
 * runs onCreate, which passes the application context to Nas.initialize. Platform shutdown is
 * forwarded to Nas.shutdown. Every query, insert, delete, update and getType call returns null or
 * zero, so the provider exposes no data.
 */
package com.naver.ads

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import util.Preconditions
import common.LogTagSource
import common.NasLogger
import xc.Nas

/**
 * Content provider that automatically receives a [Context] on application
 * creation and initializes [Nas] with it.
 */
public class NasInitProvider : ContentProvider() {

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        // The authority is checked before super.attachInfo because that call triggers onCreate, so
        // a misconfigured manifest throws before Nas.initialize can run.
        checkAuthority(Preconditions.checkNotNull(info, "NasInitProvider ProviderInfo cannot be null."))
        super.attachInfo(context, info)
    }

    /*
     * The default authority means the applicationId placeholder was not substituted
     * in the host app's manifest.
     */
    private fun checkAuthority(info: ProviderInfo) {
        if ("com.naver.ads.nasinitprovider" == info.authority) {
            throw IllegalStateException(
                "Incorrect provider authority in manifest. Most likely due to a missing applicationId variable in application's build.gradle."
            )
        }
    }

    override fun onCreate(): Boolean {
        val context = Preconditions.checkNotNull(context, "Context cannot be null.")
        val applicationContext = context.applicationContext

        // let yields Unit only when applicationContext is non-null, so a null initSdk means
        // initialization was skipped.
        val initSdk: Unit? = applicationContext?.let { Nas.initialize(it) }

        if (initSdk == null) {
            NasLogger.d(LOG_TAG, "Deferring initialization because `applicationContext` is null.")
        }

        // Returns true even when initialization was deferred, so the provider still counts as
        // loaded.
        return true
    }

    override fun shutdown() {
        Nas.shutdown()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * The tag comes from LogTagSource's class name rather than this class.
         */
        private val LOG_TAG: String = LogTagSource::class.java.simpleName
    }
}
