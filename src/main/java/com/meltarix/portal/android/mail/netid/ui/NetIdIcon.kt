/*
 * Models an icon as either a Compose vector image or a drawable resource ID.
 */
package com.meltarix.portal.android.mail.netid.ui

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.vector.ImageVector

sealed class NetIdIcon {
    data class ImageVectorIcon(val imageVector: ImageVector) : NetIdIcon()
    data class DrawableResourceIcon(@DrawableRes val id: Int) : NetIdIcon()
}
