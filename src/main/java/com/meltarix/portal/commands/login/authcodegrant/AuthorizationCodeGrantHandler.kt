package com.meltarix.portal.commands.login.authcodegrant

/**
 * Handles the OAuth authorization code grant of a login.
 */
class AuthorizationCodeGrantHandler
