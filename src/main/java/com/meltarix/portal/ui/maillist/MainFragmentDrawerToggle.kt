/*
 * Wraps the module's action-bar drawer toggle so that each opening of the navigation drawer sends
 * a tracking event for the mail tab's account. The host sets accountId, and until it does,
 * openings are not tracked. The constructor fails at once through requireNotNull on a null
 * activity or drawer layout, while the toolbar may stay null.
 */
package com.meltarix.portal.ui.maillist

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.tracking.MailTrackerSections

/**
 * The mail tab's drawer toggle: opening the drawer is tracked for the account shown.
 */
class MainFragmentDrawerToggle(
    activity: AppCompatActivity?,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar?,
    @StringRes openDrawerContentDescRes: Int,
    @StringRes closeDrawerContentDescRes: Int,
    private val tracker: MailModuleTracker,
    private val featureManager: FeatureManager,
) : ModuleActionBarDrawerToggle(
    requireNotNull(activity),
    requireNotNull(drawerLayout),
    toolbar,
    openDrawerContentDescRes,
    closeDrawerContentDescRes,
) {

    /** The account the mail tab shows; -333 while none. */
    var accountId: Long = -333L

    override fun onDrawerOpened(drawerView: View) {
        // The base handling runs first, so tracking never replaces the toggle's own open
        // behaviour.
        super.onDrawerOpened(drawerView)
        // Skips tracking while accountId still holds its initial -333, so no event is sent with
        // that value as an account.
        if (accountId != -333L) {
            // The feature flag is read anew on each opening, giving a label such as
            // "oneinbox=true".
            tracker.callTracker(
                accountId,
                MailTrackerSections.NAVIGATION_DRAWER_OPENED,
                "oneinbox=${featureManager.isFeatureEnabled(FeatureEnum.ONE_INBOX)}",
            )
        }
    }
}
