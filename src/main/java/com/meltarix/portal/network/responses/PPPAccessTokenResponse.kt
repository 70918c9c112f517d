package com.meltarix.portal.network.responses

/**
 * An access token of the consent layer and how long it stays valid, in ms.
 */
data class PPPAccessTokenResponse(val accessToken: String, val expiresIn: Long)
