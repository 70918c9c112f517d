package com.meltarix.portal.android.mail.netid.ui.theming

import com.meltarix.portal.android.looksui.LooksBrand
import com.meltarix.portal.android.mail.netid.ui.NetIdBrand

// The plain-function form of NetIdBrand.looksBrandFromNetIdBrand(); callers use both. In a file of
// its own, as both forms have the same JVM signature.
fun looksBrandFromNetIdBrand(brand: NetIdBrand): LooksBrand = brand.looksBrandFromNetIdBrand()
