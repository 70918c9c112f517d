/*
 * Maps each NetID brand to its LooksBrand theme and gives a sample address per brand for previews.
 */
package com.meltarix.portal.android.mail.netid.ui.theming

import com.meltarix.portal.android.looksui.LooksBrand
import com.meltarix.portal.android.mail.netid.ui.NetIdBrand

/**
 * The when is exhaustive, so a new NetIdBrand value does not compile until it is mapped here.
 */
fun NetIdBrand.looksBrandFromNetIdBrand(): LooksBrand = when (this) {
    NetIdBrand.GMX -> LooksBrand.GMX
    NetIdBrand.WEBDE -> LooksBrand.WEBDE
}

/** A sample address of the brand, for previews. */
fun dummyEmailForBrand(brand: NetIdBrand): String = when (brand) {
    NetIdBrand.GMX -> "max.mustermann@gmx.example"
    NetIdBrand.WEBDE -> "max.mustermann@web.example"
}
