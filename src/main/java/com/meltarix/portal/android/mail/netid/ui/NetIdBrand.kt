package com.meltarix.portal.android.mail.netid.ui

/**
 * The mail brand the NetID login runs for; it picks the logos and the theme.
 */
enum class NetIdBrand {
    GMX,
    WEBDE,
}
