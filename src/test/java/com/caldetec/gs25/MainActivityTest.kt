/*
 * Checks that MainActivity started by a view intent sets the app context and parses the intent's
 * data into pushData.
 */
package com.caldetec.gs25

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun startsAndReadsTheDataOfALocalNotification() {
        // The URI text is JSON whose "data" field is itself a JSON string, so title "t" sits one
        // level down.
        val data = Uri.parse("""{"dataType":"fcm","data":"{\"title\":\"t\"}"}""")
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, data)).setup().get()
        assertNotNull(MainApplication.appContext)
        assertEquals("t", activity.pushData!!.getString("title"))
    }
}
