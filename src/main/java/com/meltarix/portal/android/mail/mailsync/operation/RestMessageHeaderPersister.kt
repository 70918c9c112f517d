/*
 * Stores mail headers from a REST sync into the local mail database for one folder. Each public
 * entry point follows the same path: it writes or updates the mail rows, then rebuilds the
 * virtual-folder cross references for the affected mails, then adds attachments for new mails that
 * have them. That order is needed because the xref and attachment steps look up stored mails by
 * their remote uid. `updateFolder` also asks the lazily resolved module adapter to refresh inbox
 * ads once it is done.
 */
package com.meltarix.portal.android.mail.mailsync.operation

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.data.RestMessageHeaderResponseConverter
import com.meltarix.portal.android.mail.mailsync.data.TrinityAttachmentConverter
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.types.MailSyncState
import dagger.Lazy
import dagger.Reusable
import timber.log.Timber

@Reusable
class RestMessageHeaderPersister(
    private val restMessageHeaderResponseConverter: RestMessageHeaderResponseConverter,
    private val context: Context,
    private val trinityAttachmentConverter: TrinityAttachmentConverter,
    private val mailSyncRepository: MailSyncRepository,
    private val mailSyncModuleAdapter: Lazy<MailSyncModuleAdapter>,
) {

    /**
     * Every response becomes a visible, synced entity with its hidden flag reset and
     * previewDownloaded 0. If the insert fails, the error is only logged, and the xref and
     * attachment steps still run for whatever mails are stored.
     */
    fun insertMailsToFolder(
        accountId: Long,
        accountUuid: String,
        folderId: Long,
        messagesToInsert: List<RestMessageHeaderResponse>,
    ) {
        val mailEntities = ArrayList<MailEntity>(messagesToInsert.size)
        // Keys are positions in `mailEntities`, so the promotion images of the third message sit
        // under key 2, beside its entity at index 2.
        val promotionImageMap = hashMapOf<Int, List<String>>()

        messagesToInsert.forEachIndexed { index, messageHeaderResponse ->

            promotionImageMap[index] = extractTrustedDialogImages(messageHeaderResponse)

            val mailEntity = restMessageHeaderResponseConverter.convertToMailEntity(
                context = context,
                message = messageHeaderResponse,
                accountId = accountId,
                accountUuid = accountUuid,
                folderId = folderId,
                isVisible = true,
                isSynced = true,
                shouldResetHidden = true,
                previewDownloaded = 0,
            )
            mailEntities.add(mailEntity)
        }

        try {
            mailSyncRepository.insertOrReplaceMailsList(mailEntities, promotionImageMap)
        } catch (exception: Exception) {
            Timber.e(exception, "failed to update the folder %s", folderId)
        }

        // This must follow the insert, since it can only link mails that are already stored.
        createVirtualFolderXRefs(accountUuid, messagesToInsert)

        val messagesWithAttachments =
            messagesToInsert.filter { restMessageHeaderResponse -> restMessageHeaderResponse.hasAttachments() }

        messagesWithAttachments.forEach { item ->
            insertAttachments(item, folderId)
        }
    }

    /**
     * Unlike the other entry points, new rows go through the content provider's bulk insert. A
     * mail already stored for the account is updated in place and moved to `folderId` rather than
     * inserted again.
     */
    fun insertMailsFromSearchIntoFolder(
        accountId: Long,
        accountUuid: String,
        folderId: Long,
        messagesToAdd: List<RestMessageHeaderResponse>,
        syncPointMillis: Long,
    ) {
        // This lookup runs once, so each message costs only a set membership test against its
        // `mailURI`.
        val remoteUids = mailSyncRepository.getMailUidsForAccount(accountUuid).toSet()

        val contentValues = mutableListOf<ContentValues>()

        messagesToAdd.forEach { message ->
            if (message.mailURI !in remoteUids) {
                // Mails older than the sync point are stored as neither visible nor synced.
                val isRelevantToUser = message.attribute.internalDate >= syncPointMillis
                // For example, with syncPointMillis 1000 a message with internalDate 900 is stored
                // invisible and unsynced, and one dated 1000 is stored visible. previewDownloaded
                // is 2 here, against 0 in the other paths.
                val values = restMessageHeaderResponseConverter.fillMailHeadersContentValues(
                    context = context,
                    message = message,
                    accountId = accountId,
                    accountUuid = accountUuid,
                    folderId = folderId,
                    isVisible = isRelevantToUser,
                    isSynced = isRelevantToUser,
                    shouldResetHidden = false,
                    previewDownloaded = 2,
                )
                // `put` replaces any isHidden value the converter set, so every new search row is
                // stored with isHidden 0.
                values.put("isHidden", 0)
                contentValues.add(values)
            } else {
                // The mail already exists in the local Db.
                // We still want to connect the existing mail with the current folder.
                val uuid = message.mailURI
                val existingMailEntity = mailSyncRepository.getMailByRemoteUuid(accountUuid, uuid)

                // If no row comes back for the uid, the message is skipped without an update.
                if (existingMailEntity != null) {
                    updateExistingMailEntityWithMessageHeaderResponse(folderId, message, existingMailEntity)
                }
            }
        }

        val resolver = context.contentResolver
        // The returned count can be lower than the number attempted, and it is only logged.
        val rowCount = resolver.bulkInsert(
            RoomMailProvider.getMailUriWithNoUpdate(authority = RoomMailProvider.getAuthority(context = context)),
            contentValues.toTypedArray(),
        )
        Timber.d("Inserted $rowCount search results into the DB, while we tried to insert ${contentValues.size}")

        createVirtualFolderXRefs(accountUuid, messagesToAdd)

        val messagesWithAttachments =
            messagesToAdd.filter { restMessageHeaderResponse -> restMessageHeaderResponse.hasAttachments() }

        messagesWithAttachments.forEach { item ->
            insertAttachments(item, folderId)
        }
    }

    /**
     * Deletes by local id, updates known mails by remote uid, then inserts the new ones. All three
     * steps share one try block, so a failure skips the rest of that block. The xref, attachment
     * and ads steps below still run.
     */
    fun updateFolder(
        accountId: Long,
        accountUuid: String,
        folderId: Long,
        messagesToDelete: Iterable<Long>,
        messagesToUpdate: Iterable<RestMessageHeaderResponse>,
        messagesToAdd: Iterable<RestMessageHeaderResponse>,
    ) {
        try {
            mailSyncRepository.deleteMailsByIds(messagesToDelete.toList().filterNotNull())
            messagesToUpdate.forEach { message ->
                val uuid = message.mailURI
                val existingMailEntity = mailSyncRepository.getMailByRemoteUuid(accountUuid, uuid)
                existingMailEntity?.let {
                    updateExistingMailEntityWithMessageHeaderResponse(folderId, message, it)
                    // Updated mails get their attachments stored directly under the entity id.
                    // Added mails go through `insertAttachments`, which looks the id up by folder
                    // and uid.
                    insertAttachmentsToDatabase(message, it.id)
                }
            }

            val mailEntities = ArrayList<MailEntity>()
            val promotionImageMap = hashMapOf<Int, List<String>>()

            messagesToAdd.forEachIndexed { index, messageHeaderResponse ->
                promotionImageMap[index] = extractTrustedDialogImages(messageHeaderResponse)

                val mailEntity: MailEntity =
                    restMessageHeaderResponseConverter.convertToMailEntity(
                        context,
                        messageHeaderResponse,
                        accountId,
                        accountUuid,
                        folderId,
                        isVisible = true,
                        isSynced = true,
                        shouldResetHidden = true,
                        previewDownloaded = 0,
                    )
                mailEntities.add(mailEntity)
            }
            mailSyncRepository.insertOrReplaceMailsList(mailEntities, promotionImageMap)
        } catch (ex: Exception) {
            Timber.e(ex, "failed to update the folder %s", folderId)
        }

        // Xrefs are rebuilt for updated mails as well as added ones, because either may have
        // changed its virtual folders.
        createVirtualFolderXRefs(accountUuid, messagesToAdd.plus(messagesToUpdate))

        val messagesWithAttachments =
            messagesToAdd.filter { restMessageHeaderResponse -> restMessageHeaderResponse.hasAttachments() }

        messagesWithAttachments.forEach { item -> insertAttachments(item, folderId) }

        // `get()` resolves the Lazy adapter on first use.
        mailSyncModuleAdapter.get().updateInboxAds(accountUuid, folderId)
    }

    /**
     * When there are no properties it returns an empty list, so every index still gets an entry in
     * the image map.
     */
    private fun extractTrustedDialogImages(message: RestMessageHeaderResponse): ArrayList<String> {
        return message.attribute.properties?.let {
            ArrayList(it.promotionImages.map { image -> image.image })
        } ?: arrayListOf()
    }

    /**
     * For each stored mail that matches a response uid, one xref is made for each of its virtual
     * folder identifiers that equals a known virtual folder's remoteUid. For example, identifiers
     * A and B with only A known locally give one xref. Unknown identifiers become null and are
     * filtered out.
     */
    private fun createVirtualFolderXRefs(
        accountUuid: String,
        messages: List<RestMessageHeaderResponse>,
    ) {
        val messageUuids = ArrayList<String>(messages.size)
        messages.forEach {
            messageUuids.add(it.mailURI)
        }
        val virtualFolders = mailSyncRepository.getVirtualFolders(accountUuid)
        val localMessages = mailSyncRepository.getMailsByRemoteUids(accountUuid, messageUuids)
        // If two responses share a `mailURI`, `associateBy` keeps the last one.
        val messageUuidWithIds = messages.associateBy { it.mailURI }

        val xrefMessages =
            localMessages.map { localMessage ->
                val mailHeaderResponse =
                    messageUuidWithIds[localMessage.remoteMailUid]

                mailHeaderResponse?.let {
                    it.attribute.virtualFolderIdentifiers.map { uid ->
                        val virtualFolder =
                            virtualFolders.firstOrNull { folder -> folder.remoteUid == uid }
                        virtualFolder?.let { folder ->
                            MailVirtualFolderXRefEntity(
                                mailId = localMessage.id,
                                virtualFolderId = folder.id,
                            )
                        }
                    }
                } ?: emptyList()
            }.flatten().filterNotNull()

        // Every stored mail of these responses appears here, also one that is in no smart folder
        // now. Its old xrefs are replaced rather than merged.
        val mailIds = localMessages.map {
            it.id
        }.toSet()

        // Deleting before inserting drops links the mail no longer has. Swapping the two calls
        // would remove the new links as well.
        mailSyncRepository.deleteXRefsByMailIds(mailIds)
        mailSyncRepository.insertOrUpdateXRefs(xrefMessages)
    }

    private fun updateExistingMailEntityWithMessageHeaderResponse(
        folderId: Long,
        message: RestMessageHeaderResponse,
        mailEntity: MailEntity,
    ) {
        // Server flags overwrite the stored ones. `unread` is the inverse of `isSeen`, and the
        // mail is forced back to synced and visible.
        with(mailEntity) {
            this.folderId = folderId
            this.unread = !message.isSeen
            this.forwarded = message.isForwarded
            this.answered = message.isReplied
            this.starred = message.isFlagged
            this.syncStatus = MailSyncState.SYNCED.ordinal
            this.hasAttachments = message.hasAttachments()
            this.hasNonInlineAttachments = message.hasNonInlineAttachments()
            // True only when both disposition URIs are present.
            this.dispositionNotificationExpected =
                message.dispositionNotificationSubmissionUri != null && message.denyDispositionNotificationSubmissionUri != null
            this.mailBodyUri = message.mailBodyURI
            this.synced = true
            this.visible = true
        }

        mailSyncRepository.updateNonSuspend(mailEntity)
    }

    /**
     * Only a non-empty uid that resolves to a positive mail id in this folder gets attachments.
     * Errors are logged and not rethrown, so one bad message does not stop the others.
     */
    private fun insertAttachments(message: RestMessageHeaderResponse, folderId: Long) {
        try {
            val remoteMailUid = message.mailURI
            if (!TextUtils.isEmpty(remoteMailUid) && message.hasAttachments()) {
                val messageId = mailSyncRepository.getMailId(folderId, remoteMailUid)
                if (messageId > 0) {
                    insertAttachmentsToDatabase(message, messageId)
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "insertAttachments failed")
        }
    }

    /**
     * Converts the response's attachment list with the given mail id and stores the resulting
     * entities.
     */
    private fun insertAttachmentsToDatabase(
        message: RestMessageHeaderResponse,
        messageId: Long,
    ) {
        val attList = message.attachments.attachment
        val attachmentEntities =
            trinityAttachmentConverter.convertToAttachmentEntity(attList, messageId)
        mailSyncRepository.insertAttachmentList(attachmentEntities)
    }
}
