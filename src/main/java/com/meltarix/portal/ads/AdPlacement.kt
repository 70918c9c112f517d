package com.meltarix.portal.ads

/** Where in the app an ad is shown. */
enum class AdPlacementLocation { MAILLIST_UNIFIED, MAILLIST_INBOX_FOLDER, MAILLIST_OTHER_FOLDER }

/** The ad set-up of the mail list shown: its placement and whether inbox ads are among the rows. */
data class MailListAdConfiguration(val adPlacementLocation: AdPlacementLocation, val inboxAdsPresent: Boolean)
