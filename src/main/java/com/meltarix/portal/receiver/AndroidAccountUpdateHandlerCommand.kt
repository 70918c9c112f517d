/*
 * Removes each mail account whose linked Android system account no longer exists. It reads the
 * system accounts of the app's account type and the mail accounts held in Preferences. Each linked
 * mail account is then checked against the system set. The init block injects the fields before it
 * touches the application object. This ensures that doCommand sees ready dependencies and an
 * initialised application.
 */
package com.meltarix.portal.receiver

import android.accounts.AccountManager
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.cleaning.AccountRemover
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb
import com.meltarix.portal.trackingcrashes.Type
import de.web.mobile.android.mail.R
import javax.inject.Inject
import timber.log.Timber

class AndroidAccountUpdateHandlerCommand : CompletableCommand {

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var context: MailApplication

    @Inject
    lateinit var accountRemover: AccountRemover

    @Inject
    lateinit var crashManager: CrashManager

    /**
     * Injection has to come first, because context is a lateinit field and reading it before
     * inject would throw.
     */
    init {
        ComponentProvider.getApplicationComponent().inject(this)
        context.initAfterOnCreate()
    }

    @Throws(CommandException::class)
    override fun doCommand() {
        val accountManager = AccountManager.get(context)
        val accounts = accountManager.getAccountsByType(context.getString(R.string.account_type))
        // A hash set makes each membership check in the loop cheap, and it matches on Account
        // equality, which compares name and type.
        val androidAccounts = accounts.toHashSet()
        val mailAccounts = preferences.availableAccounts

        for (account in mailAccounts) {
            // Mail accounts with no Android account link are never removed here. A linked account
            // is removed only when its shallow Android account is absent from the system set, for
            // example after the user deleted it in system settings.
            if (account.hasAndroidAccount() && !androidAccounts.contains(account.getShallowAndroidAccount(context))) {
                Timber.d("Account for %s is missing - removing mail account.", account.loginName)
                // The breadcrumb is recorded before removal starts, so a crash raised inside
                // removeAccount already has it attached.
                crashManager.addBreadcrumb(
                    GenericBreadcrumb(
                        message = "System broadcast receiver: Initiate remove account",
                        type = Type.USER,
                        reason = "AMAIL-32406",
                    ),
                )
                accountRemover.removeAccount(account.uuid)
            } else {
                Timber.d("Account for %s never existed or still exists", account.loginName)
            }
        }
    }
}
