package com.meltarix.portal.util

/** The clock of the mail list's time rules. */
open class MailListTimeProvider {
    open fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
