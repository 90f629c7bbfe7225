/*
 * Receives push data messages, saves their fields to the "app" preferences that MainActivity's
 * exit dialog reads, and posts a notification. Tapping the notification opens a store page, a web
 * address or MainActivity, depending on the message type. The large icon is first set from a
 * resource, then replaced by the bitmap downloaded from the message's image address when that
 * download works. New tokens are only logged.
 */
package tj.yoqubjon.gozal_salavotlar

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import app.ui.resolveAttrData
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private fun showNotification(
        message: String,
        title: String,
        appurl: String,
        image: String,
        type: String
    ) {
        // Uses the same type mapping as the exit dialog's OK button in MainActivity, so the
        // notification and the dialog lead to the same place.
        val intent: Intent = if (type == "package") {
            Intent(
                Intent.ACTION_VIEW,
                "market://details?id=$appurl".toUri()
            )
        } else if (type == "url") {
            Intent(Intent.ACTION_VIEW).setData(appurl.toUri())
        } else {
            Intent(this, MainActivity::class.java)
        }
        // Request code 0 and notification id 0 are fixed, so each new message replaces the
        // previous notification. The flag is FLAG_IMMUTABLE alone from Android S on, and
        // FLAG_UPDATE_CURRENT on older versions.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setChannelId(channelId)
            .setSmallIcon(R.drawable.icmain)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icmain))
            .apply { getBitmapFromUrl(image)?.let { setLargeIcon(it) } }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with an existing id does not change its importance, so this
            // call is harmless on every message.
            val channel = NotificationChannel(
                channelId,
                "FCM Channel Salavotlar",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.enableVibration(true)
            channel.enableLights(true)
            channel.lightColor = resolveAttrData(R.attr.orange600)
            notificationManager.createNotificationChannel(channel)
        }
        val notification = notificationBuilder.build()
        notificationManager.notify(0, notification)
    }

    /**
     * Only logs the token; nothing is sent anywhere.
     */
    private fun sendTokenToServer(token: String) {
        Log.d("fcm", "send the token to server: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("fcm", "data is not null")
        val type = remoteMessage.data["type"]
        val title = remoteMessage.data["title"]
        val message = remoteMessage.data["message"]
        val appUrl = remoteMessage.data["app_url"]
        val image = remoteMessage.data["image"]
        val botTitle = remoteMessage.data["bottom_title"]
        // Every field is written even when absent, and a null value removes its key, so no value
        // from an earlier message survives.
        val sharedPreferences = getSharedPreferences("app", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("type", type)
        editor.putString("title", title)
        editor.putString("message", message)
        editor.putString("app_url", appUrl)
        editor.putString("image", image)
        editor.putString("bottom_title", botTitle)
        // An empty type clears the stored title, so no exit dialog appears for that message; a
        // missing type is null, which does not equal "", so the title is kept.
        if (type == "") {
            editor.putString("title", "")
        }
        editor.apply()
        // Missing fields become empty strings, so an empty type falls to the MainActivity branch
        // of the intent choice.
        showNotification(message ?: "", title ?: "", appUrl ?: "", image ?: "", type ?: "")
    }

    override fun onNewToken(token: String) {
        Log.d("fcm", "Refreshed token: $token")
        sendTokenToServer(token)
    }

    /**
     * Downloads src over a plain URL connection and decodes the stream, which use closes
     * afterward. A malformed address or network failure throws an IOException and yields null;
     * data that is not an image makes decodeStream return null.
     */
    fun getBitmapFromUrl(src: String): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.getInputStream()
            input.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
