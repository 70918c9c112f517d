/*
 * Lazily prepares a module's REST services before each request and then hands the request to the
 * shared mail communicator. Subclasses say whether they are ready and know how to build their
 * services. When a module is not ready and a PAC is available, executeNetworkCallable calls
 * initService once, then checks readiness again before making the call.
 */
package com.meltarix.portal.network

import android.content.Context

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.auth.NetworkCallable

import retrofit2.Response

abstract class ModuleNetworkCommunicator(
        protected val mailCommunicator: MailCommunicator,
        private val serviceScopeProvider: ServiceScopeProvider) {

    @Throws(RequestException::class)
    fun <T> executeNetworkCallable(callable: NetworkCallable<T>): Response<T> {
        if (!isCommunicatorReady()) {
            val pac = mailCommunicator.requestPAC()
            if (pac != null) {
                val context = mailCommunicator.context
                initService(context)
            }
        }

        // This second check catches both a null PAC and an initService that built nothing, so
        // callers get a RequestException and not a null-service crash.
        if (!isCommunicatorReady()) {
            throw RequestException("Communicator not ready maybe the restService is not initialized yet")
        }

        return mailCommunicator.executeNetworkCall(callable, serviceScopeProvider)
    }

    @Throws(RequestException::class)
    abstract fun initService(context: Context)

    abstract fun isCommunicatorReady(): Boolean
}
