package com.meltarix.portal.android.mail.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/**
 * A tracking section. The name is the identifier sent with the pixel.
 */
class TrackerSection(val name: String) : HostTrackerSection {

    companion object {
        @JvmField
        val APP_STATES: TrackerSection = TrackerSection("event.app.state")
    }
}
