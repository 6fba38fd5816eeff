/*
 * Shows the main layout, then tries to read push data from the launching intent's data string.
 * That string must be a JSON object whose "dataType" is "fcm" and whose "data" is itself JSON
 * text. In any other case pushData stays null.
 */
package com.caldetec.gs25

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /** The data a local notification hands over, or null when the app was started otherwise. */
    var pushData: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // FcmMessagingService wraps the push data as {"dataType":"fcm","data":"<json>"} in the data URI.
        val uri = intent?.dataString ?: return
        // Reached only when the intent carried a data string; otherwise onCreate has already
        // returned after setting the layout, and nothing is logged.
        try {
            val wrapper = JSONObject(uri)
            // A wrapper with another dataType, or none, is skipped quietly; a "data" that is
            // missing or not valid JSON throws and is logged below.
            if (wrapper.optString("dataType") == "fcm") pushData = JSONObject(wrapper.getString("data"))
        } catch (e: Exception) {
            Log.e(TAG, "data: $e")
        }
        Log.d(TAG, "push data: $pushData")
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
