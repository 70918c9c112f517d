/*
 * Tests the debug drawer activity. Its panel shows stored debug settings; each control writes to
 * its own SharedPreferences file or to the trusted-dialog DataStore. Export copies databases and
 * prefs into Downloads, and the generated view binding names a missing view. openDrawer reaches
 * the activity through HostActivity's menu and binds the panel through the export button's parent.
 * waitFor drives the main looper until a condition holds or five seconds pass. The first test
 * opens the drawer twice, so the values stored by the first panel are checked again in the second.
 */
package com.meltarix.portal.debug

import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.mail.databinding.DebugModuleContentAioBinding
import com.meltarix.portal.manager.TrustedDialogDataStoreManager
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DebugDrawerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The debug switches store their "debug_" keys in these preferences.
     */
    private val debugPrefs = Preferences(app).getPreferences()
    /**
     * This reads the same DataStore that the panel writes on a background dispatcher.
     */
    private val trustedDialogStore = TrustedDialogDataStoreManager(app, Dispatchers.IO)

    // Opens the drawer the way a developer does: HostActivity's menu item.
    private fun openDrawer(): Pair<ActivityController<DebugDrawerActivity>, DebugModuleContentAioBinding> {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val menu = RoboMenu(host)
        host.onCreateOptionsMenu(menu)
        // The menu item must be handled, which means onOptionsItemSelected returns true.
        assertTrue(host.onOptionsItemSelected(menu.findItem(R.id.menu_debug_drawer)))
        val controller = Robolectric.buildActivity(DebugDrawerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // The panel's root is the parent of the export button, so the generated binding can be
        // bound to an existing view tree.
        val panel = controller.get().findViewById<View>(R.id.export_all_db_prefs).parent as View
        val binding = DebugModuleContentAioBinding.bind(panel)
        // The trusted-dialog fields are filled in on the background dispatcher.
        waitFor { binding.debugMaxAgeInDaysTrustedDialogWithImage.text.isNotEmpty() }
        return controller to binding
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun panelShowsStoredSettingsAndEachControlStoresItsSetting() {
        // Stored before opening, so the IAP switch starts checked.
        debugPrefs.edit().putBoolean(AppSettingsModule.PREF_DEBUG_IAP_UPSELLING, true).commit()
        // var because the panel is bound again after the first drawer is destroyed.
        var (controller, panel) = openDrawer()
        assertFalse(panel.debugTrackingToastSwitch.isChecked)
        assertTrue(panel.debugTrackingToastStageSwitch.isChecked) // prelive is on by default
        assertTrue(panel.debugIapEnabledSwitch.isChecked)
        // With no bucket stored, the field shows -1.0.
        assertEquals("-1.0", panel.debugCocosBucketSetting.text.toString())
        assertEquals("", panel.debugFoldersWithTrustedDialogImages.text.toString())
        assertEquals("5", panel.debugMinDistanceTrustedDialogWithImage.text.toString())
        assertEquals("14", panel.debugMaxAgeInDaysTrustedDialogWithImage.text.toString())

        panel.debugTrackingToastSwitch.performClick()
        panel.debugTrackingToastStageSwitch.performClick()
        panel.debugIapEnabledSwitch.performClick()
        panel.debugDisableStrictModeSwitch.performClick()
        panel.debugTrackfreeOverrideSwitch.performClick()
        // Each click toggles one switch. The map must hold exactly these five keys with their new
        // values, so no other "debug_" key may be written.
        assertEquals(
            mapOf(
                AppSettingsModule.PREF_DEBUG_TRACKING_TOASTS to true,
                AppSettingsModule.PREF_DEBUG_TRACKING_PRELIVE to false,
                AppSettingsModule.PREF_DEBUG_IAP_UPSELLING to false,
                AppSettingsModule.PREF_DEBUG_STRICT_MODE_NO_DEATH to true,
                AppSettingsModule.PREF_DEBUG_IAP_TRACKFREE_OVERRIDE to true,
            ),
            debugPrefs.all.filterKeys { it.startsWith("debug_") },
        )

        // The Cocos bucket: at most 100, a toast for more and for text that is no float.
        val bucket = prefs("CocosBucketPreferences")
        // Text changes are stored immediately, with no button press.
        panel.debugCocosBucketSetting.setText("50")
        assertEquals(50f, bucket.getFloat("CocosBucket", -1f))
        panel.debugCocosBucketSetting.setText("150")
        assertEquals("Max number is 100.0", ShadowToast.getTextOfLatestToast())
        // Neither the rejected value nor the non-float text replaces the 50 stored earlier.
        panel.debugCocosBucketSetting.setText("fifty")
        assertEquals("Not a valid float", ShadowToast.getTextOfLatestToast())
        assertEquals(50f, bucket.getFloat("CocosBucket", -1f))

        // The spinner's listener is delivered through the main looper, hence the idle before the
        // preferences are read.
        panel.debugTrafficControlMode.setSelection(2)
        panel.debugXUiAppHeader.setText("beta")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, prefs("TrafficControlPreferences").getInt("TrafficControlSelectedMode", 0))
        assertEquals("beta", prefs("TrafficControlPreferences").getString("PREF_TRAFFIC_CONTROL_X_UI_APP_TEST_HEADER", null))

        // The text is split on commas and trimmed, and the repeated entry collapses into one
        // element of the stored set.
        panel.debugInboxAdsSmartCategories.setText(" deals, travel,deals")
        assertEquals(
            setOf("deals", "travel"),
            prefs(AppSettingsModule.PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES)
                .getStringSet(AppSettingsModule.PREF_DEBUG_INBOX_ADS_SMART_CATEGORIES, null),
        )

        panel.debugFoldersWithTrustedDialogImages.setText("Inbox, Offers")
        panel.debugMinDistanceTrustedDialogWithImage.setText("7")
        // Clearing the max age stores nothing, so the stored 14 stays.
        panel.debugMaxAgeInDaysTrustedDialogWithImage.setText("")
        // The DataStore is written asynchronously, so the new values are awaited instead of
        // asserted at once.
        waitFor { runBlocking { trustedDialogStore.getMinDistance().first() } == 7 }
        waitFor { runBlocking { trustedDialogStore.foldersWithImagesFlow.first() } == listOf("Inbox", "Offers") }
        assertEquals(14, runBlocking { trustedDialogStore.getMaxAgeInDays().first() })
        // Text that is no integer yet, such as a lone sign, is not stored.
        panel.debugMinDistanceTrustedDialogWithImage.setText("-")
        // This value is too large for an Int.
        panel.debugMaxAgeInDaysTrustedDialogWithImage.setText("99999999999")
        assertEquals(7, runBlocking { trustedDialogStore.getMinDistance().first() })

        // Opened again, the panel shows what was stored.
        controller.pause().stop().destroy()
        // A fresh drawer must read back everything stored above.
        panel = openDrawer().second
        // The stored folder list is shown joined by commas without spaces.
        assertEquals("Inbox,Offers", panel.debugFoldersWithTrustedDialogImages.text.toString())
        assertEquals("7", panel.debugMinDistanceTrustedDialogWithImage.text.toString())
        assertEquals("50.0", panel.debugCocosBucketSetting.text.toString())
        assertEquals(2, panel.debugTrafficControlMode.selectedItemPosition)
        assertTrue(panel.debugTrackingToastSwitch.isChecked)
        assertFalse(panel.debugTrackingToastStageSwitch.isChecked)
    }

    @Test
    fun exportCopiesDatabasesAndPrefsToDownloads() {
        // An empty database file is enough to check that databases are copied.
        app.openOrCreateDatabase("mails.db", Context.MODE_PRIVATE, null).close()
        prefs("export_check").edit().putString("k", "v").commit()
        openDrawer().second.exportAllDbPrefs.performClick()
        // The export goes into a "mail_dump" folder under the public Downloads directory.
        val dump = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mail_dump")
        assertTrue(File(dump, "mails.db").isFile)
        // Preferences are exported as their XML files, so the stored entry appears as a string
        // element.
        assertTrue(File(dump, "export_check.xml").readText().contains("\"k\">v<"))
    }

    @Test
    fun bindingNamesTheMissingView() {
        val binding = DebugModuleContentAioBinding.inflate(LayoutInflater.from(app))
        // The inflated panel root has 13 direct children.
        assertEquals(13, binding.root.childCount)
        binding.root.removeView(binding.exportAllDbPrefs)
        // Binding a tree that lacks a required view throws a NullPointerException whose message
        // names the view's full resource name.
        val error = assertThrows(NullPointerException::class.java) { DebugModuleContentAioBinding.bind(binding.root) }
        assertEquals("Missing required view with ID: ${app.packageName}:id/export_all_db_prefs", error.message)
    }
}
