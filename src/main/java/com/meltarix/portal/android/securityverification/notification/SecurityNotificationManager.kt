/*
 * Creates a high-importance notification channel per account for login confirmations.
 */
package com.meltarix.portal.android.securityverification.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import de.web.mobile.android.mail.R

/**
 * The notifications of login confirmations (security verification), one channel per account.
 */
class SecurityNotificationManager(private val context: Context) {

    fun createSecurityNotificationChannel(accountUuid: String) {
        // Android versions before O have no notification channels, so the method does nothing
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // The channel ID is "security_" plus the account UUID, so each account gets its own
        // channel. Creating a channel with an existing ID does not add a second one.
        val channel = NotificationChannel(
            "security_$accountUuid",
            context.getString(R.string.security_notification_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        )
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
