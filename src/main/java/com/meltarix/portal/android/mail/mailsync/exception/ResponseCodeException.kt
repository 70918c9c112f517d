package com.meltarix.portal.android.mail.mailsync.exception

import com.meltarix.portal.android.lib.commands.CommandException

/**
 * The server answered [command] with the unexpected HTTP [code].
 */
class ResponseCodeException(val command: String, val code: Int) :
    CommandException("$command failed with response code $code")
