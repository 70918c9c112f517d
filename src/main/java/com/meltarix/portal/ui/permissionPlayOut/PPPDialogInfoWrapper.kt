package com.meltarix.portal.ui.permissionPlayOut

import java.io.Serializable

/**
 * What the consent dialog is opened with: the layer's settings, the account and the use case.
 */
data class PPPDialogInfoWrapper(
    val pppSettings: PPPSettings,
    val accountUuid: String,
    val accountId: Long,
    val usecase: Usecase,
) : Serializable
