package com.meltarix.portal.ui.dialog

import android.content.Context

/** Whether mails swiped in a folder without undo are deleted without asking first. */
class ConfirmDeletePreferences(context: Context) {

    private val prefs = context.getSharedPreferences("confirm_delete", Context.MODE_PRIVATE)

    var directlyDelete: Boolean
        get() = prefs.getBoolean(KEY, false)
        set(value) = prefs.edit().putBoolean(KEY, value).apply()

    private companion object {
        const val KEY = "directly_delete_not_undoable_swipes"
    }
}
