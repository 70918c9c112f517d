/*
 * A clickable detail card with the name of the folder the file lies in; its text is set only by
 * update.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.ParentInfo
import com.meltarix.portal.android.onlinestorage.module.R

/** The folder the file lies in; a click moves it. */
class FolderAspectViewHolder(inflater: LayoutInflater, parent: ViewGroup, onClick: View.OnClickListener) :
    AspectViewHolder(inflater, parent, R.string.cloud_aspect_folder) {

    init {
        setClickListener(onClick)
    }

    fun update(parentInfo: ParentInfo) {
        // Only the name is shown; the parent id is not used here.
        setText(parentInfo.name)
    }
}
