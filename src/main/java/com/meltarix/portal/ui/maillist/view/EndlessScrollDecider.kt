package com.meltarix.portal.ui.maillist.view

/** Tells when a list scrolled down far enough that the next mails should be loaded. */
class EndlessScrollDecider {

    fun shouldLoadMoreMails(dy: Int, lastVisibleItemPosition: Int, itemCount: Int): Boolean =
        dy > 0 && itemCount > 0 && lastVisibleItemPosition >= itemCount - VISIBLE_THRESHOLD

    private companion object {
        const val VISIBLE_THRESHOLD = 5
    }
}
