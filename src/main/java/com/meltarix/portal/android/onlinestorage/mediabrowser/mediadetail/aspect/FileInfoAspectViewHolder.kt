/*
 * A detail card with the file name, its size and, when known, its pixel size. It is clickable from
 * creation with the given listener, and update rewrites its text.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.FileInfo
import com.meltarix.portal.android.onlinestorage.module.R

/** Name, size and pixel size of the file; a click renames it. */
class FileInfoAspectViewHolder(inflater: LayoutInflater, parent: ViewGroup, onClick: View.OnClickListener) :
    AspectViewHolder(inflater, parent, R.string.cloud_aspect_file) {

    init {
        setClickListener(onClick)
    }

    fun update(fileInfo: FileInfo) {
        val context = itemView.context
        val size = Formatter.formatShortFileSize(context, fileInfo.size)
        setText(
            if (fileInfo.width > 0 && fileInfo.height > 0) {
                context.getString(R.string.cloud_file_info_dimensions, fileInfo.name, size, fileInfo.width, fileInfo.height)
            } else {
                context.getString(R.string.cloud_file_info, fileInfo.name, size)
            }
        )
    }
}
