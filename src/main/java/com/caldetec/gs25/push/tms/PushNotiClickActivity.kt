/*
 * Runs when a TMS notification is tapped, as configured in TmsController. It calls requestReadMsg
 * and logs the result, then opens the SDK's app link in a new task.
 */
package com.caldetec.gs25.push.tms

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.tms.sdk.push.NotificationClickAppCompatActivity

class PushNotiClickActivity : NotificationClickAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            requestReadMsg { result ->
                Log.d(TAG, "ReadMsg: $result")
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =  Uri.parse(getAppLink())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)

        } catch (e : Exception) {
            Log.e(TAG, "error: $e")
        }
        // Called outside the try, so the screen closes even when opening the link throws.
        finish()
    }

    companion object {
        const val TAG = "PushNotiClickActivity"
    }
}
