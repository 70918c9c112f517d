package com.meltarix.portal.android.mail.mailsync.response

/**
 * The icon of a response [Content] item.
 */
data class Icon(val url: String)
