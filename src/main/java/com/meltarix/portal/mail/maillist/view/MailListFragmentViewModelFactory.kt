/*
 * Creates the mail list screen's view model from fields that are set from outside before use, and
 * adds pieces made fresh on each call: a saved-state handle taken from the creation extras, the IO
 * dispatcher, a new TrustedDialogRepo, a resource flag for ads in trash or spam, and a weak
 * reference to the context. Every lateinit field must be set before create runs, or reading it
 * throws UninitializedPropertyAccessException.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner
import com.meltarix.portal.util.MailListTimeProvider
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers

/**
 * Builds the [MailListFragmentViewModel] from the fields the application component fills through
 * [MailListFragmentViewModelFactory_MembersInjector], with the screen's saved state.
 */
class MailListFragmentViewModelFactory : ViewModelProvider.Factory {
    /**
     * Each create reads this three ways: it builds a fresh TrustedDialogRepo from it, looks up the
     * ads_allowed_in_trash_or_spam boolean in its resources, and wraps it in the WeakReference
     * passed last to the view model.
     */
    lateinit var context: Context
    lateinit var mailListRepo: MailListRepository
    lateinit var inboxAdsRepository: InboxAdsRepository
    lateinit var contactBadgeHelper: ContactBadgeHelper
    lateinit var draftRepo: DraftRepo
    lateinit var outboxRepo: OutboxRepo
    lateinit var endlessScrollDecider: EndlessScrollDecider
    lateinit var draftItemConverter: DraftItemConverter
    lateinit var outboxItemConverter: OutboxItemConverter
    lateinit var mailListModuleAdapter: MailListModuleAdapter
    lateinit var timeProvider: MailListTimeProvider
    lateinit var trackerHelper: Tracker
    lateinit var programmaticInboxAdLoaderWrapper: ProgrammaticInboxAdLoaderWrapper
    lateinit var notificationCanceler: NotificationCanceler
    lateinit var trustedImageVisibilityDefiner: TrustedImageVisibilityDefiner

    /**
     * The requested modelClass is never checked, so every call returns a new
     * MailListFragmentViewModel. The cast to T is unchecked, which is why the warning is
     * suppressed. The arguments are positional, so their order must match the view model's
     * constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = MailListFragmentViewModel(
        extras.createSavedStateHandle(),
        Dispatchers.IO,
        contactBadgeHelper,
        mailListRepo,
        draftRepo,
        outboxRepo,
        draftItemConverter,
        outboxItemConverter,
        mailListModuleAdapter,
        endlessScrollDecider,
        trackerHelper,
        TrustedDialogRepo(context),
        inboxAdsRepository,
        timeProvider,
        programmaticInboxAdLoaderWrapper,
        context.resources.getBoolean(R.bool.ads_allowed_in_trash_or_spam),
        notificationCanceler,
        trustedImageVisibilityDefiner,
        WeakReference(context),
    ) as T
}
