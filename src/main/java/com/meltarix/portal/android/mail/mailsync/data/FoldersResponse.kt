package com.meltarix.portal.android.mail.mailsync.data

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository

/**
 * The folder list of an account: real folders and smart (virtual) folders.
 */
data class FoldersResponse(val folders: List<Folders> = emptyList())

/**
 * One folder of the list. Real folders have a [folderIdentifier], smart folders a
 * [virtualFolderIdentifier]; [mailsURI] is where its mails are listed.
 */
data class Folders(
    val folderIdentifier: String = "",
    val virtualFolderIdentifier: String = "",
    val mailsURI: String = "",
    val attribute: Attribute,
    val quota: Quota = Quota(),
) {
    data class Attribute(
        val folderName: String,
        val folderFullname: String = folderName,
        val folderType: String = "",
        val systemFolder: Boolean = false,
        val expireDays: Int = 0,
        val virtual: Boolean = false,
    )

    data class Quota(val totalMessages: Int = 0, val unreadMessages: Int = 0)
}

/** The stored form of a smart folder; [position] is its place in the server's list. */
fun toFolderEntity(folders: Folders, accountUuid: String, accountId: Long, lastSynced: Long, position: Long) =
    VirtualFolderEntity(
        accountId = accountId,
        accountUuid = accountUuid,
        remoteUid = folders.virtualFolderIdentifier,
        name = folders.attribute.folderName,
        type = folders.attribute.folderType,
        folderType = VirtualFolderRepository.folderTypeOf(folders.attribute.folderType),
        remoteQuery = folders.mailsURI,
        position = position,
        unreadCount = folders.quota.unreadMessages,
        totalCount = folders.quota.totalMessages,
        lastSynced = lastSynced,
    )
