/*
 * Gathers undoable swipe items and hands a copy of the current batch to a callback that shows the
 * undo UI. A new item starts a fresh batch unless the callback reports the undo UI as still shown.
 */
package com.meltarix.portal.util

class SwipeUndoHandler<T>(
        private val callback: SwipeUndoHandlerCallback<T>
) {

    private val currentUndoables = mutableListOf<T>()

    fun addUndoable(undoable: T) {
        if (callback.isUndoUiCurrentlyShown() != true) {
            currentUndoables.clear()
        }

        currentUndoables.add(undoable)
        showUi()
    }

    private fun showUi() {
        // The copy keeps later additions or clears from changing the list the callback received.
        callback.showUndoUi(ArrayList(currentUndoables))
    }

    fun discardUndos() {
        currentUndoables.clear()
    }

    interface SwipeUndoHandlerCallback<T> {
        fun isUndoUiCurrentlyShown(): Boolean
        fun showUndoUi(undoables: List<T>)
    }
}
