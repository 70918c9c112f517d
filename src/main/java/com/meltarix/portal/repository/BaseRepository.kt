/*
 * Lets subclasses run several database steps as one Room transaction on the lazily provided
 * MailDatabase.
 */
package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.MailDatabase
import dagger.Lazy

/**
 * Base of the repositories over [MailDatabase].
 */
open class BaseRepository(private val mailDatabase: Lazy<MailDatabase>) {

    fun runInTransaction(block: () -> Unit) {
        mailDatabase.get().runInTransaction(block)
    }
}
