/*
 * A clickable detail card with the file's share status; the label comes from the labels provider,
 * given the first share and whether it has expired.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider

/** How the file is shared; a click opens the share settings. */
class ShareInfoAspectViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    onClick: View.OnClickListener,
    private val shareExpirityDecider: ShareExpirityDecider,
    private val shareLabelsProvider: ShareLabelsProvider,
) : AspectViewHolder(inflater, parent, R.string.cloud_aspect_share) {

    init {
        setClickListener(onClick)
    }

    fun update(resource: Resource) {
        // Only the first share counts; with none, null is passed with expired false, and isExpired
        // is never called on a missing share.
        val share = resource.shares.firstOrNull()
        setText(shareLabelsProvider.getShareStatusLabel(share, share != null && shareExpirityDecider.isExpired(share)))
    }
}
