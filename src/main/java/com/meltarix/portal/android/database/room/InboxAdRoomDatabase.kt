package com.meltarix.portal.android.database.room

import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.dao.InboxAdImageDao

/**
 * Where the inbox ads and their images are stored: the tables of [MailDatabase].
 */
interface InboxAdRoomDatabase {

    fun inboxAdDao(): InboxAdDao

    fun inboxAdImageDao(): InboxAdImageDao
}
