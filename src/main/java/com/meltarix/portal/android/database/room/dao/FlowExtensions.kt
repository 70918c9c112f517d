package com.meltarix.portal.android.database.room.dao

import com.meltarix.portal.android.database.room.entities.MailListEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import timber.log.Timber

/**
 * A folder that is gone (deleted on the server, or its account removed) makes the query fail;
 * its list then shows as empty instead of ending the collector with the error.
 */
fun Flow<List<MailListEntity>>.handleUnknownFolder(): Flow<List<MailListEntity>> =
    catch { error ->
        Timber.w(error, "Mails of an unknown folder")
        emit(emptyList())
    }
