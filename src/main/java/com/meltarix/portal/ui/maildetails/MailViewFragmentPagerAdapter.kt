/*
 * Supplies one MailViewFragment per mail to a ViewPager through FragmentStatePagerAdapter.
 * setMailList and setSelectedMail have to run before pages are created, because getItem reads the
 * list, folder and origin and compares each position with selectedPosition. instantiateItem and
 * destroyItem keep a map from position to live fragment so getFragment can reach pages that
 * currently exist.
 */
package com.meltarix.portal.ui.maildetails

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.model.Folder
import com.meltarix.portal.util.OpenedFrom
import timber.log.Timber

class MailViewFragmentPagerAdapter(supportFragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(supportFragmentManager) {
    /**
     * Holds only pages that are currently instantiated; destroyItem removes them again.
     */
    private val registeredFragments = SparseArray<MailViewFragment>()

    private var firstMailViewIsShown = false
    private val mailList = mutableListOf<Mail>()
    /**
     * Calling getItem before setMailList throws UninitializedPropertyAccessException.
     */
    private lateinit var folderOfOrigin: OpenedFrom
    private var folder: Folder? = null
    var selectedPosition: Int = -1
        private set

    override fun getCount(): Int = mailList.size

    fun setMailList(mailList: List<Mail>, folder: Folder, openedFrom: OpenedFrom) {
        // The list is replaced without notifyDataSetChanged, so the pager sees the new count only
        // after that is called.
        this.mailList.clear()
        this.mailList.addAll(mailList)

        this.folder = folder
        this.folderOfOrigin = openedFrom
    }

    fun setSelectedMail(selectedMailId: Long) {
        // Stays -1 when no mail has the id, and then no page is flagged as first shown.
        selectedPosition = mailList.indexOfFirst { it.id == selectedMailId }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The cast relies on getItem creating only MailViewFragment instances, which also covers
        // fragments restored from saved state.
        val fragment = super.instantiateItem(container, position) as MailViewFragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getItem(position: Int): Fragment {
        // A position past the end throws IllegalArgumentException.
        require(position < mailList.size)
        Timber.v("getItem %s", position)

        val selectedMail = mailList[position]

        // only the initially selected mail is flagged as the first shown mail view
        return if (!firstMailViewIsShown && selectedPosition == position) {
            // Set once, so a recreated selected page later gets false.
            firstMailViewIsShown = true
            MailViewFragment.newInstance(selectedMail, true, folder, folderOfOrigin)
        } else {
            MailViewFragment.newInstance(selectedMail, false, folder, folderOfOrigin)
        }
    }

    fun getFragment(position: Int): MailViewFragment? {
        // Returns null for a position whose page is not currently instantiated.
        return registeredFragments[position]
    }
}
