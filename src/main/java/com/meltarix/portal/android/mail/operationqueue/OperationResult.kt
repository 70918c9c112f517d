package com.meltarix.portal.android.mail.operationqueue

/**
 * How a queued operation ended: done, failed for good, or to be run again (once the device is
 * online again when [RETRY.scheduleForInternet]).
 */
sealed class OperationResult {

    class SUCCESS : OperationResult()

    class FAILED(val message: String, val exception: Throwable? = null) : OperationResult()

    class RETRY(val message: String, val exception: Throwable, val scheduleForInternet: Boolean) : OperationResult()
}
