package com.meltarix.portal.ui.maillist.oneinbox

import androidx.annotation.DrawableRes
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem

/** A One Inbox category as a row of the smart inbox list. */
class MailListFolderItem(
    val folderId: Long,
    val folderType: Int,
    val folderName: String,
    val newMailsSenders: List<String>,
    val date: Long,
    val readMailsSenders: List<String>,
    var isVisible: Boolean,
    val isVirtual: Boolean,
) : MailListItem

internal object FolderTypeConverter {
    @DrawableRes
    fun getIconResForFolderType(folderType: Int): Int = when (folderType) {
        10 -> R.drawable.ic_folder_newsletter
        11 -> R.drawable.ic_folder_orders
        14 -> R.drawable.ic_folder_social
        else -> R.drawable.ic_folder
    }
}

/** The categories in the order the One Inbox shows them. */
internal object VirtualFolderTypeComparator {
    private val order = listOf(10, 14, 11, 17)

    val virtualFolderComparator: Comparator<MailListFolderItem> =
        compareBy { order.indexOf(it.folderType).let { index -> if (index < 0) order.size else index } }
}

/** A count of new mails as the labels show it. */
internal fun Int.toNewMailsCountString(): String = if (this > 99) "99+" else toString()
