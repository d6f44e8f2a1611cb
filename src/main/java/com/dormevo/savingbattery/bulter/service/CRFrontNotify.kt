/*
 * Posts the app's ongoing notification under a fixed id, so calling showNotification again
 * replaces it instead of adding a second one.
 */
package com.dormevo.savingbattery.bulter.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.MainActivity

/**
 * The ongoing app notification; tapping it opens the main screen.
 */
object CRFrontNotify {

    private const val CHANNEL_ID = "front_notify"
    private const val NOTIFY_ID = 1001

    fun showNotification(context: Context) {
        val appName = context.getString(R.string.app_name)
        // Channels exist from Android O on; creating an existing channel id again does not
        // duplicate it, so every call may run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }
        // FLAG_IMMUTABLE exists from API 23 (M), and a mutability flag is required for
        // PendingIntents when targeting Android 12 or later.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // NEW_TASK lets this intent start an activity from a non-activity context such as a
        // service.
        val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(appName)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
            .setOngoing(true)
            .build()
        // On Android 13 and later the POST_NOTIFICATIONS permission is needed; without it this
        // notify shows nothing.
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, notification)
    }
}
