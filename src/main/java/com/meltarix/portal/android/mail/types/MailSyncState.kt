package com.meltarix.portal.android.mail.types

/**
 * Sync state of a stored mail; the mail table keeps its ordinal.
 */
enum class MailSyncState {
    SYNCED,
}
