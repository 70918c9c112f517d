/*
 * Shows an account's orders as text rows built from the mails of its orders smart folder, with one
 * shop chip per shop for filtering. onCreate injects dependencies and restores the filter set.
 * onViewCreated sets the title and the PCL line, collects the folder's visible mails off the main
 * thread, turns each mail into an Order and starts a refresh when the view is new. Each new mail
 * list and each filter toggle rebuilds all chips and rows in render, which reads the shared orders
 * and orderFilters fields.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.refresh.MailRefresherProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.trackandtrace.Order
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider
import com.meltarix.portal.ui.utils.MailTimeFormatter
import de.web.mobile.android.mail.R
import javax.inject.Inject
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/** Keeps the shopping list's filters while the list itself comes and goes. */
interface ShoppingListFilterStateHolder {
    fun setFilterState(filters: Set<OrderFilter>)
}

/**
 * The orders of an account: the mails of its orders (shopping) smart folder, one row per order,
 * filtered by shop. The filters go to the parent ([ShoppingListFilterStateHolder]) on each change.
 */
class ShoppingListFragment : Fragment(R.layout.shopping_list_fragment), FolderIdProvider, AccountIdProvider {

    @Inject lateinit var mailModuleTracker: MailModuleTracker
    @Inject lateinit var contactBadgeHelper: ContactBadgeHelper
    @Inject lateinit var mailPclMessageProvider: MailPclMessageProvider
    @Inject lateinit var orderConverter: OrderConverter
    @Inject lateinit var featureManager: FeatureManager
    @Inject lateinit var mailTimeFormatter: MailTimeFormatter
    @Inject lateinit var mailRefresherProvider: MailRefresherProvider
    @Inject lateinit var attachmentsPreviewMailListPreferences: AttachmentsPreviewMailListPreferences
    @Inject lateinit var preferences: Preferences

    private var orderFilters: Set<OrderFilter> = emptySet()
    /**
     * Holds the latest orders converted from the mail flow. A filter toggle redraws from this list
     * without querying the database again.
     */
    private var orders: List<Order> = emptyList()

    override val currentAccountId: Long
        get() = requireArguments().getLong(ARG_ACCOUNT_ID)

    /**
     * newInstance puts the folder into the arguments; without it, the !! throws.
     */
    override val currentFolder: Folder
        get() = BundleCompat.getParcelable(requireArguments(), ARG_FOLDER, Folder::class.java)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        // Saved state takes precedence over the arguments, so after recreation the filters last
        // chosen are used instead of those passed at creation. A bundle without the key gives an
        // empty set, which means no filtering.
        orderFilters = BundleCompat.getParcelableArrayList(savedInstanceState ?: requireArguments(), KEY_FILTERS, OrderFilter::class.java)
            .orEmpty().toSet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val component = ComponentProvider.getApplicationComponent()
        view.findViewById<TextView>(R.id.shopping_list_title).text =
            getString(R.string.shopping_list_title, preferences.getAccount(currentAccountId)?.loginName.orEmpty())
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.shopping_list_refresh)
        // Pull to refresh runs in the view's lifecycle scope and hides the spinner when the
        // refresh returns. If the view is destroyed first, the coroutine is cancelled and the
        // spinner is not touched.
        refresh.setOnRefreshListener {
            viewLifecycleOwner.lifecycleScope.launch {
                mailRefresherProvider.refresh(currentAccountId, currentFolder)
                refresh.isRefreshing = false
            }
        }
        // The PCL line is hidden when the provider returns null; otherwise it shows the message id
        // formatted into mail_list_pcl_text.
        viewLifecycleOwner.lifecycleScope.launch {
            val pcl = mailPclMessageProvider.getPclMessage(currentAccountId, PCL_TAG)
            view.findViewById<TextView>(R.id.shopping_list_pcl).apply {
                isVisible = pcl != null
                text = pcl?.let { getString(R.string.mail_list_pcl_text, it.id) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Wrapping the call in flow {} with flowOn moves both creating the repository flow and
            // its emissions to the background dispatcher. collect stays on the main thread, where
            // render touches views.
            flow { emitAll(component.mailListRepository().getVisibleMailsFlowForSmartFolder(currentAccountId, currentFolder.folderId, emptySet())) }
                .flowOn(component.backgroundDispatcher())
                .collect { mails ->
                    orders = mails.map(orderConverter::convert)
                    render(view)
                }
        }
        // The automatic refresh runs only for a view without saved state. After recreation, the
        // stored mails are shown without a new request.
        if (savedInstanceState == null) viewLifecycleOwner.lifecycleScope.launch { mailRefresherProvider.refresh(currentAccountId, currentFolder) }
    }

    override fun onResume() {
        super.onResume()
        mailModuleTracker.callTracker(currentAccountId, MailTrackerSections.ORDERS_VIEW, "")
    }

    private fun render(view: View) {
        val chips = view.findViewById<ChipGroup>(R.id.shopping_list_filters)
        // When the ORDER_FILTERS feature is off, the chips are still built but hidden, and any
        // restored filters still narrow the list.
        chips.isVisible = featureManager.isFeatureEnabled(FeatureEnum.ORDER_FILTERS)
        chips.removeAllViews()
        // Builds one chip per distinct shop, in order of first appearance. For example, orders
        // from shops A, B and A give chips A and B. A chip is checked when its shop is in
        // orderFilters.
        orders.map { it.shop }.distinct().forEach { shop ->
            chips.addView(
                Chip(requireContext()).apply {
                    text = shop
                    isCheckable = true
                    isChecked = OrderFilter(shop) in orderFilters
                    setOnClickListener { toggleFilter(OrderFilter(shop)) }
                },
            )
        }
        val list = view.findViewById<LinearLayout>(R.id.shopping_list_orders)
        list.removeAllViews()
        // Several filters combine as OR: with filters {A, B}, orders of shop A or shop B are
        // shown. Shops are matched by exact string.
        val shown = orders.filter { orderFilters.isEmpty() || OrderFilter(it.shop) in orderFilters }
        val badgeSize = resources.getDimensionPixelSize(R.dimen.shopping_list_badge_size)
        shown.forEach { order ->
            val row = layoutInflater.inflate(R.layout.shopping_list_item, list, false) as TextView
            // The attachment line is added only when the order has attachments and the mail-list
            // preference shows attachment previews.
            val attachments = if (order.hasAttachments && attachmentsPreviewMailListPreferences.isPreviewShown) "\n" + getString(R.string.shopping_list_with_attachments) else ""
            row.text = "${order.shop}: ${order.title}\n${mailTimeFormatter.format(order.date)}$attachments"
            val badge = contactBadgeHelper.generateCharacterDrawable(order.from, contactBadgeHelper.generateContactColor(order.from), badgeSize / 2, badgeSize)
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(badge, null, null, null)
            list.addView(row)
        }
        view.findViewById<View>(R.id.shopping_list_empty).isVisible = shown.isEmpty()
    }

    private fun toggleFilter(filter: OrderFilter) {
        // A filter that is present is removed and one that is absent is added. The parent is told
        // only if it implements ShoppingListFilterStateHolder, and the list is redrawn from the
        // stored orders.
        orderFilters = if (filter in orderFilters) orderFilters - filter else orderFilters + filter
        (parentFragment as? ShoppingListFilterStateHolder)?.setFilterState(orderFilters)
        render(requireView())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_FILTERS, ArrayList(orderFilters))
    }

    companion object {
        private const val ARG_ACCOUNT_ID = "ShoppingListFragment.AccountId"
        private const val ARG_FOLDER = "ShoppingListFragment.Folder"
        private const val KEY_FILTERS = "ShoppingListViewModel.Filters"
        private const val PCL_TAG = "orders"

        /** [extras] hold the filters to start with, under "ShoppingListViewModel.Filters". */
        fun newInstance(accountId: Long, folder: Folder, extras: Bundle) = ShoppingListFragment().apply {
            // The extras are copied into a new bundle before the account id and folder are added.
            // Those two therefore win over keys of the same name in extras, and the caller's
            // bundle is left unchanged.
            arguments = Bundle(extras).apply { putAll(bundleOf(ARG_ACCOUNT_ID to accountId, ARG_FOLDER to folder)) }
        }
    }
}
