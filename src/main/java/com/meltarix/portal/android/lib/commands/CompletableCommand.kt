package com.meltarix.portal.android.lib.commands

/**
 * A command that runs to its end and returns nothing.
 */
interface CompletableCommand {

    @Throws(CommandException::class)
    fun doCommand()
}
