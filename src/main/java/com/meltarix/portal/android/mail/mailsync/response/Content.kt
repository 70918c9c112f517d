/*
 * Immutable value holding an action's key, text and url, plus display, tracking, optional media
 * and icon data.
 */
package com.meltarix.portal.android.mail.mailsync.response

data class Content(
    val actionKey: String,
    val actionText: String,
    val url: String,
    val mediaCode: String?,
    val displayType: String,
    val trackingFeature: String,
    val icon: Icon?
)
