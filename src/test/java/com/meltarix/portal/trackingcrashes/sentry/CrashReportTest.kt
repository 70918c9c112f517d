/*
 * Robolectric test for the crash reports that Sentry sends, which a local tracking stub receives.
 * Two exceptions are captured, each with a single stack frame that names a different class. The
 * test waits for both reports, keys them by their module tag, and checks the mail report's
 * release, tags, extras and OS context.
 */
package com.meltarix.portal.trackingcrashes.sentry

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import io.sentry.Sentry
import io.sentry.android.event.helper.AndroidEventBuilderHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.TrackingStub

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    /**
     * The stub listens on port 8090 and is cleared, so reports from earlier tests are not counted.
     */
    private val tracking = TrackingStub.start(8090).apply { clear() }

    /**
     * The single frame's class is all the two captures differ in, so it alone decides the module
     * tag.
     */
    private fun crash(className: String) = IllegalStateException("broken").apply {
        stackTrace = arrayOf(StackTraceElement(className, "run", "X.kt", 1))
    }

    private fun reports(count: Int): List<JsonNode> {
        // Polls every 20 ms for up to 10 seconds. On timeout it returns whatever has arrived, and
        // the callers' lookups then fail.
        val end = System.currentTimeMillis() + 10_000
        while (tracking.crashReports().size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        return tracking.crashReports().map { ObjectMapper().readTree(it) }
    }

    @Test
    fun crashReportsCarryTheMailContextAndTheModule() {
        // The Application initialized Sentry with CustomSentryClientFactory: its helper replaces Sentry's own.
        assertEquals(listOf(MailEventBuilderHelper::class.java), Sentry.getStoredClient().builderHelpers
            .filter { it is AndroidEventBuilderHelper || it is MailEventBuilderHelper }.map { it.javaClass })
        Sentry.capture(crash("com.meltarix.portal.android.onlinestorage.module.MediaDetailFragment"))
        Sentry.capture(crash("com.meltarix.portal.ui.main.MainFragment"))
        // Keyed by module: the onlinestorage class yields "cloud" and the ui.main class yields
        // "mail".
        val byModule = reports(2).associateBy { it["tags"]["module"].asText() }
        assertTrue(byModule["cloud"]!!["sentry.interfaces.Exception"].toString().contains("\"com.meltarix.portal.android.onlinestorage.module.MediaDetailFragment\""))
        val mail = byModule["mail"]!!
        assertTrue(mail["sentry.interfaces.Exception"].toString().contains("\"com.meltarix.portal.ui.main.MainFragment\""))
        assertEquals(listOf("7.29", "live", "webde", "6.24.0", "store"),
            listOf(mail["release"], mail["environment"], mail["tags"]["app_brand"], mail["tags"]["onlinestorage_version"], mail["tags"]["apk_source"]).map { it.asText() })
        // No account is created in this test, so the count is 0.
        assertEquals("0", mail["extra"]["number_of_accounts"].asText())
        assertEquals("7.29", mail["extra"]["version_history"].asText())
        assertEquals("Android", mail["contexts"]["os"]["name"].asText())
    }
}
