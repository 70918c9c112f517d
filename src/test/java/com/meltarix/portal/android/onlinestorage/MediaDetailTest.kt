/*
 * Drives the media detail screen of the online storage module end to end against a storage stub on
 * port 8089. setUp seeds a Photos folder, a Trips folder and a 40 × 30 PNG in Photos, with camera
 * and location metadata. openFromBrowser reaches the detail activity the way a user does, building
 * each next activity from the intent the previous one started. The detail screen shows aspect
 * cards in the ctrAspects LinearLayout, addressed by the index constants in the companion. The
 * tests read card text, click cards, read the snackbar, and inspect the Resource put into the
 * result intent, covering preview, location, description editing, renaming, moving and sharing.
 */
package com.meltarix.portal.android.onlinestorage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailActivity
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import stubs.OnlineStorageStub
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MediaDetailTest {

    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var stub: OnlineStorageStub
    private lateinit var photos: OnlineStorageStub.Item
    private lateinit var trips: OnlineStorageStub.Item
    private lateinit var beach: OnlineStorageStub.Item

    @Before
    fun setUp() {
        // Clears snackbars left over from an earlier test before this one reads any.
        testsupport.clearSnackbars()
        stub = OnlineStorageStub.start(8089)
        photos = stub.addFolder(OnlineStorageStub.ROOT_ID, "Photos")
        trips = stub.addFolder(OnlineStorageStub.ROOT_ID, "Trips")
        // The PNG is drawn in memory with ImageIO, so the file card can show real pixel
        // dimensions.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        beach = stub.addFile(photos.id, "beach.png", "image/png", png.toByteArray())
        // The camera and location values set on the stub item feed the device and location cards.
        beach.cameraMake = "Canon"
        beach.cameraModel = "EOS 80D"
        beach.latitude = 52.52
        beach.longitude = 13.405
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 10 ms between checks, and
     * fails with "timed out" once the deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    // The way a user gets there: HostActivity's menu, the browser, the Photos folder, the photo.
    private fun openFromBrowser(): Activity {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val menu = RoboMenu(host)
        host.onCreateOptionsMenu(menu)
        host.onOptionsItemSelected(menu.findItem(R.id.menu_online_storage))
        // The browser is built from the intent the host's menu item started.
        var browser: Activity = Robolectric.buildActivity(MediaBrowserActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Folders appear in the list with a trailing slash, files by their plain name.
        for (name in listOf("Photos/", "beach.png")) {
            val list = browser.findViewById<ListView>(R.id.cloud_resource_list)
            waitFor { list.adapter != null }
            // Takes the first adapter position whose item equals the name; if no entry matches,
            // first throws.
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
            list.performItemClick(list.getChildAt(position), position, 0)
            val next = shadowOf(browser).nextStartedActivity
            // The class comes from the started intent's component, so the same loop opens the
            // Photos browser and then the detail activity.
            browser = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val detail = browser
        // The folder card reading "Photos" shows the detail data has loaded.
        waitFor { cardText(detail, FOLDER) == "Photos" }
        return detail
    }

    private fun cards(activity: Activity) = activity.findViewById<LinearLayout>(R.id.ctrAspects)
    private fun cardText(activity: Activity, index: Int): String =
        cards(activity).getChildAt(index).findViewById<TextView>(R.id.aspect_text).text.toString()
    private fun click(activity: Activity, index: Int) = cards(activity).getChildAt(index).performClick()
    private fun snackbar(activity: Activity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    /**
     * Returns null until the detail activity has set a result intent carrying the resource.
     */
    private fun result(activity: Activity): Resource? =
        shadowOf(activity).resultIntent?.getParcelableExtra(MediaDetailActivity.EXTRA_RESULTING_RESOURCE)

    @Test
    fun showsPreviewCardsAndOpensLocation() {
        // The geo intent uses six decimals; registering a resolver for it lets the location card's
        // click find an activity to start.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.520000,13.405000?q=52.520000,13.405000"))
        shadowOf(app.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "maps"; name = "Maps" }
        })
        val detail = openFromBrowser()
        // Only the name and the 40 × 30 size are pinned; the middle part of the file card is not
        // checked.
        assertTrue(cardText(detail, FILE).startsWith("beach.png · ") && cardText(detail, FILE).endsWith(" · 40 × 30"))
        assertEquals("Canon EOS 80D", cardText(detail, DEVICE))
        assertEquals("Not shared", cardText(detail, SHARE))
        // The card shows the coordinates with five decimals, while the intent opened below uses
        // six.
        assertEquals("52.52000, 13.40500", cardText(detail, LOCATION))
        waitFor { detail.findViewById<ImageView>(R.id.ivPreview).drawable != null }

        click(detail, LOCATION)
        assertEquals(geo.data, shadowOf(detail).nextStartedActivity.data)
        // Viewing the location sets no result.
        assertNull(result(detail))
    }

    @Test
    fun editsDescriptionAndRenamesAndReturnsTheChangedItem() {
        val detail = openFromBrowser()
        // Typing alone saves the description, so both the stub and the result intent are awaited
        // without pressing any button.
        detail.findViewById<EditText>(R.id.resource_description).setText("Sunset")
        waitFor { beach.description == "Sunset" }
        waitFor { result(detail)?.description == "Sunset" }

        val fragment = (detail as MediaDetailActivity).supportFragmentManager.findFragmentByTag(MediaDetailFragment.TAG)!!
        // A blank name is tried first and must be rejected with a snackbar before the valid rename
        // is submitted.
        for (name in listOf(" ", "sunset.png")) {
            click(detail, FILE)
            shadowOf(Looper.getMainLooper()).idle()
            // The rename dialog is a DialogFragment in the detail fragment's child fragment
            // manager, found by its tag.
            val dialog = (fragment.childFragmentManager.findFragmentByTag("ResourceNameDialogFragment") as DialogFragment).dialog as AlertDialog
            dialog.findViewById<EditText>(R.id.resource_name)!!.setText(name)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Idling delivers the click's effects, so the snackbar is there to read.
            shadowOf(Looper.getMainLooper()).idle()
            if (name.isBlank()) assertEquals("The name must not be empty", snackbar(detail))
        }
        waitFor { beach.name == "sunset.png" && result(detail)?.name == "sunset.png" }
        assertTrue(cardText(detail, FILE).startsWith("sunset.png"))
        // The result of the rename still carries the description set earlier.
        assertEquals("Sunset", result(detail)!!.description)
    }

    @Test
    fun movesWithRequest104AndOpensShareSettingsOnlyOnline() {
        val detail = openFromBrowser()
        click(detail, FOLDER)
        // The folder card starts the move picker for a result, so the request intent is taken from
        // the started-for-result record.
        val moveRequest = shadowOf(detail).nextStartedActivityForResult.intent
        val move = Robolectric.buildActivity(TargetOperationActivity::class.java, moveRequest).setup().get()
        val folders = move.findViewById<ListView>(R.id.cloud_resource_list)
        waitFor { folders.adapter != null }
        // The expected targets are the root and /Trips, with no /Photos entry.
        assertEquals(listOf("/", "/Trips"), (0 until folders.adapter.count).map { folders.adapter.getItem(it) })
        folders.performItemClick(folders.getChildAt(1), 1, 0)
        waitFor { move.isFinishing }
        assertEquals(trips.id, beach.parentId)
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed to the detail activity here.
        shadowOf(detail).receiveResult(moveRequest, Activity.RESULT_OK, shadowOf(move).resultIntent)
        waitFor { cardText(detail, FOLDER) == "Trips" }
        assertEquals(trips.id, result(detail)!!.parentResourceId)

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored after the offline check.
        val network = connectivity.activeNetworkInfo
        // A null active network makes the share card treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Clearing the started activities ensures the assertNull below only sees what this click
        // started.
        shadowOf(detail).clearNextStartedActivities()
        click(detail, SHARE)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(detail).nextStartedActivity)
        assertEquals("No internet connection", snackbar(detail))

        shadowOf(connectivity).setActiveNetworkInfo(network)
        click(detail, SHARE)
        val shareRequest = shadowOf(detail).nextStartedActivityForResult.intent
        val share = Robolectric.buildActivity(ShareDetailActivity::class.java, shareRequest).setup().get()
        val toggle = share.findViewById<View>(R.id.share_toggle)
        waitFor { toggle.isEnabled }
        toggle.performClick()
        // Waits until the stub has recorded the share and the toggle is enabled again after its
        // request.
        waitFor { beach.shares.size == 1 && toggle.isEnabled }
        // A cancelled result with no data still leads the detail screen to show the new share
        // state.
        shadowOf(detail).receiveResult(shareRequest, Activity.RESULT_CANCELED, null)
        waitFor { cardText(detail, SHARE) == "Shared via link" }
        assertEquals(1, result(detail)!!.shares.size)
    }

    /**
     * Indices of the aspect cards inside ctrAspects; index 0 is not addressed by these tests.
     */
    private companion object {
        const val FILE = 1
        const val DEVICE = 2
        const val FOLDER = 3
        const val SHARE = 4
        const val LOCATION = 5
    }
}
