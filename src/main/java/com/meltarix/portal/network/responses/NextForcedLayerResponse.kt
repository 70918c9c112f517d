package com.meltarix.portal.network.responses

/**
 * The consent service's answer to which layer it forces next; null when it forces none.
 */
data class NextForcedLayerResponse(val nextShowLayer: String? = null)
