package com.meltarix.portal.mail.maillist.helper

import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import java.io.Serializable

/** The filters of every folder, keyed by [key], in a form a SavedStateHandle keeps. */
data class MailListFilterState(val filters: HashMap<String, HashSet<MailFilter>>) : Serializable

/** The filters chosen per folder; a folder without any shows all its mails. */
class MailListFilters(state: MailListFilterState?) {

    private val filters = HashMap(state?.filters ?: emptyMap())

    fun getFor(folder: Folder): Set<MailFilter> = filters[key(folder)]?.toSet() ?: emptySet()

    fun addFor(folder: Folder, filter: MailFilter) {
        filters.getOrPut(key(folder)) { HashSet() }.add(filter)
    }

    fun removeFor(folder: Folder, filter: MailFilter) {
        filters[key(folder)]?.remove(filter)
    }

    fun getState(): MailListFilterState = MailListFilterState(HashMap(filters.mapValues { HashSet(it.value) }))

    private fun key(folder: Folder) = "${folder.folderId}:${folder.isVirtual}"
}
