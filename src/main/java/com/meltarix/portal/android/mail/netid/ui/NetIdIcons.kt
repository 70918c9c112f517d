/*
 * Holds the drawable resource ids of each brand's logo, plus an outlined variant of the webde
 * logo.
 */
package com.meltarix.portal.android.mail.netid.ui

import com.meltarix.portal.android.mail.netid.R

/**
 * The brand logos.
 */
object NetIdIcons {
    val gmxLogo = R.drawable.ic_logo_gmx
    val webdeLogo = R.drawable.ic_logo_webde
    val webdeLogoOutlined = R.drawable.ic_logo_webde_outlined
}
