package com.meltarix.portal.smartinbox.ui

import android.view.View
import androidx.annotation.StringRes

/** What the smart inbox header shows beside its label. */
sealed class HeaderState {
    object Empty : HeaderState()
    object Loading : HeaderState()
    class Link(@StringRes val linkTextRes: Int, val onViewClickListener: View.OnClickListener) : HeaderState()
    class LinkText(
        val linkText: CharSequence,
        val iconUrl: String,
        val suppressTinting: Boolean,
        val onViewClickListener: View.OnClickListener,
    ) : HeaderState()

    /** [linkTextRes] is a format with the number of shipments. */
    class MultiShipment(@StringRes val linkTextRes: Int, val numberOfShipments: Int) : HeaderState()
}
