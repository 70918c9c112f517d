/*
 * Maps the mail table, whose rows hold a mail's header fields, body, flags, sync state and
 * image-dialog data. It also holds ad rows, which reuse the same columns. All fields are mutable,
 * so sync code changes an entity in place and then saves it through the DAO update methods. The
 * second constructor copies internalDate into date as well.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row of the mail table: a mail's header (and, once loaded, its body), or an inbox ad shown in
 * the list (its [messageType] is then not "email"). The column names are the ones the content
 * provider's bulk insert writes.
 */
@Entity(
    tableName = "mail",
    indices = [Index("folderId"), Index("account_uid", "remote_mail_uid")],
)
/**
 * A plain class, not a data class: two instances with equal fields are still unequal, and it has
 * no copy method.
 */
class MailEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    @ColumnInfo(name = "remote_mail_uid") var mailUid: String,
    var folderId: Long,
    @ColumnInfo(name = "account_uid") var accountUuid: String,
    @ColumnInfo(name = "account_id") var accountId: Long,
    var subject: String?,
    var sender: String?,
    @ColumnInfo(name = "email_from") var from: String?,
    var replyTo: String?,
    @ColumnInfo(name = "email_to") var to: String?,
    var cc: String?,
    var bcc: String?,
    var date: Long,
    var internalDate: Long,
    @ColumnInfo(defaultValue = "0") var clientSyncTimestamp: Long = 0,
    var priority: Int?,
    var dispositionNotificationExpected: Boolean,
    var folderName: String?,
    var body: String?,
    var htmlBody: String?,
    var hasAttachments: Boolean,
    var hasNonInlineAttachments: Boolean,
    var isUnread: Boolean,
    var isForwarded: Boolean,
    var isAnswered: Boolean,
    var isStarred: Boolean,
    var syncStatus: Int,
    var isSynced: Boolean,
    var isVisible: Boolean,
    var isHidden: Int,
    @ColumnInfo(name = "trusted") var isTrusted: Boolean,
    var sealUri: String?,
    var trustedLogo: String?,
    var trustedLogoId: String?,
    var trustedCheckId: String?,
    var bodyDownloaded: Int,
    @ColumnInfo(name = "preview_downloaded") var previewDownloaded: Int,
    @ColumnInfo(name = "mailBodyURI") var mailBodyUri: String?,
    var pgpType: Int?,
    @ColumnInfo(defaultValue = "0") var isShowingImagesDialog: Boolean,
    var hasHtmlDisplayPart: Boolean,
    var hasDisplayParts: Boolean,
    @ColumnInfo(defaultValue = "email") var messageType: String,
    @ColumnInfo(defaultValue = "0") var isOneClickNewsletterUnsubscription: Boolean,
    var newsletterUnsubscribeUri: String?,
) {
    /** The form inbox ads are stored in: id first, the ad's uuid as uid, the ad type as [type]. */
    @Ignore
    constructor(
        id: Long, uid: String, folderId: Long, accountUuid: String, accountId: Long,
        subject: String?, sender: String?, from: String?, replyTo: String?, to: String?, cc: String?, bcc: String?,
        internalDate: Long, clientSyncTimestamp: Long, priority: Int?, dispositionNotificationExpected: Boolean,
        folderName: String?, body: String?, htmlBody: String?, hasAttachments: Boolean, hasNonInlineAttachments: Boolean,
        isUnread: Boolean, isForwarded: Boolean, isAnswered: Boolean, isStarred: Boolean, syncState: Int,
        isSynced: Boolean, isVisible: Boolean, isHidden: Int, sealUri: String?, trustedLogo: String?,
        isTrusted: Boolean, trustedLogoId: String?, trustedCheckId: String?, isShowingImagesDialog: Boolean,
        bodyDownloaded: Int, previewDownloaded: Int, mailBodyUri: String?, pgpType: Int?,
        isOneClickNewsletterUnsubscription: Boolean, hasHtmlDisplayPart: Boolean, hasDisplayParts: Boolean,
        type: String,
    ) : this(
        id, uid, folderId, accountUuid, accountId, subject, sender, from, replyTo, to, cc, bcc, internalDate,
        internalDate, clientSyncTimestamp, priority, dispositionNotificationExpected, folderName, body, htmlBody,
        hasAttachments, hasNonInlineAttachments, isUnread, isForwarded, isAnswered, isStarred, syncState, isSynced,
        isVisible, isHidden, isTrusted, sealUri, trustedLogo, trustedLogoId, trustedCheckId, bodyDownloaded,
        previewDownloaded, mailBodyUri, pgpType, isShowingImagesDialog, hasHtmlDisplayPart, hasDisplayParts, type,
        isOneClickNewsletterUnsubscription, null,
    )

    // The names the sync code reads and writes these columns under (JVM names kept apart from
    // the column properties' accessors, which Room reads and is told to leave these).
    var remoteMailUid: String
        get() = mailUid
        set(value) { mailUid = value }
    // The JVM renames are needed because Kotlin names the setter of isUnread setUnread, the same
    // name this property's default setter would get. Without them the two would clash.
    @get:Ignore @get:JvmName("getUnreadFlag") @set:JvmName("setUnreadFlag")
    var unread: Boolean
        get() = isUnread
        set(value) { isUnread = value }
    // Same setter clash as unread: isForwarded's setter is setForwarded.
    @get:Ignore @get:JvmName("getForwardedFlag") @set:JvmName("setForwardedFlag")
    var forwarded: Boolean
        get() = isForwarded
        set(value) { isForwarded = value }
    // Same clash: isAnswered already has setAnswered.
    @get:Ignore @get:JvmName("getAnsweredFlag") @set:JvmName("setAnsweredFlag")
    var answered: Boolean
        get() = isAnswered
        set(value) { isAnswered = value }
    // Same clash: isStarred already has setStarred.
    @get:Ignore @get:JvmName("getStarredFlag") @set:JvmName("setStarredFlag")
    var starred: Boolean
        get() = isStarred
        set(value) { isStarred = value }
    // Same clash: isSynced already has setSynced.
    @get:Ignore @get:JvmName("getSyncedFlag") @set:JvmName("setSyncedFlag")
    var synced: Boolean
        get() = isSynced
        set(value) { isSynced = value }
    // Same clash: isVisible already has setVisible.
    @get:Ignore @get:JvmName("getVisibleFlag") @set:JvmName("setVisibleFlag")
    var visible: Boolean
        get() = isVisible
        set(value) { isVisible = value }
    // Reads messageType, so an ad row yields its ad type and a mail yields the "email" default. It
    // has no backing field and no setter.
    val mailType: String
        get() = messageType
}
