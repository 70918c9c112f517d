package com.meltarix.portal.android.mail.tracking

/** What happened to a tracked item, such as an ad row. */
enum class TrackerType(val label: String) { DISPLAY("display"), CLICK("click"), DELETE("delete") }

/** Data tracked with a call. */
sealed class TrackingData {
    /** A trusted mail seen in the list: its logo and the check that made it trusted. */
    data class TrustedMailData(val trustedLogoId: String, val trustedCheckId: String) : TrackingData()
}
