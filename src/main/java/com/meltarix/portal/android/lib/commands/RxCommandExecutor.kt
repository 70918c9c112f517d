package com.meltarix.portal.android.lib.commands

import timber.log.Timber
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs commands off the calling thread, on a pool shared by all executors. A command that throws
 * is logged; the exception goes no further.
 */
class RxCommandExecutor {

    fun execute(command: () -> Unit) {
        BACKGROUND.execute {
            try {
                command()
            } catch (e: Exception) {
                Timber.e(e, "Command failed")
            }
        }
    }

    private companion object {
        val BACKGROUND: ExecutorService = Executors.newCachedThreadPool()
    }
}
