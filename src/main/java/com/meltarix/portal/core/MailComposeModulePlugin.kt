package com.meltarix.portal.core

/**
 * The app's side of the compose module, handed to
 * [com.meltarix.portal.android.mail.compose.ComposeModule.init].
 */
class MailComposeModulePlugin
