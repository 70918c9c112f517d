package com.meltarix.portal.util.viewmodel

/**
 * A LiveData value that is meant to be handled once, such as a request to show a dialog: after a
 * configuration change the observer gets the value again, but [getContentIfNotHandled] gives null.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    fun getContentIfNotHandled(): T? =
        if (handled) {
            null
        } else {
            handled = true
            content
        }
}
