package com.meltarix.portal.ui.permissionPlayOut

import java.io.Serializable

/**
 * Why a consent layer is checked: the app start, or a lead-gen ad that asks for its own layer.
 */
sealed class Usecase : Serializable {

    data object Appstart : Usecase()

    /**
     * The ad names the [layer] to show, the account it is for, its funnel, and how long the layer
     * stays before its close button appears.
     */
    data class LeadgenAd(
        val layer: String,
        val funnelId: String?,
        val accountUuid: String,
        val closeButtonDelay: Long,
    ) : Usecase()
}
