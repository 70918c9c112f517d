package com.meltarix.portal.ui.maillist.view

import android.content.Context
import com.meltarix.portal.model.Folder

/** Keeps which One Inbox categories show the "new" label in the navigation. */
class CategoryNavigationHelper(context: Context) {

    private val prefs = context.getSharedPreferences("category_navigation", Context.MODE_PRIVATE)

    fun setNewLabelVisibility(folder: Folder, visible: Boolean) {
        prefs.edit().putBoolean("new_label_${folder.folderId}_${folder.isVirtual}", visible).apply()
    }
}
