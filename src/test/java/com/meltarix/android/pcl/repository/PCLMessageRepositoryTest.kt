/*
 * Checks which stored message PCLMessageRepository picks for an account id and a screen tag, using
 * a Robolectric context and the IO dispatcher.
 */
package com.meltarix.android.pcl.repository

import androidx.test.core.app.ApplicationProvider
import com.meltarix.android.pcl.model.PCLMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PCLMessageRepositoryTest {

    private val repository = PCLMessageRepository(ApplicationProvider.getApplicationContext(), Dispatchers.IO)

    @Test
    fun messageToDisplayIsTheFirstWhoseDisplayFilterHolds() = runBlocking {
        repository.storeMessages(
            7,
            listOf(
                PCLMessage("no-filter", null),
                PCLMessage("shown-enough", """{"maxDisplayCount":2,"tags":["maillist"]}""", displayCounter = 2),
                PCLMessage("unknown-field", """{"maxDisplayCount":5,"colour":"red"}"""),
                PCLMessage("broken", """{"maxDisplayCount":"""),
                PCLMessage("maillist", """{"maxDisplayCount":3,"tags":["maillist"]}""", displayCounter = 2),
                PCLMessage("anywhere", "{}", displayCounter = 40)
            )
        )

        // The first four messages are passed over. The null filter is not picked, and 2 of 2
        // displays used up the second. The fifth wins, with 2 of 3 displays and a matching tag.
        assertEquals("maillist", repository.getMessageToDisplay(7, "maillist")?.id)
        // An empty filter with no limit holds for any tag and count, even 40 displays.
        assertEquals("anywhere", repository.getMessageToDisplay(7, "news")?.id)
        // Messages are kept per account id, and none were stored for 8.
        assertNull(repository.getMessageToDisplay(8, "maillist"))
    }
}
