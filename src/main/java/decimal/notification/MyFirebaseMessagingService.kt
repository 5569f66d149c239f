package decimal.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalnelix.R
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dataon.decimal.Reciever.NotificationTaskExecutor
import java.io.IOException
import java.net.URL
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles data messages carrying title, message, imageURL, isSilent and an optional JSON
 * "configuration".
 */
class MyFirebaseMessagingService() : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        var data: Map<String, String>? = remoteMessage.getData()
        data.toString()
        if (data != null && !data.isEmpty()) {

            var title: String = data.get("title") ?: ""
            var configuration: String = ""
            var message: String = data.get("message") ?: ""
            var imageURL: String = data.get("imageURL") ?: ""
            // parseBoolean gives true only for "true" in any case, and a missing key means silent.
            // The notification is shown only for an explicit non-"true" value such as "false" or
            // "no".
            var isSilent: Boolean? = data.get("isSilent")?.let { java.lang.Boolean.parseBoolean(it) }
           isSilent = isSilent ?: true

            data.get("configuration")?.let {
                configuration = it
            }
            var builder: NotificationCompat.Builder = createNotification(title, message)
            // A random id gives each message its own notification rather than replacing the
            // previous one.
            var notificationId = SecureRandom().nextInt()
            if (configuration.length > 0) {
                // Malformed JSON throws here. All three arrays must be present, because
                // optJSONArray yields null and the parameters below are non-null.
                val jsonObject = JSONObject(configuration)
                var controls = jsonObject.optJSONArray("controls")
                var backTasks = jsonObject.optJSONArray("backgroundTasks")
                var notificationTasks = jsonObject.optJSONArray("notificationsTasks")
                builder = addButtonActions(notificationId, controls, builder)
                builder = addNotificationTasks(notificationTasks, builder)
                // Background tasks are broadcast even when the message is silent.
                startBackgroundTasks(backTasks)

            }

            // The image is downloaded synchronously before the notification is shown.
            if (imageURL!!.length > 0) {
                builder = addBigPicture(imageURL, builder)
            }

            if (isSilent == false)
                showNotification(notificationId, builder)

        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val instance = FirebaseInstanceId.getInstance()
        instance.token
    }


    private val APP_ICON_RES_ID:Int
        get() { return this.applicationInfo.icon }


    private fun createNotification(title: String, message: String): NotificationCompat.Builder {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Uses the same channel id as the builder below. Creating an existing channel again
            // has no effect.
            val notificationChannel = NotificationChannel("123456789", "SAMPLEAPP", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        var builder = NotificationCompat.Builder(this, "123456789")
        builder.setSmallIcon(APP_ICON_RES_ID)
        builder!!.setContentTitle(title)
        val bigTextStyle = NotificationCompat.BigTextStyle()

        bigTextStyle.bigText(message)

        builder!!.setStyle(bigTextStyle)


        builder.setContentText(message)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setAutoCancel(true)
        return builder
    }

    private fun showNotification(notificationId: Int, builder: NotificationCompat.Builder) {


        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager!!.notify(notificationId, builder!!.build())
    }

    private fun addButtonActions(notificationId: Int, controls: JSONArray, builder: NotificationCompat.Builder): NotificationCompat.Builder {

        var i = 0
        val n = controls!!.length()
        while (i < n) {
            val control = controls!!.optJSONObject(i)
            if (control != null) {

                val type = control.optString("type")
                val name = control.optString("name")
                val tasks = control.optJSONArray("tasks")
                // Only "BUTTON" controls become actions. Other types and non-object entries are
                // ignored.
                when (type) {
                    "BUTTON" -> {
                        val taskIntent = Intent(this.applicationContext, NotificationTaskExecutor::class.java)
                        taskIntent.putExtra("taskData", tasks.toString())
                        taskIntent.putExtra("isButton", true)
                        taskIntent.putExtra("notificationId", notificationId!!)
                        // Extras do not count toward PendingIntent equality. A distinct random
                        // request code therefore keeps FLAG_UPDATE_CURRENT from overwriting one
                        // button's tasks with another's.
                        builder!!.addAction(R.Color2.white, name, PendingIntent.getBroadcast(this.applicationContext, SecureRandom().nextInt(), taskIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    }
                }
            }
            i++
        }
        return builder
    }

    private fun addNotificationTasks(tasks: JSONArray, builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val taskIntent = Intent(this.applicationContext, NotificationTaskExecutor::class.java)
        taskIntent.putExtra("taskData", tasks!!.toString())
        // A tap on the notification broadcasts notificationsTasks to the receiver.
        builder!!.setContentIntent(PendingIntent.getBroadcast(this.applicationContext, SecureRandom().nextInt(), taskIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        return builder
    }

    private fun startBackgroundTasks(backTasks: JSONArray) {
        val taskIntent = Intent(this.applicationContext, NotificationTaskExecutor::class.java)
        taskIntent.putExtra("taskData", backTasks!!.toString())
        this.applicationContext!!.sendBroadcast(taskIntent)
    }

    private fun addBigPicture(imageURL: String, builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val bigImageStyle = NotificationCompat.BigPictureStyle()
        if (imageURL!!.length > 0 && imageURL.contains("http")) {
            val bitmap = downloadBitmap(imageURL)
            bigImageStyle.bigPicture(bitmap)
            // This replaces the BigTextStyle, so the expanded view shows the picture instead of
            // the full message.
            builder!!.setStyle(bigImageStyle)
        }
        return builder
    }

    private fun downloadBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // The URL must be https. Another scheme fails this cast, and the IOException handler
            // does not catch that.
            val connection = URL(url).openConnection() as HttpsURLConnection
            connection.doInput = true
            connection.connect()
            val url = connection.inputStream
            // decodeStream returns null for undecodable data, and that null is passed to
            // bigPicture.
            bitmap = url.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    companion object {
        const val TAG = "Firebase Notification"
        const val MSG_DATA = "Message Notification Data:"
    }
}
