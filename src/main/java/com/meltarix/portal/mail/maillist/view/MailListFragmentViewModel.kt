/*
 * Drives a mail list screen. It holds the selected account in LiveData and the selected folder in
 * an observed property, and most getters such as accountId, folderType and folder derive from
 * these two, so an account must be set before anything reads accountId. Each setupFlows call
 * replaces mailListScope with a fresh scope. In that scope one coroutine watches folder metadata
 * and a second waits for it, then collects the folder's mails, drafts or outbox items. It maps
 * them to list items, styles them and posts a MailListAdapterUpdate through a single-threaded
 * dispatcher. Around this sit swipe deletion with undo, load-more paging under a mutex, the PCL
 * message with its display counter, spotlight hints, per-folder filters kept in SavedStateHandle,
 * and tracking calls passed on to the module adapter.
 */
package com.meltarix.portal.mail.maillist.view

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.ads.AdPlacementLocation
import com.meltarix.portal.ads.MailListAdConfiguration
import com.meltarix.portal.ads.interstitial.DoubleClickInterstitialCallback
import com.meltarix.portal.ads.interstitial.InterstitialEvent
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.inapppurchase.ui.SingleLiveData
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.flow.filterIterable
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ads.AdType
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.InboxAdWithImages
import com.meltarix.portal.mail.maillist.data.MailListAction
import com.meltarix.portal.mail.maillist.data.MailListContentItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.helper.MailListFilterState
import com.meltarix.portal.mail.maillist.helper.MailListFilters
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.BaseFolderHelper
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterUpdate
import com.meltarix.portal.mail.maillist.view.spotlight.SpotLightMode
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.oneinbox.OneInboxTrackerSections
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.tracking.MailListTrackerHelper
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.tracking.MailModuleTrackerInterface
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.view.TrustedImageVisibilityDefiner
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.MailUndoable
import com.meltarix.portal.util.MailListTimeProvider
import com.meltarix.portal.util.SwipeUndoHandler
import com.meltarix.portal.util.addHashtagIfSmartInboxType
import com.meltarix.portal.util.viewmodel.Event
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Heavy work such as repository queries, adapter calls and list building runs on
 * backgroundDispatcher. LiveData fields written with setValue must be touched on the main thread.
 * appContext is read with get()!!, so folderDisplayName needs the context to still be reachable
 * when it is read.
 */
@Suppress("TooManyFunctions")
class MailListFragmentViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailListRepo: MailListRepository,
    private val draftRepo: DraftRepo,
    private val outboxRepo: OutboxRepo,
    private val draftItemConverter: DraftItemConverter,
    private val outboxItemConverter: OutboxItemConverter,
    internal val mailListModuleAdapter: MailListModuleAdapter,
    private val endlessScrollDecider: EndlessScrollDecider,
    internal val trackerHelper: Tracker,
    private val trustedDialogRepo: TrustedDialogRepo,
    private val inboxAdRepository: InboxAdsRepository,
    private val timeProvider: MailListTimeProvider,
    private val programmaticInboxAdLoaderWrapper: ProgrammaticInboxAdLoaderWrapper,
    private val areAdsAllowedInTrashOrSpam: Boolean,
    private val notificationCanceler: NotificationCanceler,
    internal val trustedImageVisibilityDefiner: TrustedImageVisibilityDefiner,
    private val appContext: WeakReference<Context>,
) : ViewModel() {
    /**
     * Set when loadMoreMails is called while another load holds the mutex. Any number of such
     * calls collapse into this single flag, so only one extra pass follows.
     */
    private var loadOneMorePage = false
    /**
     * Ids of mails the user has selected. Because it is a HashSet, adding an id twice keeps one
     * entry, and the add and remove helpers return whether the set changed.
     */
    private val selectedMailItems = HashSet<Long>()
    /**
     * The handler asks this callback whether undo UI is visible, which is true while
     * undoablesLiveData holds a non-empty list. showUndoUi uses setValue, so the handler must call
     * it on the main thread.
     */
    private val swipeUndoHandler: SwipeUndoHandler<MailUndoable> =
        SwipeUndoHandler(object : SwipeUndoHandler.SwipeUndoHandlerCallback<MailUndoable> {
            override fun isUndoUiCurrentlyShown(): Boolean =
                !undoablesLiveData.value.isNullOrEmpty()

            override fun showUndoUi(undoables: List<MailUndoable>) {
                _undoablesLiveData.value = undoables
            }
        })

    /**
     * Forces a display-counter increment in updatePclState for the next update after a folder or
     * account switch. It is set in setFolder and cleared at the end of every updatePclState.
     */
    private var isPclFolderChanged = false
    /**
     * On every change, a non-null new folder is posted to selectedFolderChangedLiveData and the
     * spotlight check runs. A change to null is not posted but still reaches the spotlight check.
     * Assigning a value equal to the current one does nothing.
     */
    var selectedFolder: FolderRepresentation? by Delegates.observable<FolderRepresentation?>(null) { _, oldFolder, newFolder ->
        if (oldFolder != newFolder) {
            newFolder?.let { _selectedFolderChangedLiveData.postValue(it) }
            maybeShowSpotlightOnFolderChange(newFolder, oldFolder)
        }
    }

    /**
     * Held for the whole of loadMoreMailsOperation, so two load-more passes never overlap.
     */
    private val mutex = Mutex()
    /**
     * A view of backgroundDispatcher that runs at most one coroutine at a time, so the post blocks
     * launched by postAdapterUpdate never run concurrently.
     */
    private val postDispatcher = backgroundDispatcher.limitedParallelism(1)

    /**
     * Replaced on each setupFlows call and cancelled in onCleared. Every folder collector and
     * every pending adapter post lives in it.
     */
    private var mailListScope: CoroutineScope? = null

    /**
     * Created in setupFlows and completed by the first folder-metadata emission. Later complete
     * calls are no-ops. It is volatile because it is written on the caller's thread and read from
     * background coroutines.
     */
    @Volatile
    internal var deferredUntilFolderLoaded: CompletableDeferred<Unit>? = null

    internal val _selectedFolderChangedLiveData = MutableLiveData<FolderRepresentation>()
    /**
     * Starts at -1, so accountId never hits a null value. Only setAccountIdWithPreselectedFolderId
     * changes it, synchronously with setValue.
     */
    private val _selectedAccountIdLiveData = MutableLiveData<Long>(-1L)
    private var listOfSupportedActions: List<MailListAction> = listOf()
    private val _mailsUpdateLiveData = MutableLiveData<MailListAdapterUpdate>()
    private val _isFolderRefreshingLiveData = MutableLiveData<Boolean>()
    /**
     * Last sync time of the selected folder, starting at 0 until a folder has been observed.
     */
    private val _lastSyncLiveData = MutableLiveData<Long>(0L)
    val lastSyncLiveData: LiveData<Long> = _lastSyncLiveData
    private val _showToastLiveData = MutableLiveData<Event<Int>>()
    private val _undoablesLiveData = MutableLiveData<List<MailUndoable>>()
    private val _undoableSwipeConfirmDialogLiveData = SingleLiveData<Long>()
    private val _swipeToUpsellEntryPointReadyLiveData = MutableLiveData<Boolean>()
    private val _categoriesHeaderLayoutIsExpanded = MutableLiveData<Boolean>()
    private val _pclActionDelegateLiveData = SingleLiveData<PCLMessage>()

    /**
     * Active filters for the current folder, re-posted on every setupFlows call.
     */
    private val _folderFilterLiveData = MutableLiveData<Set<MailFilter>>(emptySet())
    val folderFilterLiveData: LiveData<Set<MailFilter>> = _folderFilterLiveData
    private val _popupState = MutableLiveData<Boolean>()
    val popupState: LiveData<Boolean> = _popupState

    /**
     * PCL message currently shown. Null means none, and updatePclState only accepts a new database
     * message when this is null or has the same id.
     */
    @VisibleForTesting
    val _pclMessage = MutableLiveData<PCLMessage?>()
    val pclMessage: LiveData<PCLMessage?> = _pclMessage

    private val _adConfigurationPairLiveData = SingleLiveData<MailListAdConfiguration>()

    /**
     * Restored from the saved state under FILTERS_KEY, which holds nothing on first creation.
     * saveFilters writes it back after each changeFilter.
     */
    val filters = MailListFilters(savedStateHandle.get<MailListFilterState>(FILTERS_KEY))

    /**
     * Uptime in milliseconds of the last swipe, compared in isMailSelectionTimeOutPassed.
     */
    private var lastSwipeTime: Long = 0L

    val undoablesLiveData: LiveData<List<MailUndoable>> get() = _undoablesLiveData
    val selectedFolderChangedLiveData: LiveData<FolderRepresentation> get() = _selectedFolderChangedLiveData
    val selectedAccountIdLiveData: LiveData<Long> get() = _selectedAccountIdLiveData
    val mailsUpdateLiveData: LiveData<MailListAdapterUpdate> get() = _mailsUpdateLiveData
    fun isFolderRefreshingLiveData(): LiveData<Boolean> = _isFolderRefreshingLiveData
    val showToastLiveData: LiveData<Event<Int>> get() = _showToastLiveData
    val undoableSwipeConfirmDialogLiveData: LiveData<Long> get() = _undoableSwipeConfirmDialogLiveData
    val swipeToUpsellEntryPointReadyLiveData: LiveData<Boolean> get() = _swipeToUpsellEntryPointReadyLiveData
    val categoriesHeaderLayoutIsExpanded: LiveData<Boolean> get() = _categoriesHeaderLayoutIsExpanded
    val pclActionDelegateLiveData: LiveData<PCLMessage> get() = _pclActionDelegateLiveData
    val adConfigurationPairLiveData: LiveData<MailListAdConfiguration> get() = _adConfigurationPairLiveData

    private val _undoableSwipeConfirmDialogLiveDataOverlayItem = MutableLiveData<Long?>(null)
    val undoableSwipeConfirmDialogLiveDataOverlayItem: LiveData<Long?> get() = _undoableSwipeConfirmDialogLiveDataOverlayItem

    private val _interstitialEventLiveData = SingleLiveData<InterstitialEvent>()
    val interstitialEventLiveData: LiveData<InterstitialEvent> = _interstitialEventLiveData

    private val _showSpotLightLiveData = MutableLiveData<Event<SpotLightMode>>()
    val showSpotLightLiveData: LiveData<Event<SpotLightMode>> get() = _showSpotLightLiveData

    /**
     * The tracker seen through MailModuleTrackerInterface when it implements it, else null, so
     * calls made with ?. on it do nothing for other tracker types.
     */
    internal val mailModuleTracker: MailModuleTrackerInterface? by lazy {
        if (trackerHelper is MailModuleTrackerInterface) {
            trackerHelper
        } else {
            null
        }
    }

    /**
     * Maps interstitial callbacks to one-shot events. postValue lets the ad SDK invoke them from
     * any thread.
     */
    val doubleClickInterstitialCallback = object : DoubleClickInterstitialCallback {
        override fun onInterstitialDisplay() {
            _interstitialEventLiveData.postValue(InterstitialEvent.Display)
        }

        override fun onInterstitialDismiss() {
            _interstitialEventLiveData.postValue(InterstitialEvent.Dismiss)
        }

        override fun onInterstitialFailedToLoad() {
            _interstitialEventLiveData.postValue(InterstitialEvent.LoadFailed)
        }
    }

    /**
     * Last rotation value given to handleStartAfterRotation, starting at 0.
     */
    private var deviceRotation = 0
    /**
     * Starts true, so the first updatePclState that finds a message counts a display. Every
     * updatePclState clears it, and handleStartAfterRotation sets it again when the rotation has
     * not changed.
     */
    private var shouldIncreaseCountIfPclPresent = true

    /**
     * Every emission of the ad-loaded flow re-posts the current adapter update so new ads can be
     * drawn. collectLatest drops an unfinished refresh when the next emission arrives. Because it
     * runs in mailListScope, it stops on the next setupFlows, and errors are only logged.
     */
    private fun initAdLoadedFlow() {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        mailListScope?.launch(coroutineExceptionHandler + backgroundDispatcher) {
            programmaticInboxAdLoaderWrapper.initAdFlow().collectLatest {
                refreshMailList()
            }
        }
    }

    /**
     * Fire-and-forget tracking on the background dispatcher. Exceptions are logged, not rethrown.
     */
    fun trackInboxAd(mailListItem: MailListItem, trackerType: TrackerType) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        viewModelScope.launch(backgroundDispatcher + coroutineExceptionHandler) {
            mailListModuleAdapter.track(mailListItem, trackerType)
        }
    }

    /**
     * Example: with lastTracked at 1_000 and currentTime at 86_401_001, 86_401_000 < 86_401_001,
     * so every display URL is hit and lastTracked is stored as 86_401_001. At exactly one day
     * later the check fails and nothing is tracked. The debug log is written in both cases.
     */
    @Suppress("MagicNumber")
    fun trackInboxAdDisplayed(mailItemUuid: String, currentTime: Long = timeProvider.getCurrentTimeMillis()) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        viewModelScope.launch(backgroundDispatcher + coroutineExceptionHandler) {
            val inboxAdData = inboxAdRepository.getInboxAdByUuid(mailItemUuid)
            // display pixels are tracked at most once per day
            if (inboxAdData != null && inboxAdData.lastTracked + 86_400_000 < currentTime) {
                inboxAdData.displayResponseUrls.forEach {
                    mailListModuleAdapter.trackCustomUrl(it)
                }
                inboxAdData.lastTracked = currentTime
                inboxAdRepository.updateSuspend(inboxAdData)
            }
            Timber.d("tracked DisplayPixel of IBAs")
        }
    }

    /**
     * Does nothing unless the in-app-purchase upsell feature is on for the account. accountId is
     * read when the coroutine runs, not when the method is called.
     */
    fun trackPixelsForUpsellBottomSheet(trackerSection: TrackerSection, mediaCode: String) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        viewModelScope.launch(backgroundDispatcher + coroutineExceptionHandler) {
            if (mailListModuleAdapter.isIAPUpsellFeatureActivatedForAccount(accountId)) {
                val isGmxCom = mailListModuleAdapter.isGMXCom(accountId)
                val labels = mailListModuleAdapter.getTrackingLabelsForSwipeToDeleteEntryPoint(isGmxCom)
                mailListModuleAdapter.track(accountId, trackerSection, labels, mediaCode)
            }
        }
    }

    /**
     * Used for folders shown without ads. It suspends until the mail flow ends or mailListScope is
     * cancelled, and passes trashSubFoldersCount through to every adapter update.
     */
    private suspend fun collect(
        accountId: Long,
        folder: Folder,
        mailsFlow: Flow<List<MailListEntity>>,
        trashSubFoldersCount: Int = 0,
    ) {
        mailsFlow
            .cancellable()
            .filterIterable { MessageType.isEmail(it.mailType) }
            .let { MailListFragmentViewModelMappedFlow(it, this) }
            .flowOn(backgroundDispatcher)
            .collect {
                // Non-email entries are removed, trusted images defined and items built on
                // backgroundDispatcher through flowOn; postAdapterUpdate runs in the collector's context.
                postAdapterUpdate(accountId, folder, it.style(), trashSubFoldersCount)
            }
    }

    /**
     * True while at least one mail id is in the selection set.
     */
    fun isThereAnySelectedItem(): Boolean {
        return selectedMailItems.isNotEmpty()
    }

    /**
     * Synchronized so two concurrent calls cannot each create a scope and leave one uncancelled.
     */
    @Synchronized
    internal fun setupFlows(accountId: Long, folder: Folder) {
        // Cancelling the old scope stops the previous folder's collectors, so their emissions no
        // longer reach the adapter.
        mailListScope?.cancel()
        // SupervisorJob keeps one failing child from cancelling its siblings. The launches below
        // run on backgroundDispatcher instead of Main.
        mailListScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        // Created before either launch so the waiting coroutine below always finds this folder's
        // deferred.
        deferredUntilFolderLoaded = CompletableDeferred()
        _folderFilterLiveData.postValue(filters.getFor(folder))

        mailListScope?.launch(backgroundDispatcher) {
            // The unified account watches every folder that feeds the unified inbox and merges
            // them into one representation. Other accounts watch only the given folder.
            if (isSelectedAccountUnified()) {
                mailListRepo.getUnifiedFolderFlow()
                    .cancellable()
                    .collect { folders ->
                        onUnifiedInboxFoldersChanged(folders)
                        // Completing on every emission is harmless: only the first one releases
                        // the waiting coroutine.
                        deferredUntilFolderLoaded?.complete(Unit)
                    }
            } else {
                mailListRepo.getFolderFlow(folder)
                    .cancellable()
                    .collect { folderRepresentation ->
                        onFolderChanged(folderRepresentation)
                        deferredUntilFolderLoaded?.complete(Unit)
                    }
            }
        }
        initAdLoadedFlow()
        mailListScope?.launch(backgroundDispatcher) {
            // Waits for selectedFolder to be set, because collectFolder branches on the folderType
            // property, which is derived from selectedFolder and not from the folder argument.
            deferredUntilFolderLoaded?.await()
            _categoriesHeaderLayoutIsExpanded.postValue(
                mailListModuleAdapter.isCategoryNavigationExpanded(accountId),
            )
            val currentFilter = filters.getFor(folder)
            collectFolder(accountId, folder, currentFilter)
        }
    }

    /**
     * Virtual folders resolve their type through the repository. If no virtual folder entity
     * exists, the method returns without collecting anything. Every branch that collects suspends
     * until mailListScope is cancelled.
     */
    @Suppress("ComplexMethod")
    internal suspend fun collectFolder(accountId: Long, folder: Folder, filterFlags: Set<MailFilter>) {
        if (folder.isVirtual) {
            val virtualFolder = mailListRepo.getVirtualFolder(folder.folderId)
            val virtualFolderType = virtualFolder?.type
            if (virtualFolderType != null) {
                val flow = mailListRepo.getVisibleMailsFlowForSmartFolder(
                    accountId = accountId,
                    folderId = folder.folderId,
                    filterFlags = filterFlags
                )
                // The virtual folder's type string is passed as the ad folder type, replacing the
                // "inbox" default.
                collectCombinedWithAds(accountId, folder, flow, virtualFolderType)
            }
            return
        }
        val folderId: Long = folder.folderId
        // Example: a selected folder of type 1 takes the drafts branch. An unselected folder gives
        // folderType -100, which falls into the else branch.
        when (folderType) {
            // drafts
            1 -> {
                // Drafts come from their own repository and are converted with their revisions.
                // The trash sub-folder count is always 0 here.
                draftRepo
                    .getDraftsFlow(accountId)
                    .cancellable()
                    .collect {
                        val mailListItems = draftItemConverter.convertDraftWithRevisionsToMailItem(it, folderId).style()
                        postAdapterUpdate(accountId, folder, mailListItems, 0)
                    }
            }
            // Types 0 and 6 are the non-virtual folders whose mails are combined with inbox ads.
            0, 6 -> {
                val flow = mailListRepo.getVisibleMailsFlowByFolder(folderId, filterFlags)
                collectCombinedWithAds(accountId, folder, flow)
            }
            // trash, passes the number of its sub folders along
            3 -> {
                val flow = mailListRepo.getVisibleMailsFlowByFolder(folderId, filterFlags)
                // Read once when collection starts, so a change in the sub-folder count is picked
                // up only by the next setupFlows.
                val trashSubFoldersCount = mailListModuleAdapter.getSubFoldersCountForFolder(folderId)
                collect(accountId, folder, flow, trashSubFoldersCount)
            }
            // outbox
            4 -> {
                // Outbox items come from the outbox repository rather than the mail list
                // repository.
                outboxRepo.getMailsFlow(accountId)
                    .cancellable()
                    .collect {
                        val mailListItems =
                            outboxItemConverter.convertOutboxMailRepresentationToMailItem(it, folderId).style()
                        postAdapterUpdate(accountId, folder, mailListItems, 0)
                    }
            }
            // favourites
            9 -> {
                val flow = mailListRepo.getVisibleMailsFlowForFavoritesFolder(accountId, filterFlags)
                collect(accountId, folder, flow, 0)
            }

            // unified inbox
            -1 -> {
                val flow = mailListRepo.getVisibleUnifiedInboxMailsFlow(filterFlags)
                collect(accountId, folder, flow, 0)
            }
            else -> {
                val flow = mailListRepo.getVisibleMailsFlowByFolder(folderId, filterFlags)
                collect(accountId, folder, flow, 0)
            }
        }
    }

    /**
     * An empty list or a non-unified account clears selectedFolder, which turns folderType into
     * -100 and folder into Folder.InvalidFolder. The !! is safe because selectedFolder was
     * assigned a non-null value just before.
     */
    internal fun onUnifiedInboxFoldersChanged(folders: List<FolderRepresentation>) {
        if (isSelectedAccountUnified() && folders.isNotEmpty()) {
            selectedFolder = folders.unifiedFolderToFolder()
            updateListOfSupportedActions()
            _isFolderRefreshingLiveData.postValue(selectedFolder!!.isRefreshing)
        } else {
            selectedFolder = null
        }
    }

    /**
     * Each action name from the adapter must match a MailListAction constant, because valueOf
     * throws IllegalArgumentException for unknown names. It must run after selectedFolder changes,
     * since it reads folderType.
     */
    private fun updateListOfSupportedActions() {
        this.listOfSupportedActions = mailListModuleAdapter.getListOfSupportedActions(folderType, accountId)
            .map { MailListAction.valueOf(it) }
    }

    /**
     * Example: folders with lastSynced 100 and 250, one of them refreshing, give a representation
     * with lastSynced 250 and isRefreshing true. maxOf throws on an empty list, which is why the
     * caller checks for isNotEmpty first.
     */
    private fun List<FolderRepresentation>.unifiedFolderToFolder(): FolderRepresentation {
        val isRefreshing = this.any { folder ->
            folder.isRefreshing
        }
        val lastSynced = this.maxOf { folder -> folder.lastSynced }
        // -200 is the folder id of the unified inbox
        return FolderRepresentation(-200L, false, -1, "", isRefreshing, lastSynced, 0)
    }

    /**
     * A null folder only clears the refreshing state and leaves selectedFolder untouched.
     * Otherwise the supported actions are rebuilt after the assignment, because they depend on the
     * new folderType.
     */
    internal fun onFolderChanged(folder: FolderRepresentation?) {
        when {
            folder == null -> {
                _isFolderRefreshingLiveData.postValue(false)
            }

            else -> {
                updateFolderMetaIfExpiryDaysChanged(folder)
                selectedFolder = folder
                updateListOfSupportedActions()
                _isFolderRefreshingLiveData.postValue(folder.isRefreshing)
                _lastSyncLiveData.postValue(folder.lastSynced)
            }
        }
    }

    /**
     * Posts the placement and ad presence for the given folder, using the current accountId.
     */
    internal suspend fun setAdPlacement(currentFolder: FolderRepresentation?) {
        _adConfigurationPairLiveData.postValue(createAdConfiguration(currentFolder, accountId))
    }

    /**
     * Example: the current update is for folder 5 with expiry 0, and folder 5 now has expiryDays
     * 30, so a copy with 30 is posted. If folder 5 has expiryDays null, 0 equals 0 and nothing is
     * posted.
     */
    private fun updateFolderMetaIfExpiryDaysChanged(folder: FolderRepresentation) {
        mailsUpdateLiveData.value?.let { value ->
            val currentFolderExpiryDays = value.folderUpdate.folderExpiryDays
            // Only rewrites the current update when it belongs to the same folder and the expiry
            // days differ; the list items stay as they are. No expiry days count as 0, as in
            // folderExpiryDays.
            if (value.folderUpdate.folderId == folder.id && (currentFolderExpiryDays != (folder.expiryDays ?: 0))) {
                val newUpdate = value.copy(
                    folderUpdate = value.folderUpdate.copy(
                        folderExpiryDays = folder.expiryDays ?: 0,
                    ),
                )

                _mailsUpdateLiveData.postValue(newUpdate)
            }
        }
    }

    // -100 is the account id of the unified account
    fun isSelectedAccountUnified() = _selectedAccountIdLiveData.value == -100L

    /**
     * combine emits only after both the mails and the ads flows have produced a value, then again
     * on every later emission of either. The ads flow is keyed by the account UUID of the current
     * accountId property. Unlike collect, it has no flowOn, so the mapping runs in the collector's
     * context, which is the background dispatcher of setupFlows.
     */
    @Suppress("LongMethod")
    private suspend fun collectCombinedWithAds(
        accountId: Long,
        folder: Folder,
        mailsFlow: Flow<List<MailListEntity>>,
        folderType: String = "inbox",
    ) {
        mailsFlow.combine(
            inboxAdRepository.getAllInboxAdFlow(mailListModuleAdapter.getAccountUuid(this.accountId), folderType),
        ) { mails, inboxAds ->
            trustedImageVisibilityDefiner.onMailListCollect(
                mails,
                // -300 when no folder is selected
                selectedFolder?.id ?: -300L,
                mapToCocosFolderName(),
            )
            // Inbox, news, Google and Criteo ad entries are matched to ad data by UUID equal to
            // remoteMailUid. A missing match yields null, and style() later drops it. Any other
            // mail type throws and ends the collection.
            mails.map {
                when {
                    MessageType.isEmail(it.mailType) -> createMailItem(it)
                    MessageType.isInboxAd(it.mailType) || MessageType.isNews(it.mailType) -> {
                        createAdItem(it, inboxAds.find { ia -> ia.inboxAdData.uuid == it.remoteMailUid })
                    }
                    MessageType.isGoogleAd(it.mailType) || MessageType.isCriteoAd(it.mailType) -> {
                        inboxAds.find { ia ->
                            ia.inboxAdData.uuid == it.remoteMailUid
                        }?.let { inboxAdWithImages ->
                            programmaticInboxAdLoaderWrapper.createAdItem(
                                AdType(it.mailType),
                                it,
                                inboxAdWithImages.inboxAdData,
                            )
                        }
                    }
                    else -> throw IllegalArgumentException("Unsupported mail type")
                }
            }
        }.cancellable()
            .collect {
                postAdapterUpdate(accountId, folder, it.style())
            }
    }

    /**
     * Runs for each email entity on every emission. trustedConfiguration is built last because it
     * reads the item after attachments and trusted images have been filled in.
     */
    internal fun createMailItem(mailDBEntity: MailListEntity): MailListMailItem =
        MailListMailItem.from(mailDBEntity).apply {
            attachments = mailListRepo.getAttachmentsForMail(id)
            trustedImages = if (trustedImageVisibilityDefiner.getVisible(id)) {
                mailListRepo.getTrustedImages(id)
            } else {
                emptyList()
            }
            showTrustedImage = trustedImages.isNotEmpty()
            trustedConfiguration = trustedDialogRepo.createTrustedConfiguration(this)
        }

    /**
     * Null when no folder is selected. Otherwise it asks the adapter for the English folder name
     * of the selected folder's type.
     */
    internal fun mapToCocosFolderName(): String? =
        selectedFolder?.let {
            mailListModuleAdapter.getFolderEnglishName(it.type, accountId)
        }

    /**
     * Returns null when no ad data matched the entity, so the entry disappears from the styled
     * list.
     */
    @Suppress("ComplexCondition")
    private fun createAdItem(mailDBEntity: MailListEntity, inboxAdData: InboxAdWithImages?): MailListInboxAdItem? =
        inboxAdData?.let {
            MailListInboxAdItem.from(it, mailDBEntity)
        }

    /**
     * Synchronized so the account check, the folder check and the smart inbox lookup see one
     * consistent selection per call. If mailListScope is still null, the update is built but never
     * posted.
     */
    @Synchronized
    private fun postAdapterUpdate(
        accountId: Long,
        folder: Folder,
        list: List<MailListItem>,
        trashSubFoldersCount: Int = 0,
    ) {
        if (accountId != this.accountId || folder != this.folder) {
            // skip updates for an account or folder that is no longer selected
            return
        }
        // Built from the current selection. After the guard this matches the folder argument.
        val newFolder = MailListAdapterFolderUpdate(
            this.folder.folderId,
            folderType,
            folderExpiryDays,
        )
        var smartInboxFolderList = emptyList<MailListFolderItem>()
        // 12 is the smart inbox folder type
        if (newFolder.folderType == 12 &&
            mailListModuleAdapter.isOneInboxFeatureActivatedForAccount(accountId)
        ) {
            // Fetches the smart inbox folder list synchronously on the background dispatcher,
            // blocking the calling thread, and marks every entry visible before it goes into the
            // update.
            smartInboxFolderList = runBlocking(backgroundDispatcher) {
                mailListModuleAdapter.getSmartInboxMailListFolders(this@MailListFragmentViewModel.accountId).map {
                    it.apply { it.isVisible = true }
                }
            }
        }

        // Launched in mailListScope so a pending post is cancelled together with the folder's
        // collectors on the next setupFlows; one at a time, so the lists are posted in order.
        mailListScope?.launch(postDispatcher) {
            // Runs before the list is posted, so the PCL state is refreshed together with each
            // list update. postValue keeps only the latest update if several arrive before the
            // main thread runs.
            updatePclState(folderType, this@MailListFragmentViewModel.accountId)
            _mailsUpdateLiveData.postValue(
                MailListAdapterUpdate(
                    list,
                    newFolder,
                    isListContainsAds(list),
                    smartInboxFolderList,
                    trashSubFoldersCount,
                ),
            )
        }
    }

    /**
     * Expiry days of the selected folder. Both a missing folder and null expiry days give 0.
     */
    val folderExpiryDays: Int
        get() = selectedFolder?.expiryDays ?: 0

    /**
     * Example: the selected folder has id 5 and is non-virtual, and the new folder has id 5 but is
     * virtual, so the flag is true because the virtual flag differs. Loading then continues on the
     * background dispatcher.
     */
    @Suppress("LongMethod")
    fun setFolder(folder: Folder, accountChanged: Boolean = false) {
        // True on account change, or when the folder id or its virtual flag differs from the
        // selected folder; updatePclState resets it.
        isPclFolderChanged =
            accountChanged || (selectedFolder?.id != folder.folderId || selectedFolder?.isVirtual != folder.isVirtual)
        viewModelScope.launch(backgroundDispatcher) {
            loadFolder(folder, accountChanged)
        }
    }

    /**
     * False only when OneInbox is active for the account and the folder is virtual.
     */
    internal fun shouldSetFolderInDrawer(realFolder: Folder): Boolean {
        return !mailListModuleAdapter.isOneInboxFeatureActivatedForAccount(accountId) ||
            !realFolder.isVirtual
    }

    /**
     * Example: no selected folder gives -100. A selected virtual folder gives its type, or 16 if
     * that type is null. A non-virtual folder gives its own type.
     */
    val folderType: Int
        get() = if (selectedFolder?.isVirtual == true) selectedFolder?.type ?: 16 else selectedFolder?.type
            ?: -100

    /**
     * Never null in practice, because the LiveData starts at -1. It holds -1 until an account is
     * set.
     */
    val accountId: Long
        get() = _selectedAccountIdLiveData.value!!

    /**
     * Builds a new Folder on every read by blocking on the background dispatcher, so each access
     * costs a thread hop. With nothing selected it returns Folder.InvalidFolder.
     */
    val folder: Folder
        get() = selectedFolder?.let { selected ->
            runBlocking(backgroundDispatcher) {
                Folder.withFolderId(selected.id, selected.isVirtual)
            }
        } ?: Folder.InvalidFolder

    /**
     * Must run on the main thread, because it uses setValue. For an account already using OneInbox
     * without having seen the toggle spotlight, both spotlight hints are marked shown first. In
     * both branches the spotlight check then runs before the folder is set.
     */
    fun setAccountIdWithPreselectedFolderId(accountId: Long, folder: Folder) {
        val hasAccountChanged: Boolean
        _selectedAccountIdLiveData.run {
            // Also true when the stored value is null. Calling again with the same id sets no
            // account and skips the spotlight logic, but setFolder still runs.
            hasAccountChanged = value == null || value != accountId
            if (hasAccountChanged) {
                value = accountId
                when {
                    hasUserBeenUsingOneInboxBeforeSpotUpdate() -> {
                        setOneInboxSpotLightToggleShown()
                        setOneInboxSpotLightExpandIconShown()
                        shouldDisplaySpotLight()
                    }
                    else -> {
                        shouldDisplaySpotLight()
                    }
                }
            }
        }
        setFolder(folder, hasAccountChanged)
        mailModuleTracker?.setAccountAndFolder(accountId, folder)
    }

    /**
     * True when OneInbox is active for the account but its toggle spotlight has not been marked
     * shown.
     */
    private fun hasUserBeenUsingOneInboxBeforeSpotUpdate(): Boolean {
        return isOneInboxFeatureActivatedForAccount() && !isOneInboxSpotLightToggleShown()
    }

    /**
     * Stores the expansion state, posts it, and re-posts the current items. Because it passes the
     * current accountId and folder, the guard in postAdapterUpdate lets the update through.
     */
    fun setCategoriesHeaderLayoutIsExpanded(isVisible: Boolean) {
        mailListModuleAdapter.setCategoryNavigationExpanded(accountId, isVisible)
        _categoriesHeaderLayoutIsExpanded.postValue(isVisible)
        postAdapterUpdate(accountId, folder, mailsUpdateLiveData.value?.newListItems ?: emptyList())
    }

    /**
     * Drops null entries and sets contactColor on mail and inbox-ad items in place, from their
     * sender. Other item types pass through unchanged, and the returned list holds the same
     * instances.
     */
    @Suppress("VariableNaming", "FunctionMaxLength")
    fun List<MailListItem?>.style(): List<MailListItem> {
        val mailListItems = this.filterNotNull()
        mailListItems.forEach {
            when (it) {
                is MailListMailItem -> it.contactColor = contactBadgeHelper.generateContactColor(it.from)
                is MailListInboxAdItem -> it.contactColor = contactBadgeHelper.generateContactColor(it.sender)
            }
        }
        return mailListItems
    }

    /**
     * Falls back to the current folder when none is given. The adapter's return value is posted as
     * the refreshing state.
     */
    fun refreshFolder(folder: Folder? = null) {
        viewModelScope.launch(backgroundDispatcher) {
            val folderRefreshing = mailListModuleAdapter.refreshFolder(accountId, folder ?: this@MailListFragmentViewModel.folder)
            _isFolderRefreshingLiveData.postValue(folderRefreshing)
        }
    }

    /**
     * Stops every folder collector and pending post, then releases the ad loader.
     */
    override fun onCleared() {
        super.onCleared()
        mailListScope?.cancel()
        programmaticInboxAdLoaderWrapper.cleanUp()
    }

    /**
     * Runs the adapter lookup on the background dispatcher and suspends the caller until it
     * returns.
     */
    suspend fun getDefaultFolder(accountId: Long): Folder {
        return withContext(backgroundDispatcher) {
            mailListModuleAdapter.getDefaultFolder(accountId)
        }
    }

    /**
     * The load-more pixel is only tracked when no refresh is shown, but loadMoreMails is called
     * whenever the decider says so.
     */
    fun listScrolled(dy: Int, lastVisibleItemPosition: Int, itemCount: Int) {
        if (endlessScrollDecider.shouldLoadMoreMails(dy, lastVisibleItemPosition, itemCount)) {
            Timber.i("Reached endless scroll load more point.")
            if (isFolderRefreshingLiveData().value != true) {
                trackerHelper.callTracker(
                    accountId,
                    MailListTrackerSections.LOAD_MORE_MAILS_SCROLL,
                    "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId),
                )
            }
            loadMoreMails(false)
        }
    }

    /**
     * Example: three calls arrive while a load holds the mutex. Each only sets loadOneMorePage,
     * and when the running call finishes it clears the flag and starts exactly one more pass with
     * its own button flag.
     */
    fun loadMoreMails(wasLoadMoreMailsButtonPressed: Boolean) {
        viewModelScope.launch(backgroundDispatcher) {
            if (mutex.isLocked) loadOneMorePage = true
            else {
                mutex.withLock {
                    loadMoreMailsOperation(wasLoadMoreMailsButtonPressed)
                }
                if (loadOneMorePage) {
                    loadOneMorePage = false
                    loadMoreMails(wasLoadMoreMailsButtonPressed)
                }
            }
        }
    }

    /**
     * Marks the folder refreshing in the repository and in the LiveData, then compares the list
     * size before and after the adapter's load. Example: 50 items before and 50 after with the
     * button pressed posts the nothing-new toast. 50 before and 75 after posts nothing.
     */
    private suspend fun loadMoreMailsOperation(wasLoadMoreMailsButtonPressed: Boolean) {
        val folder = this.folder
        with(folder) {
            // -200 is the folder id of the unified inbox
            if (folderId == -200L) {
                mailListRepo.updateUnifiedInboxRefreshing(true)
            } else
                mailListRepo.updateFolderIsRefreshing(this, true)
        }

        _isFolderRefreshingLiveData.postValue(true)
        val listSizeBeforeLoadingEnded = mailsUpdateLiveData.value?.newListItems?.size ?: 0
        mailListModuleAdapter.loadMoreMails(accountId, folder)
        val listSizeAfterLoadingEnded = mailsUpdateLiveData.value?.newListItems?.size ?: 0
        val isNewMailsLoadedByLoadMoreMailsButtonPressed = listSizeAfterLoadingEnded > listSizeBeforeLoadingEnded

        if (wasLoadMoreMailsButtonPressed && !isNewMailsLoadedByLoadMoreMailsButtonPressed) {
            // tells the user that a manual load more brought no new mails
            _showToastLiveData.postValue(Event<Int>(R.string.mail_list_load_more_nothing_new))
        }
    }

    fun isConnectedToInternet(): Boolean {
        return mailListModuleAdapter.isConnectedToInternet
    }

    /**
     * Whether the current folder type allows swiping, read fresh on every access.
     */
    val isSwipeEnabledFolder: Boolean
        get() = FolderTypes.isSwipeEnabledFolder(folderType)

    private val isDeletionUndoable: Boolean
        get() = FolderTypes.isDeletionUndoable(folderType)

    /**
     * Items that are not content items are ignored. In a folder without undo, unless the user
     * chose direct deletion, the id goes to the confirm dialog and the overlay through setValue,
     * so this must run on the main thread. Otherwise the mail is deleted at once. Only mail items
     * in undoable folders are registered for undo.
     */
    fun mailListItemSwiped(mailEntry: MailListItem) {
        if (mailEntry !is MailListContentItem)
            return
        if (!isDeletionUndoable && !mailListModuleAdapter.directlyDeleteNotUndoableSwipes()) {
            _undoableSwipeConfirmDialogLiveData.value = mailEntry.id
            _undoableSwipeConfirmDialogLiveDataOverlayItem.value = mailEntry.id
        } else {
            deleteMails(setOf(mailEntry.id))
        }
        if (mailEntry is MailListMailItem && isDeletionUndoable) {
            swipeUndoHandler.addUndoable(object : MailUndoable {
                override val id: Long get() = mailEntry.id
                override val sourceFolderId: Long get() = mailEntry.folderId
                override val isStarred: Boolean get() = mailEntry.isStarred
            })
        }
    }

    /**
     * Uses folderType and accountId as they are when the coroutine runs.
     */
    fun deleteMails(mailIds: Set<Long>) = viewModelScope.launch(backgroundDispatcher) {
        mailListModuleAdapter.deleteMails(folderType, mailIds, accountId)
    }

    /**
     * Takes the current undoables list before resetUndoableActions empties it. The restore works
     * on that snapshot while the undo UI is already cleared.
     */
    fun executeUndoableActions() {
        swipeUndoHandler.discardUndos()
        undoablesLiveData.value?.let {
            viewModelScope.launch(backgroundDispatcher) {
                undoDeletions(it)
            }
        }
        resetUndoableActions()
    }

    /**
     * Example: undoables (1, folder 10, starred), (2, folder 10) and (3, folder 20, starred) give
     * two calls. Folder 10 gets ids [1, 2] with starred [1], and folder 20 gets [3] with starred
     * [3]. Every call passes the current folderType.
     */
    suspend fun undoDeletions(undoables: List<MailUndoable>) {
        undoables
            .map { it.sourceFolderId }.toSet() // get folder ids for undoables without duplicates
            .forEach { folderId ->
                val undoableIdsInFolder = undoables.filter { it.sourceFolderId == folderId }.map { it.id }
                val starredUndoableIdsInFolder = undoables
                    .filter { it.sourceFolderId == folderId && it.isStarred }
                    .map { it.id }

                mailListModuleAdapter.undoDeletion(
                    folderType,
                    folderId,
                    undoableIdsInFolder,
                    starredUndoableIdsInFolder,
                )
            }
    }

    /**
     * An empty list makes isUndoUiCurrentlyShown return false for the swipe handler. It uses
     * setValue, so it must run on the main thread.
     */
    fun resetUndoableActions() {
        _undoablesLiveData.value = emptyList()
    }

    fun setDirectlyDeleteNotUndoableSwipes(directlyDelete: Boolean) {
        mailListModuleAdapter.setDirectlyDeleteNotUndoableSwipes(directlyDelete)
    }

    fun startMailCompose(activity: Activity, accountId: Long) {
        mailListModuleAdapter.startMailCompose(activity, accountId)
    }

    fun toggleStar(mailAccountId: Long, mailId: Long, starred: Boolean) {
        mailListModuleAdapter.toggleStar(mailAccountId, mailId, starred)
    }

    /**
     * Reads the list that updateListOfSupportedActions rebuilt on the last folder change.
     */
    val isStarSupported: Boolean
        get() = listOfSupportedActions.contains(MailListAction.STAR)

    /**
     * Passes the active filters of the current folder along with the click, so the opened mail
     * keeps the same filtered context.
     */
    fun mailListItemClicked(
        mailListMailItem: MailListContentItem,
        activity: Activity,
        snackbarContainer: View,
    ) {
        mailListModuleAdapter.onMailListItemClick(
            mailListMailItem,
            folderType,
            activity,
            snackbarContainer,
            filters.getFor(folder),
            folder,
        )
    }

    /**
     * The folder label is derived from folderType and accountId when the coroutine runs.
     */
    fun trackLoadMore() = viewModelScope.launch(backgroundDispatcher) {
        trackerHelper.callTracker(
            accountId,
            MailListTrackerSections.LOAD_MORE_MAILS_CLICKED,
            "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId),
        )
    }

    fun trackAttachmentClick() = viewModelScope.launch(backgroundDispatcher) {
        trackerHelper.callTracker(
            accountId,
            MailListTrackerSections.MAILLIST_ATTACHMENT_CLICK,
            "foldername=" + MailListTrackerHelper.folderTypeToPixelLabel(folderType, accountId),
        )
    }

    /**
     * Tracks nothing when the tracker does not implement MailModuleTrackerInterface.
     */
    fun trackItemStarClick(mailId: Long) = viewModelScope.launch(backgroundDispatcher) {
        if (trackerHelper is MailModuleTrackerInterface) {
            trackerHelper.trackMailAction(
                MailListTrackerSections.MAILLIST_TOGGLE_STAR_INLINE,
                folderType,
                setOf(mailId),
                accountId,
            )
        }
    }

    /**
     * Tracks each combined emission while the folder id is 0 or -1 and the account id is 0 or -1.
     * The combined flow ends as soon as either source emits another value.
     */
    fun trackTabSelected() = viewModelScope.launch(backgroundDispatcher) {
        if (trackerHelper is MailModuleTrackerInterface) {
            combine(
                selectedFolderChangedLiveData.asFlow().takeWhile { it.id == 0L || it.id == -1L },
                selectedAccountIdLiveData.asFlow().takeWhile { it == 0L || it == -1L },
            ) { folder, accountId ->
                trackerHelper.setAccountAndFolderAndTrack(
                    accountId,
                    Folder.withFolderId(folder.id, folder.isVirtual),
                    null,
                )
            }.collect()
        }
    }

    fun trackFolderManagementClick() = viewModelScope.launch(backgroundDispatcher) {
        trackerHelper.callTracker(accountId, MailListTrackerSections.MAILLIST_FOLDER_MANAGEMENT_CLICK)
    }

    /**
     * Same pattern as the star tracking, under the delete-by-swipe section.
     */
    fun trackDeleteBySwipe(mailId: Long) = viewModelScope.launch(backgroundDispatcher) {
        if (trackerHelper is MailModuleTrackerInterface) {
            trackerHelper.trackMailAction(
                MailListTrackerSections.MAILLIST_DELETE_BY_SWIPE,
                folderType,
                setOf(mailId),
                accountId,
            )
        }
    }

    /**
     * Posts false when either feature flag is off. An exception is reported to the adapter, and in
     * that case nothing is posted.
     */
    fun initSwipeToUpsellEntryPoint(accountId: Long) {
        viewModelScope.launch(backgroundDispatcher) {
            try {
                if (mailListModuleAdapter.isIAPUpsellFeatureActivatedForAccount(accountId) &&
                    mailListModuleAdapter.isSwipe2UpsellFeatureActivatedForAccount(accountId)
                ) {
                    _swipeToUpsellEntryPointReadyLiveData.postValue(
                        mailListModuleAdapter.isEntryPointAvailableBlocking(
                            mailListModuleAdapter.isGMXCom(accountId),
                        ),
                    )
                } else {
                    _swipeToUpsellEntryPointReadyLiveData.postValue(false)
                }
            } catch (exception: Exception) {
                mailListModuleAdapter.submitHandledCrash(
                    exception,
                    "Validating swipe2upsell entry point failed",
                )
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. It tracks nothing for trackers that do not
     * implement MailModuleTrackerInterface.
     */
    fun trackVisibleTrustedMail(trustedMailData: TrackingData.TrustedMailData) {
        if (trackerHelper is MailModuleTrackerInterface) {
            trackerHelper.trackingTrustedMail(
                trustedMailData.trustedLogoId,
                trustedMailData.trustedCheckId,
                MailListTrackerSections.MAILLIST_TRUSTED,
                folderType,
                accountId,
            )
        }
    }

    fun isOneInboxFeatureActivatedForAccount(): Boolean =
        mailListModuleAdapter.isOneInboxFeatureActivatedForAccount(accountId)

    internal suspend fun isSmartFolderFeatureActivatedForAccount(): Boolean =
        mailListModuleAdapter.isSmartFolderFeatureActivatedForAccount(accountId)

    fun isNewsletterWebviewFeatureActivatedForAccount(): Boolean =
        mailListModuleAdapter.isNewsletterWebviewFeatureActivatedForAccount(accountId)

    /**
     * Tracks the category click with the number of new-mail senders, then selects the folder, then
     * records whether it is a smart inbox type.
     */
    fun mailListFolderItemClicked(hostActivity: HostActivityApi, item: MailListFolderItem) {
        mailListModuleAdapter.trackMailListSmartCategory(
            OneInboxTrackerSections.MAIL_LIST_SMART_CATEGORY_CLICK,
            accountId,
            item.folderType,
            item.newMailsSenders.size,
        )
        mailListModuleAdapter.onFolderSelected(
            hostActivity,
            accountId,
            Folder.withFolderId(item.folderId, item.isVirtual),
            item.folderType,
        )
        mailListModuleAdapter.setComingFrom(
            hostActivity,
            FolderTypes.isSmartInboxFolderType(item.folderType),
        )
    }

    /**
     * Example: nothing is shown and the database has message 7 with counter 0. Message 7 is
     * posted, handed to the action delegate, and its counter becomes 1. On the next call with the
     * same folder and the rotation flag cleared, it is posted again but not counted. The counter
     * is changed on the object only, and nothing here writes it back. Both flags are cleared on
     * every path.
     */
    fun updatePclState(folderType: Int, accountId: Long) {
        val currentMessage = getPclMessageOrNull(folderType, accountId)
        when {
            shouldAcceptDBPclMessage(currentMessage) ||
                isValidStateForDisplayCounterIncrement(currentMessage)
            -> {
                _pclMessage.postValue(currentMessage)
                if (isValidStateForDisplayCounterIncrement(currentMessage)) {
                    _pclActionDelegateLiveData.postValue(currentMessage)
                    currentMessage?.let { message ->
                        message.displayCounter = currentMessage.displayCounter + 1
                    }
                }
            }
            // Clears the shown message for folders where PCL is not allowed.
            !BaseFolderHelper.isPclAllowedInFolder(folderType) && currentMessage == null ->
                _pclMessage.postValue(null)
        }
        isPclFolderChanged = false
        shouldIncreaseCountIfPclPresent = false
    }

    /**
     * Null for folders where PCL is not allowed, or when the local database holds no message for
     * the account.
     */
    private fun getPclMessageOrNull(folderType: Int, accountId: Long): PCLMessage? {
        return if (BaseFolderHelper.isPclAllowedInFolder(folderType)) {
            val messageOptional = mailListModuleAdapter.loadMailListPclFromLocalDatabase(accountId)
            if (messageOptional.isPresent) {
                messageOptional.value
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * True when nothing is shown, even if the new message is null, or when the new message has the
     * same id as the one shown.
     */
    fun shouldAcceptDBPclMessage(newPclMessage: PCLMessage?): Boolean {
        return pclMessage.value == null || (newPclMessage != null && pclMessage.value?.id == newPclMessage.id)
    }

    /**
     * A null message is never counted. Otherwise any one of three conditions counts it: a folder
     * change, a never-displayed message, or the pending rotation flag.
     */
    @VisibleForTesting
    @Suppress("ComplexCondition")
    fun isValidStateForDisplayCounterIncrement(currentMessage: PCLMessage?): Boolean {
        return if (currentMessage == null) {
            false
        } else {
            isPclFolderChanged ||
                currentMessage.displayCounter == 0 ||
                shouldIncreaseCountIfPclPresent
        }
    }

    /**
     * Null is ignored. Example: with 0 stored, a call with 90 stores 90. A second call with 90
     * sets the flag, so the next PCL update counts another display.
     */
    fun handleStartAfterRotation(rotation: Int?) {
        rotation ?: return
        if (deviceRotation == rotation) {
            shouldIncreaseCountIfPclPresent = true
        } else {
            deviceRotation = rotation
        }
    }

    /**
     * Clearing the shown message lets the next updatePclState accept any database message.
     */
    fun onPCLClosed() {
        _pclMessage.postValue(null)
    }

    /**
     * Runs updatePclState on the background dispatcher with the given type and account rather than
     * the current ones.
     */
    fun refreshPCl(folderType: Int, accountId: Long) {
        viewModelScope.launch(backgroundDispatcher) {
            updatePclState(folderType, accountId).also {
                Timber.d("isValidStateForDisplayCounterIncrement: call refreshPCl")
            }
        }
    }

    fun isOneInboxEnabledByPacsOrCocos(): Boolean = mailListModuleAdapter.isOneInboxEnabledByPacsOrCocos(accountId)
    fun isNewsletterWebviewPacsConfigured(): Boolean =
        mailListModuleAdapter.isNewsletterWebviewPacsConfigured(accountId)

    /**
     * Each filter change restarts all collectors with the new filter set, blocks the calling
     * thread until the tracking call finishes, and then persists the filters.
     */
    fun changeFilter(filter: MailFilter, isActive: Boolean) {
        if (isActive) {
            filters.addFor(folder, filter)
        } else {
            filters.removeFor(folder, filter)
        }
        setupFlows(accountId, folder)
        runBlocking {
            setAccountAndFolderAndTrack(accountId, folder)
        }
        saveFilters()
    }

    /**
     * Stores the filter state in the SavedStateHandle so it survives process recreation.
     */
    private fun saveFilters() {
        savedStateHandle[FILTERS_KEY] = filters.getState()
    }

    /**
     * Looks up a folder of the given type in the current account on the background dispatcher.
     */
    suspend fun getFolder(folderType: Int): FolderEntity? {
        return withContext(backgroundDispatcher) {
            mailListRepo.getFolder(accountId, folderType)
        }
    }

    /**
     * Same lookup as getFolder, for virtual folders.
     */
    suspend fun getVirtualFolder(folderType: Int): VirtualFolderEntity? {
        return withContext(backgroundDispatcher) {
            mailListRepo.getVirtualFolder(accountId, folderType)
        }
    }

    fun onActionItemClicked(
        actionHandler: MailListMenuActionHandler,
        mailSelector: MailSelectorInterface,
        accountId: Long,
        folder: Folder,
        folderType: Int,
        item: MenuItem,
    ): Boolean {
        return mailListModuleAdapter.onActionItemClicked(actionHandler, mailSelector, accountId, folder, folderType, item)
    }

    fun moveMessages(selectedIds: Set<Long>, targetFolderId: Long) {
        mailListModuleAdapter.moveMessages(selectedIds, targetFolderId)
    }

    /**
     * Uses setValue, so it must run on the main thread. While this is true, shouldDisplaySpotLight
     * posts nothing.
     */
    fun setFilterMenuStatus(visible: Boolean) {
        _popupState.value = visible
    }

    /**
     * Turning OneInbox off also collapses the categories header, which re-posts the current list.
     */
    fun onOneInboxChange(active: Boolean) {
        mailListModuleAdapter.onOneInboxChange(accountId, active)
        if (!active) {
            setCategoriesHeaderLayoutIsExpanded(false)
        }
    }

    /**
     * Re-posting the same update makes observers redraw, for example after an ad has loaded. It
     * does nothing before the first update.
     */
    fun refreshMailList() {
        val adapterUpdate = mailsUpdateLiveData.value

        if (adapterUpdate != null) {
            _mailsUpdateLiveData.postValue(adapterUpdate)
        }
    }

    @Suppress("MagicNumber")
    suspend fun selectCorrectFolderInDrawer(parentFragment: Fragment, isOneInboxActive: Boolean) {
        withContext(backgroundDispatcher) {
            mailListModuleAdapter.selectCorrectFolderInDrawer(parentFragment, accountId, isOneInboxActive)
        }
    }

    /**
     * A null pgpMail counts as false.
     */
    fun shouldShowActivatePgpDialog(accountId: Long, pgpMail: Boolean?): Boolean {
        return pgpMail == true && !mailListModuleAdapter.isPGPEnabled(accountId) && mailListModuleAdapter.isPGPPossible(accountId)
    }

    fun shouldShowPgpOnDraftsNotSupported(pgpMail: Boolean?): Boolean {
        // 1 is the drafts folder type
        return pgpMail == true && folderType == 1
    }

    fun preloadAds(accountId: Long) {
        programmaticInboxAdLoaderWrapper.preloadAds(accountId)
    }

    /**
     * Example: account -100 always gets the unified placement, whatever the folder. A null folder
     * on another account gets the inbox placement and inboxAdsPresent false.
     */
    suspend fun createAdConfiguration(folder: FolderRepresentation?, currentAccountId: Long): MailListAdConfiguration {
        val adPlacementLocation = if (-100L == currentAccountId) {
            AdPlacementLocation.MAILLIST_UNIFIED
        } else if (folder != null) {
            BaseFolderHelper.getAdPlacementForFolder(folder.type)
        } else {
            AdPlacementLocation.MAILLIST_INBOX_FOLDER
        }
        val inboxAdsPresent = folder?.run { mailListRepo.hasInboxAdsInFolder(this.id) } ?: false

        return MailListAdConfiguration(adPlacementLocation, inboxAdsPresent)
    }

    /**
     * Example: type 3 with areAdsAllowedInTrashOrSpam false gives false, and with it true gives
     * true. A smart inbox sub-folder type always gives false.
     */
    fun areAdsAllowedForSelectedFolder(folderType: Int): Boolean {
        val isSmartSubFolder = FolderTypes.isSmartInboxFolderType(folderType)
        val isTrashOrSpam = folderType in listOf(3, 5)
        return (!isSmartSubFolder && (areAdsAllowedInTrashOrSpam || !isTrashOrSpam))
    }

    /**
     * True when any item is an inbox ad, a Google or Criteo ad, or a placeholder for either.
     */
    fun isListContainsAds(list: List<MailListItem>): Boolean {
        return list.any {
            it is MailListInboxAdItem ||
                it is MailListGoogleInboxAdItem ||
                it is MailListGoogleInboxAdItemPlaceholder ||
                it is MailListCriteoInboxAdItem ||
                it is MailListCriteoInboxAdItemPlaceholder
        }
    }

    /**
     * Passes the two tag strings to the canceler as the exceptions.
     */
    fun cancelActiveNotifications() {
        notificationCanceler.cancelAllNotificationExceptContainingTag("outbox_sync", "mail_quota_full")
    }

    /**
     * Example: the unified account, any folder id of -1 or below, or type 12 with OneInbox active
     * gives null inside run, so the elvis falls back to the inbox string. The fallback is also
     * used when no folder is selected.
     */
    val folderDisplayName: String get() = selectedFolder?.run {
        if (isSelectedAccountUnified() || id <= -1L || isOneInboxFeatureActivatedForAccount() && type == 12) {
            null
        } else if (isVirtual) {
            BaseFolderHelper.virtualFolderNameFor(appContext.get()!!, this.type, this.name)
        } else {
            mailListModuleAdapter.getWebDe3WayCheckedFolderName(accountId, this.type, this.name)
                .addHashtagIfSmartInboxType(this.type)
        }
    } ?: appContext.get()!!.getString(R.string.special_mailbox_name_inbox)

    /**
     * Only acts when firstStart is true. Collection ends as soon as the selected folder changes to
     * an id other than 0, -1 or -200.
     */
    fun trackOnResume(firstStart: Boolean) {
        viewModelScope.launch(backgroundDispatcher) {
            _selectedFolderChangedLiveData.asFlow()
                .takeWhile {
                    it.id == 0L || it.id == -1L || it.id == -200L
                }.collect {
                    if (firstStart) {
                        setAccountAndFolderAndTrack(accountId, folder)
                    }
                }
        }
    }

    fun saveLastSwipeTime() {
        lastSwipeTime = SystemClock.uptimeMillis()
    }

    /**
     * Example: a swipe at uptime 5_000 checked at 5_800 gives 800, which is not over 1000, so the
     * result is false. Checked at 6_100 it gives true.
     */
    fun isMailSelectionTimeOutPassed(): Boolean {
        return SystemClock.uptimeMillis() - lastSwipeTime > MAIL_ITEM_SELECTION_TIMEOUT
    }

    /**
     * Returns false when the id was already selected.
     */
    fun addToSelectedItems(mailId: Long) = selectedMailItems.add(mailId)

    fun isItemAlreadySelected(mailId: Long): Boolean = selectedMailItems.contains(mailId)

    /**
     * Returns false when the id was not selected.
     */
    fun removeFromSelectedItem(mailId: Long) = selectedMailItems.remove(mailId)

    /**
     * Clears the overlay item set by mailListItemSwiped.
     */
    fun removeUndoableSwipeConfirmDialogLiveDataOverlayItem() {
        _undoableSwipeConfirmDialogLiveDataOverlayItem.postValue(null)
    }

    /**
     * Types 5 and 3 are always excluded. Type 7 is excluded only while the current list is empty
     * or no update exists yet.
     */
    fun shouldExcludePClForFolder(): Boolean {
        val type = this.folderType
        val isListEmptyOrNull = _mailsUpdateLiveData.value?.newListItems.isNullOrEmpty()
        return type == 5 ||
            type == 3 ||
            (
                type == 7 &&
                    isListEmptyOrNull
                )
    }

    private fun isOneInboxSpotLightToggleShown() = mailListModuleAdapter.isOneInboxSpotLightToggleShown(accountId)
    private fun isOneInboxSpotLightExpandIconShown(): Boolean =
        mailListModuleAdapter.isOneInboxSpotLightExpandIconShown(accountId)

    /**
     * Example: null to 0 triggers the check because this is the first selection. 0 to 12 does not
     * trigger, 3 to 12 does, and null to 12 does.
     */
    internal fun maybeShowSpotlightOnFolderChange(
        newFolder: FolderRepresentation?,
        oldFolder: FolderRepresentation?,
    ) {
        // 12 is the smart inbox folder type, 0 the inbox folder type
        val isMovedToSmartInbox =
            newFolder?.type == 12 && oldFolder?.type != 0
        val isMovedFromInbox = (oldFolder != null) || newFolder?.type != 0
        if (isMovedToSmartInbox || !isMovedFromInbox) {
            shouldDisplaySpotLight()
        }
    }

    /**
     * Uses only the first value of the config flow. Nothing is posted while the filter popup is
     * open. Otherwise TOGGLE, ICON or NONE is posted, depending on the selected folder type and
     * whether that hint was already shown.
     */
    fun shouldDisplaySpotLight() {
        viewModelScope.launch {
            mailListModuleAdapter.isOneInboxSpotLightEnabledByCocos().firstOrNull()?.let { isSpotlightEnabled ->
                if (isSpotlightEnabled && _popupState.value != true) {
                    _showSpotLightLiveData.postValue(
                        Event(
                            when {
                                selectedFolder?.type == 0 &&
                                    isOneInboxEnabledByPacsOrCocos() &&
                                    !isOneInboxSpotLightToggleShown() -> SpotLightMode.TOGGLE

                                selectedFolder?.type == 12 &&
                                    isOneInboxFeatureActivatedForAccount() &&
                                    !isOneInboxSpotLightExpandIconShown() -> SpotLightMode.ICON

                                else -> SpotLightMode.NONE
                            },
                        ),
                    )
                }
            }
        }
    }

    /**
     * Marks the toggle hint as shown for the current account, so TOGGLE is no longer chosen.
     */
    fun setOneInboxSpotLightToggleShown() {
        mailListModuleAdapter.setOneInboxSpotLightToggleShown(accountId)
    }

    /**
     * Marks the expand-icon hint as shown for the current account, so ICON is no longer chosen.
     */
    fun setOneInboxSpotLightExpandIconShown() {
        mailListModuleAdapter.setOneInboxSpotLightExpandIconShown(accountId)
    }

    /**
     * Lets the adapter adjust the menu for the current account and folder type.
     */
    fun prepareMenu(mailSelector: MailSelectorInterface, menu: Menu) {
        mailListModuleAdapter.prepareMenu(mailSelector, accountId, folderType, menu)
    }

    /**
     * Both checks use the folder getter, which blocks briefly on the same dispatcher.
     */
    suspend fun isTrashOrSpamFolder(): Boolean {
        return withContext(backgroundDispatcher) {
            mailListModuleAdapter.isSpamFolder(folder) || mailListModuleAdapter.isTrashFolder(folder)
        }
    }

    /**
     * Does nothing when the tracker does not implement MailModuleTrackerInterface.
     */
    suspend fun setAccountAndFolderAndTrack(accountId: Long, folder: Folder, usecase: String? = null) {
        withContext(backgroundDispatcher) {
            mailModuleTracker?.setAccountAndFolderAndTrack(accountId, folder, usecase)
        }
    }

    suspend fun onPullToRefresh() {
        withContext(backgroundDispatcher) {
            mailModuleTracker?.onPullToRefresh()
        }
    }

    /**
     * Requires a folder id of 0 or above, brand availability and enablement. Then, with OneInbox
     * active, the folder type must be 12, and with it inactive, the type must be 0.
     */
    fun shouldShowCategoriesHeader(): Boolean =
        folder.folderId >= 0L &&
            mailListModuleAdapter.isOneInboxFeatureAvailableForBrand() &&
            mailListModuleAdapter.isOneInboxEnabledByPacsOrCocos(accountId) &&
            (
                mailListModuleAdapter.isOneInboxFeatureActivatedForAccount(accountId) && folderType == 12 ||
                    !mailListModuleAdapter.isOneInboxFeatureActivatedForAccount(accountId) && folderType == 0
                )

    companion object {
        // Key under which the filter state lives in the SavedStateHandle.
        private const val FILTERS_KEY = "MailListFragmentViewModel.Filters"
        // Minimum time in milliseconds after a swipe before isMailSelectionTimeOutPassed returns
        // true.
        private const val MAIL_ITEM_SELECTION_TIMEOUT = 1000L // 1 second
    }
}
