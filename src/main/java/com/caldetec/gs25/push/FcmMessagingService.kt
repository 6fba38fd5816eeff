/*
 * Receives Firebase messages and routes each one. Payloads that carry the four fields the TMS SDK
 * reads go to the inherited FCMPushService handling, and all others are drawn here as local
 * notifications. The local path copies the title, body and image URL out of the data map. It
 * builds a notification whose tap opens MainActivity with the whole payload packed as JSON in the
 * intent data. It posts that notification at once or, when an image URL is present, after Glide
 * finishes loading the image.
 */
package com.caldetec.gs25.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.RemoteMessage
import com.caldetec.gs25.MainActivity
import com.caldetec.gs25.R
import com.tms.sdk.bean.PushMsg
import com.tms.sdk.common.util.TMSUtil
import com.tms.sdk.push.FCMPushService
import org.json.JSONObject

class FcmMessagingService : FCMPushService() {

    /**
     * Converts the data map to a Bundle and reads it as a PushMsg. The message counts as TMS only
     * when message id, title, body and type are all non-empty, so a payload missing any one of
     * them falls through to the local path.
     */
    private fun isTMSPush(remoteMessage: RemoteMessage): Boolean {
        val data: Map<String, String> = remoteMessage.data
        val bd = TMSUtil.jsonToBundle(JSONObject(data))
        val msg = PushMsg(bd)
        return (!TextUtils.isEmpty(msg.msgId) && !TextUtils.isEmpty(msg.notiTitle) && !TextUtils.isEmpty(msg.notiMsg) && !TextUtils.isEmpty(msg.msgType))
    }

    private fun notificationBigStyle(
        notiManager: NotificationManager,
        pendingIntent: PendingIntent,
        builder: NotificationCompat.Builder,
        pushImgUrl: String,
        title: String,
        body: String
    ) {
        Log.d(TAG, "BigPicture Style init")
        val bigPictureStyle = NotificationCompat.BigPictureStyle(builder)
        // The image loads asynchronously at full size, so the notification is posted from a
        // callback after sendNotification has returned; the builder passed in already carries
        // icon, title, text and tap intent.
        Glide.with(applicationContext)
            .asBitmap()
            .load(pushImgUrl)
            .into(object
                : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                // When the image cannot be loaded, the notification is still posted as plain big
                // text, so a bad URL does not drop the message.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    builder
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent)
                    // The id is the low 32 bits of the current time, so messages posted in
                    // different milliseconds stack instead of replacing one another.
                    notiManager.notify(System.currentTimeMillis().toInt(), builder.build())
                    Log.e(TAG, "onLoadFailed")
                }
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Log.d(TAG, "Glide onResourceReady.. Bitmap resource")
                    Log.d(TAG, "resource is null..")
                    bigPictureStyle.setBigContentTitle(title)
                    bigPictureStyle.setSummaryText(body)
                    bigPictureStyle.bigPicture(resource)
                    // BigPictureStyle replaces the BigTextStyle set earlier, and the body becomes
                    // the summary line under the picture.
                    builder.setStyle(bigPictureStyle)
                    builder.setContentIntent(pendingIntent)
                    notiManager.notify(System.currentTimeMillis().toInt(), builder.build())
                }
            })
    }

    /**
     * Absent keys become empty strings, and the full data map is serialized so the tap target gets
     * every field; any exception is logged and that message is not shown.
     */
    private fun sendNotification(remoteMessage: RemoteMessage) {
        try {
            val title = remoteMessage.data.get("title") ?: ""
            val messageBody = remoteMessage.data.get("body") ?: ""
            val imgUrl = remoteMessage.data.get("pushImgUrl") ?: ""
            val jsonObject = JSONObject(remoteMessage.data)
            val data = jsonObject.toString()

            sendNotification(title, messageBody, imgUrl, data)

        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (this.isTMSPush(remoteMessage)) {
            super.onMessageReceived(remoteMessage)
        } else {
            sendNotification(remoteMessage)
        }
    }

    override fun onMessageSent(msgId: String) {
        Log.d(TAG, "onMessageSent() $msgId")
        super.onMessageSent(msgId)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onSendError(s: String, e: Exception) {
        Log.d(TAG, "onSendError() $s, $e")
        super.onSendError(s, e)
    }

    private fun sendNotification(
        title: String,
        messageBody: String,
        imgUrl: String,
        data: String
    ) {
        // The intent data is a JSON string such as {"dataType":"fcm","data":"{...}"}, in which the
        // payload is an escaped string rather than a nested object. FLAG_ACTIVITY_CLEAR_TOP reuses
        // an existing MainActivity and clears the activities above it.
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        val jso = JSONObject()
        jso.put("dataType", "fcm")
        jso.put("data", data)
        intent.data = Uri.parse(jso.toString())
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Masking with 0xfffffff keeps the low 28 bits, so the request code is non-negative; for
        // example, a time of 0x18F2ABCDEF0 gives 0xABCDEF0.
        val pendingIntent = PendingIntent.getActivity(
            this,
            (System.currentTimeMillis() and 0xfffffff).toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notiManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder: NotificationCompat.Builder
        // Android 8.0 and later need a channel. Re-creating an existing id on every message keeps
        // the importance the user set, and the id and name match those TmsController gives the
        // SDK, so both paths share one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notiChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            notiChannel.setShowBadge(false)
            notiManager.createNotificationChannel(notiChannel)
            builder = NotificationCompat.Builder(this, notiChannel.id)
        } else {
            builder = NotificationCompat.Builder(this).apply {
                setPriority(NotificationCompat.PRIORITY_MAX)
                setNumber(0)
            }
        }
        builder
            .setSmallIcon(R.drawable.ic_push)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setSound(defaultSoundUri)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setContentIntent(pendingIntent)
        // With an image URL, posting is handed to notificationBigStyle; otherwise the text
        // notification is posted now.
        if (!TextUtils.isEmpty(imgUrl)) {
            notificationBigStyle(
                notiManager,
                pendingIntent!!,
                builder,
                imgUrl,
                title,
                messageBody
            )
        } else {
            notiManager.notify(System.currentTimeMillis().toInt(), builder.build())
        }
    }

    companion object {
        const val TAG = "FcmMessagingService"
        const val NOTIFICATION_CHANNEL_ID = "gs"
        const val NOTIFICATION_CHANNEL_NAME = "ExampleMart"
    }


}
