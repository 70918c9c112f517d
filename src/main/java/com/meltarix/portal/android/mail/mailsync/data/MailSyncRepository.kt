/*
 * Reads and writes the mail sync tables through Room DAOs, wrapping each DAO call in a method the
 * sync code can call directly. Each DAO getter calls database.get() on every use, so the database
 * held by the Dagger Lazy is created on the first call and the same instance is reused after that.
 * Saving mails goes through insertOrReplaceMailsList, which inserts the mails first and then uses
 * the returned row ids to store trusted-dialog image URLs. Large id lists for deletion and
 * existence checks are split into chunks of 950, with one query per chunk.
 */
package com.meltarix.portal.android.mail.mailsync.data

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.model.MessageType
import dagger.Lazy
import javax.inject.Inject

class MailSyncRepository @Inject constructor(private val database: Lazy<MailDatabase>) {

    private fun getMailDao(): MailDao = database.get().mailDao()

    private fun getAttachmentDao(): AttachmentDao = database.get().attachmentDao()

    private fun getMailVirtualFolderXRefDao(): MailVirtualFolderXRefDao =
        database.get().mailVirtualFolderXRefDao()

    private fun getVirtualFolderDao(): VirtualFolderDao = database.get().virtualFolderDao()

    private fun getTrustedDialogImageDao(): TrustedDialogImageDao =
        database.get().trustedDialogImageDao()

    @JvmName("deleteMailsByIds")
    fun deleteMailsByIds(mailIds: Collection<Long>) {
        // Deleted in chunks to keep the number of query parameters bounded
        mailIds.chunked(950).forEach {
            // With 2000 ids this runs three deletes of 950, 950 and 100 ids; an empty collection
            // runs none.
            getMailDao().deleteByIds(it)
        }
    }

    fun getMailByRemoteUuid(accountUuid: String, messageMailURI: String): MailEntity? =
        getMailDao().getMailByRemoteId(accountUuid, messageMailURI)

    fun getMailsByRemoteUids(accountUuid: String, remoteMailUids: List<String>) =
        getMailDao().getMailsByRemoteUids(
            accountUuid,
            remoteMailUids
        )

    fun insertOrReplaceMailsList(
        mailEntities: List<MailEntity>,
        trustedDialogImages: HashMap<Int, List<String>>? = null
    ) {
        // Room returns the new row ids in the same order as mailEntities, which is what lets the
        // image map be keyed by list position instead of by id.
        insertTrustedDialogImages(getMailDao().insertOrReplaceList(mailEntities), trustedDialogImages)
    }

    /**
     * Each key in trustedDialogImages is an index into the inserted list. With three mails and {1:
     * [a, b]}, only the second mail's row id gets two TrustedDialogImageEntity rows, written in
     * one DAO call. A null map, or an index with no entry, stores nothing for that mail.
     */
    private fun insertTrustedDialogImages(
        mailIds: List<Long>,
        trustedDialogImages: HashMap<Int, List<String>>?
    ) {
        for ((index, mailId) in mailIds.withIndex()) {
            if (trustedDialogImages?.containsKey(index) == true) {
                val imageUrls = trustedDialogImages[index]!!.map { imageUrl ->
                    TrustedDialogImageEntity(
                        mailId = mailId,
                        imageUrl = imageUrl
                    )
                }
                getTrustedDialogImageDao().insertTrustedDialogImage(imageUrls)
            }
        }
    }

    fun updateNonSuspend(mailEntity: MailEntity) {
        getMailDao().updateNonSuspend(mailEntity)
    }

    /**
     * Limited to mails whose message type is the EMAIL text value.
     */
    fun getMailUidsForAccount(accountUuid: String): List<String> =
        getMailDao().getAllRemoteMailUuids(accountUuid, MessageType.EMAIL.text)

    fun getVirtualFolders(accountUuid: String): List<VirtualFolderEntity> =
        getVirtualFolderDao().getVirtualFolders(accountUuid)

    fun insertOrUpdateXRefs(xrefs: List<MailVirtualFolderXRefEntity>) {
        getMailVirtualFolderXRefDao().insertOrUpdateList(xrefs)
    }

    fun deleteXRefsByMailIds(mailIds: Set<Long>) {
        getMailVirtualFolderXRefDao().deleteByMailIds(mailIds)
    }

    fun getSyncPointDateMillis(virtualFolderId: Long): Long? =
        getMailVirtualFolderXRefDao().getSyncPointDateMillis(virtualFolderId)

    /**
     * Runs the same DAO query as getSyncPointDateMillis, but passes the set {0, 1} explicitly
     * instead of leaving that argument out.
     */
    fun getSyncPointDateMillisIncludingHiddenMails(virtualFolderId: Long): Long? =
        getMailVirtualFolderXRefDao().getSyncPointDateMillis(virtualFolderId, setOf(0, 1))

    fun insertAttachmentList(attachmentEntities: List<AttachmentEntity>) {
        getAttachmentDao().insertAttachmentList(attachmentEntities)
    }

    // Falls back to -444 when no mail matches
    fun getMailId(folderId: Long, mailUid: String) =
        getMailDao().getMail(folderId, mailUid)?.id ?: -444L

    /**
     * Each chunk of up to 950 uids is queried on its own, and the results are appended in chunk
     * order. Distinctness holds only within a chunk, so a uid that appears in two chunks of the
     * input can come back twice. An empty list runs no query and returns an empty list.
     */
    fun getExistingRemoteMailUids(folderId: Long, messageUids: List<String>): List<String> {
        return mutableListOf<String>().apply {
            messageUids.chunked(950).forEach { chunkUids ->
                addAll(getMailDao().getSpecificDistinctRemoteMailUids(folderId, chunkUids))
            }
        }
    }

    fun getSyncedMailIds(accountUuid: String, folderId: Long) =
        getMailDao().getSyncedMailIds(accountUuid, folderId)

    fun getExistingRemoteMailUidsInVirtualFolder(virtualFolderId: Long, messageUids: List<String>): List<String> =
        getMailVirtualFolderXRefDao().getExistingMailIdsFor(virtualFolderId, messageUids)

    fun getSyncedMailIdsInVirtualFolder(virtualFolderId: Long) =
        getMailVirtualFolderXRefDao().getSyncedMailIds(virtualFolderId)

    /**
     * The id is nullable and is passed to the DAO as is.
     */
    fun getMailsIdForVirtualFolderId(virtualFolderId: Long?): List<Long> {
        return getMailVirtualFolderXRefDao().getMailsIdForVirtualFolder(virtualFolderId)
    }
}
