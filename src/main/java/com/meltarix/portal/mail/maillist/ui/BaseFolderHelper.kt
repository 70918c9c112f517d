package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import com.meltarix.portal.ads.AdPlacementLocation
import com.meltarix.portal.mail.maillist.R

/** Folder rules of the list that depend on the folder type only. */
object BaseFolderHelper {

    /** The PCL promo row shows above the inbox (0), the unified inbox (-1) and the smart inbox (12). */
    fun isPclAllowedInFolder(folderType: Int): Boolean = folderType == 0 || folderType == -1 || folderType == 12

    fun getAdPlacementForFolder(folderType: Int): AdPlacementLocation =
        if (folderType == 0 || folderType == 12) AdPlacementLocation.MAILLIST_INBOX_FOLDER else AdPlacementLocation.MAILLIST_OTHER_FOLDER

    /** The name the app gives a smart folder type; other folders keep [folderName]. */
    fun virtualFolderNameFor(context: Context, folderType: Int, folderName: String): String =
        when (folderType) {
            10 -> context.getString(R.string.smart_folder_newsletter)
            11 -> context.getString(R.string.smart_folder_orders)
            12 -> context.getString(R.string.special_mailbox_name_inbox)
            14 -> context.getString(R.string.smart_folder_social)
            17 -> context.getString(R.string.smart_folder_contracts)
            else -> folderName
        }
}
