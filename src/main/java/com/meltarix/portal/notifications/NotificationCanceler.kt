package com.meltarix.portal.notifications

import android.app.NotificationManager
import android.content.Context

/** Takes the app's notifications off the screen. */
class NotificationCanceler(private val context: Context) {

    /** Cancels every shown notification whose tag contains none of [tags]. */
    fun cancelAllNotificationExceptContainingTag(vararg tags: String) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.activeNotifications
            .filter { shown -> tags.none { shown.tag?.contains(it) == true } }
            .forEach { manager.cancel(it.tag, it.id) }
    }
}
