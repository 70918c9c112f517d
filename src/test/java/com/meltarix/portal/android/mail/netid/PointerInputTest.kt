/*
 * Checks that Compose pointer input still works with the project's replacement
 * AwaitPointerEventScope. A Box carries both a raw pointerInput block and a detectTapGestures
 * detector, a long click at 10,20 is sent through the test rule, and the entries both handlers
 * record are compared as a set.
 */
package com.meltarix.portal.android.mail.netid

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * 4.12: the project's own AwaitPointerEventScope (src/main/java/androidx/...) replaces Compose's
 * class file; Compose's pointer input and gesture detectors must still run on it.
 */
@RunWith(RobolectricTestRunner::class)
class PointerInputTest {

    /**
     * Empty, because the content is set on an activity that Robolectric builds directly; the rule
     * still finds that composition.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun pointerInputJobsRunOnTheProjectsAwaitPointerEventScope() {
        val seen = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            Box(
                Modifier.fillMaxSize().testTag("pad")
                    .pointerInput(Unit) {
                        // Records the press with its position and extendedTouchPadding, expected
                        // to be Size.Zero, then waits up to 5 seconds for the next event. A
                        // timeout records the string null.
                        awaitPointerEventScope {
                            val down = awaitPointerEvent()
                            seen += "${down.type} ${down.changes.single().position} $extendedTouchPadding"
                            seen += "${withTimeoutOrNull(5_000) { awaitPointerEvent().type }}"
                        }
                    }
                    // After a long press the detector waits for the up through the interface's
                    // static awaitPointerEvent$default: a class file of the wrong form fails there.
                    .pointerInput(Unit) { detectTapGestures(onLongPress = { seen += "long press $it" }) }
            )
        }
        rule.onNodeWithTag("pad").performTouchInput { longClick(Offset(10f, 20f)) }
        rule.waitForIdle()
        // A set, since the order in which the two handlers append is not fixed.
        val expected = setOf("${PointerEventType.Press} ${Offset(10f, 20f)} ${Size.Zero}", "${PointerEventType.Release}", "long press ${Offset(10f, 20f)}")
        assertEquals(expected, seen.toSet())
    }
}
