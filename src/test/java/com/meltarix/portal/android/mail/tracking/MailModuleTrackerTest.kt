/*
 * Checks that mail-module tracking events are labelled with the kind of folder that was current
 * when they fired. After clearing the shared tracking recorder, the test inserts a folder of type
 * 5 for account 7 and makes six tracker calls. It then reads each of four event names back with
 * tracked(name, 7), expecting exactly one entry per name.
 */
package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.tracking.MailModuleTrackerInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.tracked
import testsupport.tracking

@RunWith(RobolectricTestRunner::class)
class MailModuleTrackerTest {

    @Test
    fun mailListCallsAreLabelledWithTheFolderKind() = runBlocking(Dispatchers.IO) {
        val component = ComponentProvider.getApplicationComponent()
        val mailModuleTracker = component.tracker() as MailModuleTrackerInterface
        tracking.clear()
        // A folder of type 5 gets the "spam" label in the events that follow.
        val spam = component.mailDatabase().folderDao().insertNonSuspend(
            FolderEntity(accountId = 7, accountUuid = "u", remoteFolderUid = "s", name = "Junk", path = "Junk", folderType = 5, sortingPath = "5", mailsUri = null)
        )
        mailModuleTracker.setAccountAndFolderAndTrack(7, Folder(spam, false), "drawer")
        mailModuleTracker.onPullToRefresh()
        // Because the view event below is expected once and labelled smartfolder, this first-start
        // resume must not record a view event.
        mailModuleTracker.onResumeMaillist(isFirstStartSinceConfigChange = true)
        // setAccountAndFolder switches without tracking anything; a Folder built with true is
        // reported as "smartfolder".
        mailModuleTracker.setAccountAndFolder(7, Folder(3, true))
        mailModuleTracker.onResumeMaillist(isFirstStartSinceConfigChange = false)
        // The two ids in the set become count=2 on the swipe-delete event, which is expected to be
        // labelled inbox.
        mailModuleTracker.trackMailAction(MailListTrackerSections.MAILLIST_DELETE_BY_SWIPE, 0, setOf(1L, 2L), 7)
        assertEquals(
            listOf("foldername=spam&usecase=drawer", "foldername=spam", "foldername=smartfolder", "foldername=inbox&count=2"),
            listOf("event.mailtab.folder.change", "event.maillist.pulltorefresh", "event.maillist.view", "event.maillist.delete.swipe")
                .map { tracked(it, 7).single() },
        )
    }
}
