package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import kotlin.math.roundToInt

/** The folder a list update belongs to. */
data class MailListAdapterFolderUpdate(val folderId: Long, val folderType: Int, val folderExpiryDays: Int)

/** What the list shows: its rows, its folder, the One Inbox category rows and the trash's sub-folder count. */
data class MailListAdapterUpdate(
    val newListItems: List<MailListItem>,
    val folderUpdate: MailListAdapterFolderUpdate,
    val containsAds: Boolean,
    val smartInboxFolders: List<MailListFolderItem>,
    val trashSubFoldersCount: Int,
)

abstract class MailListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(mail: MailListItem, folderUpdate: MailListAdapterFolderUpdate, animationDetails: ContactBadgeAnimationDetails?)

    protected fun Int.getPx(): Int = (this * itemView.resources.displayMetrics.density).roundToInt()
}
