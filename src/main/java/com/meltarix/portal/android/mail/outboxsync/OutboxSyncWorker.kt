package com.meltarix.portal.android.mail.outboxsync

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import kotlinx.coroutines.delay

// From Android 12 on the notification is posted directly instead of promoting the worker to the foreground.
suspend fun CoroutineWorker.showNotificationAndDoWork(
    context: Context,
    tag: String,
    notification: Notification,
    doWork: () -> Unit
) {
    // The notification id always comes from getForegroundInfo(). Below S the passed notification
    // is shown, and from S on the one in foregroundInfo is posted.
    val foregroundInfo = getForegroundInfo()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(tag, foregroundInfo.notificationId, foregroundInfo.notification)
        try {
            doWork()
            // This keeps the notification up for at least one second, even when doWork returns at
            // once.
            delay(MINIMUM_TIME_VISIBLE_IN_MS)
        } finally {
            // This notification is posted directly rather than as a foreground notification, so it
            // has to be cancelled here, also when doWork throws or the worker is cancelled.
            notificationManager.cancel(tag, foregroundInfo.notificationId)
        }
    } else {
        setForeground(ForegroundInfo(foregroundInfo.notificationId, notification))
        doWork()
        delay(MINIMUM_TIME_VISIBLE_IN_MS)
    }
}

/**
 * 1000 ms, which is one second.
 */
private const val MINIMUM_TIME_VISIBLE_IN_MS = 1000L
