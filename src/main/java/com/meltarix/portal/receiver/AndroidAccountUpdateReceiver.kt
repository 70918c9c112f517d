package com.meltarix.portal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.injection.ComponentProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The system tells here that its accounts changed; mail accounts whose Android account is gone are
 * then removed, off the main thread.
 */
class AndroidAccountUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        CoroutineScope(ComponentProvider.getApplicationComponent().backgroundDispatcher()).launch {
            try {
                AndroidAccountUpdateHandlerCommand().doCommand()
            } catch (e: CommandException) {
                Timber.e(e, "Handling the account change failed")
            } finally {
                pendingResult.finish()
            }
        }
    }
}
