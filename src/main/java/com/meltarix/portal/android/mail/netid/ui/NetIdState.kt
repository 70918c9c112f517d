/*
 * Models two UI screen states as a sealed hierarchy. Each subclass passes its brand and login type
 * to the base, and both set shouldProceedToNext to true. The base derives the brand logos lazily,
 * and the loading state also builds its subtitle from a placeholder.
 */
package com.meltarix.portal.android.mail.netid.ui

import com.meltarix.portal.android.mail.netid.model.NetIdAccount

sealed class NetIdState(
    private val brand: NetIdBrand,
    open val loginType: LoginType,
    var shouldProceedToNext: Boolean = true,
) {
    val brandLogo: NetIdIcon.DrawableResourceIcon by lazy {
        when (brand) {
            NetIdBrand.GMX -> NetIdIcon.DrawableResourceIcon(NetIdIcons.gmxLogo)
            NetIdBrand.WEBDE -> NetIdIcon.DrawableResourceIcon(NetIdIcons.webdeLogo)
        }
    }

    /**
     * Differs from brandLogo only for WEBDE, which uses the outlined variant.
     */
    val poweredByLogo: NetIdIcon.DrawableResourceIcon by lazy {
        when (brand) {
            NetIdBrand.GMX -> NetIdIcon.DrawableResourceIcon(NetIdIcons.gmxLogo)
            NetIdBrand.WEBDE -> NetIdIcon.DrawableResourceIcon(NetIdIcons.webdeLogoOutlined)
        }
    }

    data class LoadingScreenState(
        val brand: NetIdBrand,
        override val loginType: LoginType,
        val accountName: String,
        val title: String,
        private val subTitlePlaceholder: String,
        val sharedLoginUrl: String?,
        val redirectUriBase: String,
    ) : NetIdState(brand, loginType, true) {
        /**
         * Every "<VAR>" is replaced; for example, "Hi <VAR>" with accountName "X" gives "Hi X".
         */
        val subTitle = subTitlePlaceholder.replace(
            "<VAR>",
            accountName,
        )
    }

    /**
     * The title falls back to an empty string when none is given.
     */
    data class AccountPickerScreen(
        val brand: NetIdBrand,
        override val loginType: LoginType,
        val title: String = "",
        val accounts: List<NetIdAccount>,
    ) : NetIdState(brand, loginType, true)
}
