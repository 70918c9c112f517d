package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView

/** A row of the mail list. */
interface MailListItem {
    val isAd: Boolean
        get() = false
}

/** A row that stands for a stored mail (or an ad stored like one), by its row [id]. */
interface MailListContentItem : MailListItem {
    val id: Long
}

class MailListMailItem(
    override val id: Long,
    val folderId: Long,
    val accountId: Long,
    val from: String,
    val to: String?,
    val subject: String,
    val internalDate: Long,
    val isUnread: Boolean,
    val isStarred: Boolean,
    val hasAttachments: Boolean,
    val trustedLogoId: String?,
) : MailListContentItem {
    var attachments: List<MailListAttachmentView.DataItem> = emptyList()
    var trustedImages: List<String> = emptyList()
    var showTrustedImage: Boolean = false
    var trustedConfiguration: TrustedConfiguration = TrustedConfiguration(null)
    var contactColor: Int = 0

    companion object {
        fun from(entity: MailListEntity): MailListMailItem = with(entity) {
            MailListMailItem(
                id, folderId, accountId, from ?: sender, to, subject ?: "", internalDate, isUnread, isStarred,
                hasAttachments, trustedLogoId,
            )
        }
    }
}

/** An inbox ad stored among the mails of a folder. */
class MailListInboxAdItem(
    override val id: Long,
    val uuid: String,
    val sender: String,
    val subject: String,
    val images: List<InboxAdImage>,
) : MailListContentItem {
    override val isAd: Boolean get() = true
    var contactColor: Int = 0

    companion object {
        fun from(ad: InboxAdWithImages, entity: MailListEntity): MailListInboxAdItem =
            MailListInboxAdItem(entity.id, entity.remoteMailUid, ad.inboxAdData.sender, ad.inboxAdData.subject, ad.images)
    }
}

/** The slots of programmatic ads: a placeholder until an ad network fills it. */
abstract class MailListProgrammaticAdItem(override val id: Long) : MailListContentItem {
    override val isAd: Boolean get() = true
}

class MailListGoogleInboxAdItemPlaceholder(id: Long) : MailListProgrammaticAdItem(id)
class MailListGoogleInboxAdItem(id: Long) : MailListProgrammaticAdItem(id)
class MailListCriteoInboxAdItemPlaceholder(id: Long) : MailListProgrammaticAdItem(id)
class MailListCriteoInboxAdItem(id: Long) : MailListProgrammaticAdItem(id)

/** The date sections the list is split into. */
sealed class MailListSectionHeader : MailListItem {
    object Today : MailListSectionHeader()
    object Last7Days : MailListSectionHeader()
    object Older : MailListSectionHeader()
}

/** The actions a folder supports on its mails, by the names the module adapter gives. */
enum class MailListAction { STAR, DELETE, MOVE, MARK_READ }

/**
 * A folder as the list shows it. [isVirtual] tells a smart folder; [expiryDays] is how long the
 * folder keeps mails (0 for ever).
 */
data class FolderRepresentation(
    val id: Long,
    val isVirtual: Boolean,
    val type: Int,
    val name: String,
    val isRefreshing: Boolean,
    val lastSynced: Long,
    val expiryDays: Int?,
)
