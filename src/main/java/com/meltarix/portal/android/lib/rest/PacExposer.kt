package com.meltarix.portal.android.lib.rest

/**
 * The endpoints an account's REST calls go to.
 */
interface PacExposer {

    /** Base of the mail service: folder list, message headers and message ids. Ends in '/'. */
    val mailServiceBaseUri: String

    /** Base of the account-info service: the identities. */
    val accountInfoBaseUri: String

    /** The account-info service's checks: the recipient check. */
    val accountInfoServiceUri: String

    val pgpDirectoryBaseUri: String

    /** The PGP service: settings, key safe and changelog. */
    val pgpServiceUri: String

    /** Where the metadata of a security-verification (login confirmation) process is asked for. */
    val securityNotificationLoginMetadata: String

    /** Where the user's answer to a security verification is sent. */
    val securityNotificationAnswersUri: String
    /** Base of NetID's shared-login service. Ends in '/'. */
    val netIdSharedLoginUri: String
}
