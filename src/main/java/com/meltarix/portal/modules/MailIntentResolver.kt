package com.meltarix.portal.modules

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

/**
 * The mail tab's intents: those that name an account and a folder to open (as a new-mail
 * notification sends them).
 */
class MailIntentResolver : IntentResolver {

    fun canHandleIntent(intent: Intent): Boolean =
        intent.hasExtra(EXTRA_ACCOUNT_ID) && intent.hasExtra(EXTRA_FOLDER)

    companion object {
        const val EXTRA_ACCOUNT_ID = "MailListFragment.AccountId"
        const val EXTRA_FOLDER = "MailListFragment.Folder"
    }
}
