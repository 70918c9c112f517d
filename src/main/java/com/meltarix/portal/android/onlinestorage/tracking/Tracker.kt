/*
 * Sends online-storage tracking to the host app's tracker as account-independent sections,
 * identified by each section's sectionName.
 */
package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection as HostTrackerSection
import com.meltarix.portal.android.mail.tracking.Tracker as HostTracker

/** Tracks online-storage sections through the app's tracker. */
class Tracker(private val hostTracker: HostTracker) {

    fun callTracker(section: TrackerSection) {
        hostTracker.callAccountIndependentTracker(HostTrackerSection(section.sectionName))
    }
}
