package com.meltarix.portal.ui.permissionPlayOut

import java.io.Serializable

/**
 * How the consent layer (PPP) is opened: its page, the portal and place it is shown for, the
 * app's header value, the access token, the consent parameters, and the layer the server forces
 * (empty for the campaign layer).
 */
data class PPPSettings(
    val url: String,
    val portal: String,
    val touchpoint: String,
    val section: String,
    val xuiApp: String,
    val accessToken: String,
    val consentParameters: ConsentParameters,
    val touchPointName: String,
    val provider: String,
    val forcePermissionLayer: String,
) : Serializable {

    /** "forced" when a layer is forced, else "campaign". */
    val pppMode: String
        get() = if (forcePermissionLayer.isNotEmpty()) "forced" else "campaign"
}
