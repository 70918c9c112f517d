package com.meltarix.portal.ui.permissionPlayOut

import com.meltarix.portal.account.Account

/**
 * The account's brand as the consent layer names it; "" for a brand it does not know.
 */
fun getAccountBrand(account: Account): String =
    when (account.brand) {
        0, 5 -> "gmx"
        1 -> "webde"
        2 -> "mailcom"
        3 -> "1und1"
        6 -> "gmxcom"
        else -> ""
    }

/**
 * The part of a tracking label that names the layer shown, "&activity=<layer>"; "" without one.
 */
fun getActivityLabelToAdd(layerName: String?): String = layerName?.let { "&activity=$it" } ?: ""
