package com.meltarix.portal.android.mail.mailsync.operation

import com.meltarix.portal.android.lib.RequestException
import java.io.IOException

object OperationHelper {

    /** A retry waits for the network when the failure was the network's. */
    @JvmStatic
    fun shouldScheduleForInternet(e: Exception): Boolean =
        e is IOException || (e is RequestException && e.innerException is IOException)
}
