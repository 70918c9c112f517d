/*
 * Tests three mail list helpers under Robolectric with native graphics. The first test checks how
 * section headers are inserted by mail age, and which header positions are recorded. The second
 * checks that swiped items gather into one undo bar while it is shown, and start a new list after
 * it closes. The third checks contact badges: the colour per sender, the choice of identifier,
 * cached trusted logos, and the drawn initial.
 */
package com.meltarix.portal.mail.maillist

import android.app.Application
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader.Last7Days
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader.Older
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader.Today
import com.meltarix.portal.mail.maillist.helper.AddressWrapper
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeCharacterExtractor
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.helper.contacts.Contacts
import com.meltarix.portal.util.SwipeUndoHandler
import com.meltarix.portal.util.mapOfSectionHeaderPositions
import com.meltarix.portal.util.withSectionHeaders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MailListRulesTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * The item id equals daysAgo, and the date is now minus that many days, so 7 days ago is now
     * minus 604,800,000 ms.
     */
    private fun mail(daysAgo: Int) =
        MailListMailItem(daysAgo.toLong(), 1, 1, "a@b", null, "", System.currentTimeMillis() - daysAgo * 86_400_000L, false, false, false, null)

    @Test
    fun sectionHeadersGoBeforeTheFirstMailOfTodayTheLastWeekAndOlder() {
        val ad = MailListCriteoInboxAdItemPlaceholder(9)
        val (today, week, older) = listOf(mail(0), mail(7), mail(9))
        // Today's header goes before the leading ad; a mail 7 days old gets Last7Days and one 9
        // days old gets Older.
        assertEquals(listOf(Today, ad, today, Last7Days, week, Older, older), listOf(ad, today, week, older).withSectionHeaders())
        // After the call above, the recorded positions are indices in its 7-item output: Today at
        // 0, Last7Days at 3 and Older at 5.
        assertEquals(mapOf(0 to Today, 3 to Last7Days, 5 to Older), mapOfSectionHeaderPositions)
        // Without a mail from today, no Today header is added, and the ad stays before the Older
        // header.
        assertEquals(listOf(ad, Older, older), listOf(ad, older).withSectionHeaders())
    }

    @Test
    fun swipedItemsGatherWhileTheUndoBarShowsAndStartAnewAfter() {
        var shown = emptyList<Int>()
        val handler = SwipeUndoHandler(object : SwipeUndoHandler.SwipeUndoHandlerCallback<Int> {
            override fun isUndoUiCurrentlyShown() = shown.isNotEmpty()
            override fun showUndoUi(undoables: List<Int>) { shown = undoables }
        })
        handler.addUndoable(1)
        // While the undo bar is shown, a new swipe is added to the same batch, so showUndoUi
        // receives both items together.
        handler.addUndoable(2)
        assertEquals(listOf(1, 2), shown)
        // Emptying shown stands for the bar closing, so the next swipe starts a new batch.
        shown = emptyList()
        handler.addUndoable(3)
        assertEquals(listOf(3), shown)
    }

    @Test
    fun badgesColourBySenderShowTheInitialAndCacheTrustedLogos() {
        val helper = ContactBadgeHelper(AddressWrapper(), Contacts(app), ContactBadgeCharacterExtractor(AddressWrapper()), app)
        // The colour depends only on the address, so the display name and letter case make no
        // difference.
        assertEquals(helper.generateContactColor("Bob <BOB@x.de>"), helper.generateContactColor("bob@x.de"))
        // A null sender gets a different colour from a real address.
        assertNotEquals(helper.generateContactColor("bob@x.de"), helper.generateContactColor(null))
        // A non-empty first argument is used as the identifier; an empty one falls back to the
        // address.
        assertEquals("logo7", helper.extractBadgeIdentifier("logo7", "bob@x.de"))
        assertEquals("bob@x.de", helper.extractBadgeIdentifier("", "bob@x.de"))
        // The picture made from the trusted configuration is then found in the cache under the
        // sender's address.
        val logo = helper.createContactPicture("news@x.de", TrustedConfiguration("http://localhost/logo7"))
        assertEquals(logo, helper.findCachedContactPictureUri("news@x.de"))
        val badge = helper.generateCharacterBitmap("Bob <bob@x.de>", Color.BLUE, 40, 40)
        val pixels = IntArray(badge.width * badge.height).also { badge.getPixels(it, 0, badge.width, 0, 0, badge.width, badge.height) }
        // More than 20 white pixels on the blue 40 × 40 bitmap show the initial was drawn in
        // white.
        assertTrue(pixels.count { it == Color.WHITE } > 20)
    }
}
