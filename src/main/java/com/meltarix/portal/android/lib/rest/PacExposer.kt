package com.meltarix.portal.android.lib.rest

/**
 * The endpoints an account's REST calls go to.
 */
interface PacExposer {

    /** Base of the mail service: folder list, message headers and message ids. Ends in '/'. */
    val mailServiceBaseUri: String

    /** Base of NetID's shared-login service. Ends in '/'. */
    val netIdSharedLoginUri: String
}
