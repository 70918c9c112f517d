package com.meltarix.portal.util

/** Where the mail view was opened from. */
enum class OpenedFrom {
    UNKNOWN,
    MAIL_LIST,
}
