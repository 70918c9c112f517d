/*
 * Inserts date section headers (Today, Last7Days, Older) into a mail list and records each
 * inserted header's position in the shared global map. withSectionHeaders clears the map, then
 * asks getSectionHeaderItemIfNeeded for each item whether a header belongs before it.
 * getSectionHeaderIfNotAddedYet adds a header only if that header value is not in the map yet. The
 * map's size doubles as the count of headers added so far.
 */
package com.meltarix.portal.util

import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader
import java.util.Calendar

/**
 * Shared across calls and keyed by position in the returned list, so it reflects only the most
 * recent withSectionHeaders call.
 */
val mapOfSectionHeaderPositions = mutableMapOf<Int, MailListSectionHeader>()

private val sectionsAdded: Int
    get() = mapOfSectionHeaderPositions.size

fun List<MailListItem>.withSectionHeaders(): List<MailListItem> {
    // Clearing first makes sectionsAdded start at zero for this list.
    mapOfSectionHeaderPositions.clear()
    val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    val thisYear = Calendar.getInstance().get(Calendar.YEAR)
    val result = mutableListOf<MailListItem>()
    // Only the count is used, to decide whether a leading ad gets the Today header.
    val mailsOfToday = this.filterIsInstance<MailListMailItem>()
        .filter { isToday(it.internalDate, today, thisYear) }
    val mailsOfTodayLength = mailsOfToday.size

    this.forEachIndexed { currentPosition, listItem ->
        // positions in the result are shifted by the headers inserted so far
        getSectionHeaderItemIfNeeded(today, thisYear, currentPosition + sectionsAdded, listItem, mailsOfTodayLength)
            ?.let {
                result.add(it)
            }
        result.add(listItem)
    }

    return result
}

private fun isToday(timestamp: Long, today: Int, thisYear: Int): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    val day = calendar[Calendar.DAY_OF_YEAR]
    val year = calendar[Calendar.YEAR]

    return today == day && thisYear == year
}

private fun getSectionHeaderItemIfNeeded(
    today: Int, thisYear: Int, index: Int, mail: MailListItem, mailsOfTodayLength: Int
): MailListSectionHeader? {
    return when {
        // An ad at result position 0 opens the Today section only when at least one mail is from
        // today.
        mail.isAd && index == 0 && mailsOfTodayLength > 0 -> getSectionHeaderIfNotAddedYet(
            index,
            MailListSectionHeader.Today
        )
        // After three headers have been added, no later item gets one.
        mail is MailListMailItem && sectionsAdded < 3 -> {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = mail.internalDate
            val day = calendar[Calendar.DAY_OF_YEAR]
            val year = calendar[Calendar.YEAR]
            // Crossing a year adds the mail year's length: today day 3, mail on day 360 of a
            // 365-day year gives 3 - 360 + 365 = 8, so Older.
            when {
                today == day && thisYear == year -> getSectionHeaderIfNotAddedYet(index, MailListSectionHeader.Today)
                (today - day + (thisYear - year) * calendar.getActualMaximum(Calendar.DAY_OF_YEAR)) <= 7 -> getSectionHeaderIfNotAddedYet(
                    index,
                    MailListSectionHeader.Last7Days
                )
                else -> getSectionHeaderIfNotAddedYet(index, MailListSectionHeader.Older)
            }
        }
        else -> null
    }
}

private fun getSectionHeaderIfNotAddedYet(position: Int, sectionHeader: MailListSectionHeader): MailListSectionHeader? {
    // A header already in the map returns null, so an item is never preceded by a repeated header.
    return if (!mapOfSectionHeaderPositions.containsValue(sectionHeader)) {
        mapOfSectionHeaderPositions[position] = sectionHeader
        sectionHeader
    } else {
        null
    }
}
