/*
 * Lists the outcomes a security verification action can reach, each also usable as a
 * SecurityVerificationState.
 */
package com.meltarix.portal.android.securityverification.ui

sealed interface SecurityVerificationActionsState : SecurityVerificationState {
    data class WarningInfo(
        val userName: String,
        val loginDescription: String,
    ) : SecurityVerificationActionsState

    /**
     * Holds no data, so one shared instance serves every confirmation.
     */
    object LoginConfirmed : SecurityVerificationActionsState
    data class LoginBlocked(
        val brand: String,
    ) : SecurityVerificationActionsState
}
