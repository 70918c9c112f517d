/*
 * Draws the header above the one-inbox folder rows. It holds a categories switch with a label and
 * two expand indicators, one of which shows a count of new mails. State lives in isExpanded and
 * newMailsCount, and every setter plus the switch's own change callback funnels into
 * refreshLayout, which picks the indicator to show and rotates the plain one. While the switch is
 * on, tapping the header flips the expanded state and notifies ExpandClickListener. initView runs
 * from every constructor, before anything reads binding.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.databinding.MailListCategoriesHeaderContentBinding

/**
 * View which is used for the categories/one inbox folders header.
 */
internal class CategoriesHeaderLayout : ConstraintLayout {

    /**
     * Set once in initView by each constructor; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MailListCategoriesHeaderContentBinding

    /**
     * Starts expanded, so a fresh header shows the plain indicator turned 180 degrees.
     */
    private var isExpanded = true
    /**
     * Only its sign picks the layout, but the full number goes into the label; zero or below
     * counts as no new mails.
     */
    private var newMailsCount = 0

    private var clickListener: ExpandClickListener? = null
    private var sortByCategoriesStateListener: SortByCategoriesChangeStateListener? = null

    interface ExpandClickListener {
        fun onExpandClicked(isVisible: Boolean)
    }

    interface SortByCategoriesChangeStateListener {
        fun onSortByCategoriesStateChange(isChosen: Boolean)
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView() {
        // Passing this as the parent attaches the inflated content straight into this
        // ConstraintLayout.
        binding = MailListCategoriesHeaderContentBinding.inflate(
            LayoutInflater.from(context),
            this
        )
        // Only reports changes made while the switch is pressed, so setting isChecked from
        // setOneInboxFilter never calls the listener; the indicators follow every change.
        binding.sortByCategoriesSwitch.setOnCheckedChangeListener { buttonView, isChosen ->
            if (buttonView.isPressed) {
                sortByCategoriesStateListener?.onSortByCategoriesStateChange(isChosen)
            }
            refreshLayout()
        }
        // First pass, because the change listener fires only on a later change of the checked
        // state.
        refreshLayout()
    }

    fun setNewOneInboxMails(count: Int) {
        this.newMailsCount = count
        refreshLayout()
    }

    fun setExpanded(isExpanded: Boolean) {
        this.isExpanded = isExpanded
        refreshLayout()
    }

    fun setOnExpandClickListener(clickListener: ExpandClickListener) {
        this.clickListener = clickListener
    }

    fun setOnSortByCategoriesStateChangeListener(changeStateListener: SortByCategoriesChangeStateListener) {
        sortByCategoriesStateListener = changeStateListener
    }

    /**
     * Target of the header click set in refreshLayout; the listener hears the new value before the
     * indicators update.
     */
    private fun toggleExpanded() {
        this.isExpanded = !isExpanded
        clickListener?.onExpandClicked(isExpanded)
        refreshLayout()
    }

    /**
     * Unlike setExpanded, this also notifies the ExpandClickListener.
     */
    fun setState(state: Boolean) {
        this.isExpanded = state
        clickListener?.onExpandClicked(state)
        refreshLayout()
    }

    fun hasNewMails(): Boolean {
        return newMailsCount > 0
    }

    /**
     * With the switch on, a count of 3 and a collapsed header, the counted indicator shows and the
     * plain one hides. With a count of 0, or when expanded, the plain one shows, turned 180
     * degrees when expanded. With the switch off both hide, and any header click listener set
     * earlier stays registered.
     */
    private fun refreshLayout() {
        if (binding.sortByCategoriesSwitch.isChecked) {
            if (newMailsCount > 0 && !isExpanded) {
                binding.expandingIndicatorWithNewMails.text = context.getString(
                    R.string.one_inbox_new_label,
                    newMailsCount.toNewMailsCountString()
                )
                binding.expandingIndicatorWithNewMails.visibility = VISIBLE
                // Registering a click listener also makes the view clickable.
                setOnClickListener { toggleExpanded() }

                binding.expandingIndicatorWithoutNewMails.visibility = GONE
            } else {
                binding.expandingIndicatorWithNewMails.visibility = GONE
                binding.expandingIndicatorWithoutNewMails.visibility = VISIBLE
                setOnClickListener { toggleExpanded() }
            }
            // The counted indicator only shows while collapsed, so the hidden plain one is then
            // left at 0.
            if (isExpanded) {
                binding.expandingIndicatorWithoutNewMails.rotation = 180f
            } else {
                binding.expandingIndicatorWithoutNewMails.rotation = 0f
            }
        } else {
            binding.expandingIndicatorWithoutNewMails.visibility = GONE
            binding.expandingIndicatorWithNewMails.visibility = GONE
        }
    }

    fun setOneInboxFilter(isOneInboxActivatedForAccount: Boolean) {
        // Reaches refreshLayout only through the switch's change listener, which fires only if the
        // value actually changes.
        binding.sortByCategoriesSwitch.isChecked = isOneInboxActivatedForAccount
    }

    fun setSortByCategoriesLabelText(sortByCategoriesText: String?) {
        binding.categoriesLabel.text = sortByCategoriesText
    }

    fun getLabelText(): String {
        // Reads the label as currently displayed, whatever setSortByCategoriesLabelText last set.
        return binding.categoriesLabel.text.toString()
    }
}
