package com.meltarix.portal.trusteddialog

/**
 * The app's side of the trusted dialog module, handed to
 * [com.meltarix.portal.android.mail.trusteddialog.TrustedDialogModule.init].
 */
class TrustedDialogAdapter
