/*
 * Robolectric test of setting up the mail app widget. Folders are written to the database and a
 * widget is created. The configuration activity is then driven through picking an account and a
 * folder. The test checks the result handed back with the widget id, then waits until the widget's
 * views show the chosen folder's name and unread count. waitFor polls a condition while running
 * the main looper, because the folder list and the widget are filled asynchronously.
 */
package com.meltarix.portal.ui.appwidget

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.appwidget.config.AppWidgetConfigActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AppWidgetTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val component = ComponentProvider.getApplicationComponent()

    /**
     * Each round idles the main looper so posted work runs, then sleeps 10 ms so background
     * threads can progress; after 20 seconds the assertion fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun configurationPicksAFolderOfTheAccountWithoutSmartInboxFoldersAndTheWidgetShowsIt() {
        val anna = component.preferences.newAccount("anna@localhost", "t")
        val bob = component.preferences.newAccount("bob@localhost", "t")
        // The inserts run on a separate thread, and get() blocks until they finish and rethrows
        // any failure.
        Executors.newSingleThreadExecutor().submit {
            // Anna gets folders of types 0, 2 and 11 and bob gets one folder. sortingPath is the
            // insertion index, and every folder has 3 unread mails.
            listOf(Triple(anna, "INBOX", 0), Triple(anna, "SENT", 2), Triple(anna, "shopping", 11), Triple(bob, "BOBS", 0))
                .forEachIndexed { i, (account, uid, type) ->
                    component.mailDatabase().folderDao().insertNonSuspend(FolderEntity(accountId = account.id, accountUuid = account.uuid,
                        remoteFolderUid = uid, name = uid.lowercase(), path = uid, folderType = type, sortingPath = "$i", mailsUri = null,
                        unreadCount = 3))
                }
        }.get()
        val manager = AppWidgetManager.getInstance(app)
        // The shadow manager creates a widget bound to MailAppWidgetProvider with the mail widget
        // layout and returns its id.
        val widgetId = shadowOf(manager).createWidget(MailAppWidgetProvider::class.java, R.layout.app_widget_mail)
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.packageName)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // Checks that the manifest routes the configure action to the config activity.
        assertEquals(AppWidgetConfigActivity::class.java.name, app.packageManager.resolveActivity(configure, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(AppWidgetConfigActivity::class.java, configure).setup().get()
        val accounts = activity.findViewById<ListView>(R.id.app_widget_account_list)
        // Position 0 picks anna, the first account made.
        accounts.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val folders = activity.findViewById<ListView>(R.id.folder_list)
        // Only two rows, anna's inbox and sent: the "shopping" folder of type 11 and bob's folder
        // are not offered.
        waitFor { folders.adapter?.count == 2 }
        assertEquals(listOf("inbox", "sent"), (0 until 2).map { folders.adapter.getItem(it) })
        // The row's label is readable on the list's white background.
        (folders.adapter.getView(1, null, folders) as Button).apply { assertNotEquals(Color.WHITE, currentTextColor) }.performClick()

        // Clicking "sent" ends the activity with RESULT_OK and the widget id, which is how a
        // configuration activity confirms the widget.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // The name and the count are set one after the other: both are awaited together.
        val widget = { shadowOf(manager).getViewFor(widgetId).run { listOf(R.id.app_widget_folder_name, R.id.app_widget_unread_count).map { findViewById<TextView>(it).text.toString() } } }
        // The widget shows "sent" with its 3 unread mails.
        waitFor { widget() == listOf("sent", "3") }
    }
}
