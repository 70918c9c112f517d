/*
 * Robolectric tests for the account notifications. One test checks the base notification builder:
 * its light color, channel, count and per-account ids. The other checks how the channel manager
 * moves old channels to new ids, creates channels for new accounts, and answers enabled and
 * blocked checks. Both tests use the real application component, so accounts made through its
 * preferences share one app state within a test. The platform NotificationManager field plants an
 * old-style channel and reads back what the channel manager made.
 */
package com.meltarix.portal.notifications

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.injection.ComponentProvider
import de.web.mobile.android.mail.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()
    private val manager = app.getSystemService(NotificationManager::class.java)

    @Test
    fun baseNotificationCarriesTheAccountsChannelLightAndCountWithIdsApartPerAccount() {
        val builder = component.baseNotificationBuilder()
        // Two accounts are made so the id check can compare them, and anna is made first.
        val (anna, bob) = listOf("anna", "bob").map { component.preferences.newAccount("$it@localhost") }
        // Count 3 with the flag true; the builder is inspected both before and after build().
        val legacy = builder.buildBaseNotification(app, anna, 3, true)
        // The legacy settings' light, shown below Android O (from O on the channel's is used).
        val below26 = NotificationCompat.Builder::class.java.getDeclaredField("mNotification").apply { isAccessible = true }.get(legacy) as Notification
        // mNotification is a private field of NotificationCompat.Builder, reached by reflection so
        // the light color can be read without building.
        assertEquals(app.getColor(R.color.notification_led_default), below26.ledARGB)
        val notification = legacy.build()
        assertEquals(anna.notificationChannelId, notification.channelId)
        assertEquals(3, notification.number)
        // With the flag false the count is not carried: 1 goes in and the built notification's
        // number is 0.
        assertEquals(0, builder.buildBaseNotification(app, anna, 1, false).build().number)
        // With the same offset 5, anna gets 10005 and bob 20005, so equal offsets do not collide
        // across accounts.
        assertEquals(listOf(10005, 20005), listOf(anna, bob).map { builder.generateNotificationId(it, 5) })
    }

    @Test
    fun channelsAreMigratedOnceCreatedForNewAccountsCheckedAndDeleted() {
        val old = component.preferences.newAccount("anna@localhost")
        // The old layout is planted: a group and a LOW-importance channel, both with the account's
        // uuid as id.
        manager.createNotificationChannelGroup(NotificationChannelGroup(old.uuid, "old"))
        manager.createNotificationChannel(NotificationChannel(old.uuid, "old", NotificationManager.IMPORTANCE_LOW).apply { group = old.uuid })
        // An install from before the channel ids changed: the start sets the channels up again.
        app.getSharedPreferences(NotificationChannelManager.NOTIFICATION_CHANNELS_FIXED_PREFERENCES, 0).edit().clear().commit()
        val channels = NotificationChannelManager()
        // The cleanup's result is handed to the init, so the cleanup must run first.
        channels.initAllNotificationChannels(channels.cleanWrongNotificationChannelsAndGroupsIfNecessary())
        // A second cleanup finds nothing to do, so the migration does not repeat.
        assertTrue(channels.cleanWrongNotificationChannelsAndGroupsIfNecessary().isEmpty())
        assertNull(manager.getNotificationChannel(old.uuid))
        // The importance set on the old channel carries over to the channel under the new id.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(old.notificationChannelId).importance)
        // Each check passes the id as its message, so a failure names the channel.
        listOf(NotificationChannelManager.MISC_NOTIFICATION_CHANNEL_ID, NotificationChannelManager.NEWS_NOTIFICATION_CHANNEL_ID, "security_${old.uuid}")
            .forEach { assertTrue(it, channels.isNotificationChannelEnabled(it)) }

        // addAccount is a suspend call; runBlocking waits until the account and its channel exist.
        val new = runBlocking { component.moduleHost().addAccount("bob@localhost") }
        assertEquals(app.getColor(R.color.notification_led_default), manager.getNotificationChannel(new.notificationChannelId).lightColor)
        assertFalse(channels.isNotificationChannelGroupBlocked(new.notificationChannelGroupId))
        // Removing the channel and then its group turns both checks below around.
        channels.removeNotificationChannel(new.notificationChannelId)
        channels.removeNotificationChannelGroup(new.notificationChannelGroupId)
        assertFalse(channels.isNotificationChannelEnabled(new.notificationChannelId))
        assertTrue(channels.isNotificationChannelGroupBlocked(new.notificationChannelGroupId))
        // An empty id counts as not enabled.
        assertFalse(channels.isNotificationChannelEnabled(""))
    }
}
