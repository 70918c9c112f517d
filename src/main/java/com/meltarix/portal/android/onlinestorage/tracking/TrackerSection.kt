package com.meltarix.portal.android.onlinestorage.tracking

/** The online-storage screens and events that are tracked; [sectionName] is what is sent. */
enum class TrackerSection(val sectionName: String) {
    PI_MEDIA_DETAIL("cloud.pi.media_detail"),
}
