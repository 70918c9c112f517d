package com.meltarix.portal.android.lib.commands

/**
 * A command failed.
 */
open class CommandException(message: String) : Exception(message)
