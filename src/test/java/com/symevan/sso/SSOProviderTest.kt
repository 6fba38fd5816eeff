/*
 * Checks that the token SSOProvider serves through its content URI can be set by an update and
 * survives the provider being created again. token() queries the URI and reads the "token" column
 * of the first row. The second half writes the session preferences directly and then recreates the
 * provider, so the query shows what creation restored.
 */
package com.symevan.sso

import android.content.ContentValues
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SSOProviderTest {
    private val uri = Uri.parse("content://com.caldetec.gs25.sso/token")

    private fun token(): String? {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        return resolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("token")) }
    }

    @Test fun anotherAppReadsTheTokenAnUpdateStoredAlsoAfterTheProviderIsCreatedAgain() {
        Robolectric.setupContentProvider(SSOProvider::class.java, "com.caldetec.gs25.sso")
        // The token travels as the selection argument; the ContentValues stay empty.
        RuntimeEnvironment.getApplication().contentResolver.update(uri, ContentValues(), "token-1", null)
        assertEquals("token-1", token())
        // What a restart finds: the session kept in the app's preferences, restored when the provider is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("sso_session", 0).edit().putString("token", "token-2").commit()
        Robolectric.setupContentProvider(SSOProvider::class.java, "com.caldetec.gs25.sso")
        assertEquals("token-2", token())
    }
}
