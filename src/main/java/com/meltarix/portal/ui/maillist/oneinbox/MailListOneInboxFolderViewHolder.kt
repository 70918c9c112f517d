/*
 * Binds one row of the one-inbox folder list from a MailListFolderItem. Hidden items stay in the
 * adapter but shrink to zero size, so showing or hiding the folder group needs a rebind rather
 * than an insert or remove. Visible rows get a folder-type icon, a display name and a sender
 * preview. New-mail senders get unread styles and a new-count label; otherwise read-mail senders
 * get read styles and no label. Tapping a row reports it with its adapter position to
 * MailListItemActions, and the first row gets extra top padding.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.databinding.MailListOneInboxFolderItemBinding
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListViewHolder
import com.meltarix.portal.util.addHashtagIfSmartInboxType

internal class MailListOneInboxFolderViewHolder(
    val view: View,
    val mailListItemActions: MailListItemActions
) :
    MailListViewHolder(view) {
    private val binding = MailListOneInboxFolderItemBinding.bind(itemView)

    var oneInboxFolderCount = 0

    override fun bind(
        mail: MailListItem,
        folderUpdate: MailListAdapterFolderUpdate,
        animationDetails: ContactBadgeAnimationDetails?
    ) {
        // Unchecked cast: only MailListFolderItem rows may be routed to this holder, or a
        // ClassCastException is thrown.
        val folderItem = mail as MailListFolderItem
        if (folderItem.isVisible) {
            view.visibility = View.VISIBLE
            // New params on each bind, since a recycled holder may still carry the zero-size
            // params of a hidden item.
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            // to add or remove an item from a list, we toggle the visibility of the view.
            view.visibility = View.GONE
            // Zero width and height keep the row in the adapter while it takes no space.
            view.layoutParams = RecyclerView.LayoutParams(0, 0)
        }
        // Hidden rows skip all content binding, so their child views keep whatever an earlier bind
        // set.
        if (folderItem.isVisible) {
            binding.mailListFolderIcon.setImageResource(
                FolderTypeConverter.getIconResForFolderType(folderItem.folderType)
            )

            val newFolderNameLabel = BaseFolderHelper.virtualFolderNameFor(
                view.context,
                folderItem.folderType,
                folderItem.folderName
            )

            binding.mailListFolderName.text =
                newFolderNameLabel.addHashtagIfSmartInboxType(folderItem.folderType)

            if (folderItem.newMailsSenders.isNotEmpty()) {
                // Set folder label to unread style
                TextViewCompat.setTextAppearance(
                    binding.mailListFolderName,
                    R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Unread
                )

                // Show the unread preview with from labels
                binding.mailListFolderPreview.text = folderItem.newMailsSenders
                    .joinToString(", ")
                // The preview joins senders in list order, so ["a", "b"] reads "a, b".
                binding.mailListFolderPreview.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Unread)

                // Show new label
                val newLabel = folderItem.newMailsSenders.size.toNewMailsCountString()
                // Counts sender entries, and OneInboxMailListRepo adds one per new mail, so three
                // new mails from one sender give 3.
                binding.mailListFolderNewLabel.text = view.context.getString(R.string.one_inbox_new_label, newLabel)

                binding.mailListFolderNewLabel.visibility = View.VISIBLE
            } else {
                // Set folder label to read style
                TextViewCompat.setTextAppearance(
                    binding.mailListFolderName,
                    R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Read
                )

                // Show the read preview with from labels
                binding.mailListFolderPreview.text =
                    if (folderItem.readMailsSenders.isEmpty()) {
                        // Used only when the read sender list has no entries at all.
                        view.context.getString(R.string.one_categories_folder_empty_label)
                    } else {
                        // Empty sender names are dropped before joining, so ["a", "", "b"] reads
                        // "a, b".
                        folderItem.readMailsSenders.filter { it.isNotEmpty() }
                            .joinToString(", ")
                    }
                binding.mailListFolderPreview.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Read)

                // Hide new label
                binding.mailListFolderNewLabel.visibility = View.GONE
            }
            // The position is read when the click happens, so it follows later moves; RecyclerView
            // reports NO_POSITION (-1) for a holder being removed.
            itemView.setOnClickListener { mailListItemActions.itemClicked(mail, absoluteAdapterPosition) }
            setupFirstAndLastFolder(binding)
        }
    }

    /**
     * Recycled holders would keep the first row's larger top padding, so the top is reset before
     * position 0 gets 4 through getPx. Left, right and bottom padding stay as they are.
     */
    private fun setupFirstAndLastFolder(binding: MailListOneInboxFolderItemBinding) {
        binding.contentFolderItem.setPadding(binding.contentFolderItem.paddingLeft, 0.getPx(), binding.contentFolderItem.paddingRight, binding.contentFolderItem.paddingBottom)
        if (layoutPosition == 0) {
            binding.contentFolderItem.setPadding(binding.contentFolderItem.paddingLeft, 4.getPx(), binding.contentFolderItem.paddingRight, binding.contentFolderItem.paddingBottom)
        }
    }
}
