package com.meltarix.portal.ui.maillist.viewmodel

/**
 * The filters of a mail list.
 */
enum class MailFilter {
    UNREAD,
    READ,
    ATTACHMENTS,
    FAVORITE,
}
