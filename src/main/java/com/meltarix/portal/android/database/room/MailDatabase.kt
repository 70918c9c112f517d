/*
 * Declares the Room database kept in the file mail.db at schema version 1 with eleven entity
 * tables; Room generates the subclass that implements every abstract dao getter. Because it also
 * implements InboxAdRoomDatabase, code that needs only the inbox ad tables can depend on that
 * interface. No schema file is exported.
 */
package com.meltarix.portal.android.database.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.dao.InboxAdImageDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreDao
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxAttachmentDao
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxDao
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail

/**
 * The mail database: mails, folders, smart folders and what hangs off a mail; the inbox ads.
 */
@Database(
    entities = [
        MailEntity::class,
        FolderEntity::class,
        VirtualFolderEntity::class,
        MailVirtualFolderXRefEntity::class,
        AttachmentEntity::class,
        TrustedDialogImageEntity::class,
        OutboxMail::class,
        OutboxAttachment::class,
        OperationStoreEntity::class,
        InboxAdData::class,
        InboxAdImage::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Abstract so that the class Room generates supplies the dao bodies and the database plumbing.
 */
abstract class MailDatabase : RoomDatabase(), InboxAdRoomDatabase {

    /**
     * Each dao works on this one database, so writes through several daos can be grouped in
     * runInTransaction, as RestUiController.restore does.
     */
    abstract fun mailDao(): MailDao

    abstract fun folderDao(): FolderDao

    abstract fun virtualFolderDao(): VirtualFolderDao

    abstract fun mailVirtualFolderXRefDao(): MailVirtualFolderXRefDao

    abstract fun attachmentDao(): AttachmentDao

    abstract fun trustedDialogImageDao(): TrustedDialogImageDao

    abstract fun outboxDao(): OutboxDao

    abstract fun outboxAttachmentDao(): OutboxAttachmentDao

    abstract fun operationStoreDao(): OperationStoreDao

    /**
     * These two overrides are how the daos Room generates fulfil InboxAdRoomDatabase.
     */
    abstract override fun inboxAdDao(): InboxAdDao

    abstract override fun inboxAdImageDao(): InboxAdImageDao

    companion object {
        /**
         * Builds a new instance on every call from mail.db in the app's database directory, with
         * no migrations or other builder options set.
         */
        fun create(context: Context): MailDatabase =
            Room.databaseBuilder(context, MailDatabase::class.java, "mail.db").build()
    }
}
