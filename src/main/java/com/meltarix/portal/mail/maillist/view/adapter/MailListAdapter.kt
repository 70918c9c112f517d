/*
 * Shows a flat list of rows made by submit: the One Inbox category rows first, then the mail and
 * ad items with section headers inserted. Each submit replaces the whole list and the current
 * folder, and every bind receives that folder. A row's view type is its layout resource id, so
 * onCreateViewHolder inflates the type directly and picks the holder by the same id. Plain clicks
 * go to itemActions, while stars, long clicks, selection state and ad impressions go to
 * rowActions.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListContentItem
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.oneinbox.MailListOneInboxFolderViewHolder
import com.meltarix.portal.ui.utils.MailTimeFormatter
import com.meltarix.portal.util.withSectionHeaders

/** The rows of the mail list: One Inbox categories, then the mails under their date sections. */
internal class MailListAdapter(
    private val itemActions: MailListItemActions,
    private val rowActions: RowActions,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailTimeFormatter: MailTimeFormatter,
    private val showAttachments: Boolean,
) : RecyclerView.Adapter<MailListViewHolder>() {

    /** What a row asks of the screen beside a click. */
    interface RowActions {
        /**
         * The result is returned from the row's long-click listener, so true marks the long click
         * as handled.
         */
        fun onLongClicked(item: MailListContentItem): Boolean
        fun onStarClicked(item: MailListMailItem)
        /**
         * Sets the mail row's activated state, but only when the row is bound, so a changed
         * selection appears after the next rebind.
         */
        fun isSelected(item: MailListContentItem): Boolean
        /**
         * Called on every bind of an ad row, so the same ad can be reported again when its row is
         * recycled or the list is resubmitted.
         */
        fun onAdShown(item: MailListInboxAdItem)
    }

    var items: List<MailListItem> = emptyList()
        private set
    /**
     * Passed to every bind. It keeps this starting value until the first submit.
     */
    private var folderUpdate = MailListAdapterFolderUpdate(-1L, -100, 0)

    fun submit(update: MailListAdapterUpdate, categoriesExpanded: Boolean) {
        folderUpdate = update.folderUpdate
        // onEach sets isVisible on the category objects themselves, so the update's own folder
        // items are changed. Category rows always come before the mail rows.
        items = update.smartInboxFolders.onEach { it.isVisible = categoriesExpanded } + update.newListItems.withSectionHeaders()
        // Everything is rebound without diffing, because both the rows and the folder passed to
        // each bind can change.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Any item that is not a mail, a section header or a category gets the ad layout.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is MailListMailItem -> R.layout.mail_list_item
        is MailListSectionHeader -> R.layout.mail_list_section_header
        is MailListFolderItem -> R.layout.mail_list_one_inbox_folder_item
        else -> R.layout.mail_list_ad_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MailListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // This must mirror getItemViewType: the inflated layout id chooses the holder, and every
        // other id falls through to the ad holder.
        return when (viewType) {
            R.layout.mail_list_item -> MailViewHolder(view)
            R.layout.mail_list_section_header -> SectionHeaderViewHolder(view)
            R.layout.mail_list_one_inbox_folder_item -> MailListOneInboxFolderViewHolder(view, itemActions)
            else -> AdViewHolder(view)
        }
    }

    /**
     * animationDetails is always null here, so no holder is given a badge animation.
     */
    override fun onBindViewHolder(holder: MailListViewHolder, position: Int) = holder.bind(items[position], folderUpdate, null)

    private inner class MailViewHolder(view: View) : MailListViewHolder(view) {
        private val badge: ImageView = view.findViewById(R.id.mail_list_item_badge)
        private val from: TextView = view.findViewById(R.id.mail_list_item_from)
        private val date: TextView = view.findViewById(R.id.mail_list_item_date)
        private val subject: TextView = view.findViewById(R.id.mail_list_item_subject)
        private val star: ImageView = view.findViewById(R.id.mail_list_item_star)
        private val attachments: MailListAttachmentView = view.findViewById(R.id.mail_list_item_attachments)

        // The cast relies on getItemViewType sending only MailListMailItem to this holder; any
        // other item throws ClassCastException.
        override fun bind(mail: MailListItem, folderUpdate: MailListAdapterFolderUpdate, animationDetails: ContactBadgeAnimationDetails?) {
            val item = mail as MailListMailItem
            // Sender and subject are both set bold or normal on each bind, so a recycled row never
            // keeps the previous mail's style.
            val style = if (item.isUnread) Typeface.BOLD else Typeface.NORMAL
            from.text = item.from
            from.setTypeface(null, style)
            subject.text = item.subject
            subject.setTypeface(null, style)
            date.text = mailTimeFormatter.format(item.internalDate)
            // The badge size is 18 dp converted to pixels and rounded; at density 2.625, 18 ×
            // 2.625 = 47.25, which rounds to 47 px.
            badge.setImageDrawable(contactBadgeHelper.generateCharacterDrawable(item.from, item.contactColor, 18.getPx()))
            star.isSelected = item.isStarred
            star.setOnClickListener { rowActions.onStarClicked(item) }
            // When attachments are turned off, an empty list is passed, which also clears what a
            // recycled row showed before.
            attachments.setAttachments(if (showAttachments) item.attachments else emptyList())
            itemView.isActivated = rowActions.isSelected(item)
            // The position is read when the click happens, not when the row is bound, so it
            // follows later moves of the row.
            itemView.setOnClickListener { itemActions.itemClicked(item, absoluteAdapterPosition) }
            itemView.setOnLongClickListener { rowActions.onLongClicked(item) }
        }
    }

    /**
     * Casts the row's root view to TextView, so the header layout's root must be a TextView.
     */
    private class SectionHeaderViewHolder(view: View) : MailListViewHolder(view) {
        override fun bind(mail: MailListItem, folderUpdate: MailListAdapterFolderUpdate, animationDetails: ContactBadgeAnimationDetails?) {
            (itemView as TextView).setText(
                when (mail) {
                    // Any header other than Today or Last7Days shows the older-mail text.
                    MailListSectionHeader.Today -> R.string.mail_list_section_today
                    MailListSectionHeader.Last7Days -> R.string.mail_list_section_last_7_days
                    else -> R.string.mail_list_section_older
                },
            )
        }
    }

    private inner class AdViewHolder(view: View) : MailListViewHolder(view) {
        private val sender: TextView = view.findViewById(R.id.mail_list_ad_sender)
        private val subject: TextView = view.findViewById(R.id.mail_list_ad_subject)

        override fun bind(mail: MailListItem, folderUpdate: MailListAdapterFolderUpdate, animationDetails: ContactBadgeAnimationDetails?) {
            // The safe casts leave sender and subject empty for a non-ad item that falls through
            // to this holder; the click is still forwarded.
            sender.text = (mail as? MailListInboxAdItem)?.sender ?: ""
            subject.text = (mail as? MailListInboxAdItem)?.subject ?: ""
            itemView.setOnClickListener { itemActions.itemClicked(mail, absoluteAdapterPosition) }
            if (mail is MailListInboxAdItem) rowActions.onAdShown(mail)
        }
    }
}
