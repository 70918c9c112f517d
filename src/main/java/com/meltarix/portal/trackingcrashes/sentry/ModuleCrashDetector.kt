/*
 * Works out which app module a crash belongs to, for the "module" tag. It gathers the exceptions
 * from every exception interface on the event and first looks for a known package name inside
 * their messages. If none matches, it looks inside the module fields of their stack frames. It
 * falls back to "mail" when neither source matches or anything throws. PACKAGE_TO_MODULE_NAME
 * holds the only mapping, so the result is either "cloud" or "mail".
 */
package com.meltarix.portal.trackingcrashes.sentry

import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface
import io.sentry.event.interfaces.SentryException
import io.sentry.event.interfaces.SentryInterface
import io.sentry.event.interfaces.SentryStackTraceElement
import timber.log.Timber
import java.util.LinkedHashMap

object ModuleCrashDetector {

    private const val FALLBACK_MODULE_NAME: String = "mail"

    /**
     * Keys are matched as substrings, so a package below this one, such as one ending in
     * ".onlinestorage.ui", also maps to "cloud". Adding an entry here is enough to recognise
     * another module.
     */
    private val PACKAGE_TO_MODULE_NAME: Map<String, String> = mapOf(
            "com.meltarix.portal.android.onlinestorage" to "cloud")

    @JvmStatic
    fun getModuleNameForCrash(eventBuilder: EventBuilder): String {
        try {
            val event = eventBuilder.event
            val sentryInterfaces = event.sentryInterfaces
            val exceptionInterfaces: MutableMap<String, SentryInterface> = LinkedHashMap()
            for (entry in sentryInterfaces) {
                // Both the interface name and the runtime type are checked before an entry is
                // collected, so the cast to ExceptionInterface below cannot fail. The
                // LinkedHashMap keeps the event's own order of interfaces.
                if (ExceptionInterface.EXCEPTION_INTERFACE == entry.value.interfaceName && entry.value is ExceptionInterface) {
                    exceptionInterfaces[entry.key] = entry.value
                }
            }
            val sentryExceptions: MutableList<SentryException> = ArrayList()
            for (exceptionInterfacesEntry in exceptionInterfaces.entries) {
                val exceptionInterface = exceptionInterfacesEntry.value as ExceptionInterface
                sentryExceptions.addAll(exceptionInterface.exceptions)
            }

            // Messages take priority over stack traces. An exception whose message mentions the
            // cloud package yields "cloud" even if its frames all come from other packages.
            return (findModuleInExceptionMessages(sentryExceptions) ?: findModuleInStackTraces(sentryExceptions)) ?: FALLBACK_MODULE_NAME

        } catch (e: Exception) {
            Timber.e(e, "Unexpected exception")
        }

        return FALLBACK_MODULE_NAME
    }

    /**
     * Null and empty messages are skipped, so they never reach the non-null assertion in
     * findMatchingModuleKey.
     */
    private fun findModuleInExceptionMessages(sentryExceptions: List<SentryException>): String? {
        val exceptionMessages: MutableList<String?> = ArrayList()
        for (exception in sentryExceptions) {
            val msg = exception.exceptionMessage
            if (msg != null) {
                if (msg.isNotEmpty()) {
                    exceptionMessages.add(exception.exceptionMessage)
                }
            }
        }
        return findMatchingModuleKey(exceptionMessages)
    }

    /**
     * Frames from all exceptions are flattened in order, and each frame's module field serves as
     * its package name.
     */
    private fun findModuleInStackTraces(sentryExceptions: List<SentryException>): String? {
        val stackTraceElements: MutableList<SentryStackTraceElement> = ArrayList()
        for (exception in sentryExceptions) {
            val stackTrace = exception.stackTraceInterface.stackTrace
            stackTraceElements.addAll(stackTrace.asIterable())
        }
        val packageNames: MutableList<String?> = ArrayList()
        for (stackTraceElement in stackTraceElements) {
            packageNames.add(stackTraceElement.module)
        }
        return findMatchingModuleKey(packageNames)

    }

    /**
     * The first pass keeps only names that contain a known package key. The second pass maps each
     * kept name to the value of its first matching entry. The result is the module of the earliest
     * matching name: for example, ["java.lang", "com.meltarix.portal.android.onlinestorage.Sync"]
     * gives "cloud". An empty or unmatched list gives null, so the caller can try the next source.
     */
    private fun findMatchingModuleKey(names: List<String?>): String? {
        val packageList: MutableList<String?> = ArrayList()
        for (packageName in names) {
            val moduleList: MutableMap<String?, String?> = LinkedHashMap()
            for (modulePackageToNameEntry in PACKAGE_TO_MODULE_NAME.entries) {
                if (packageName!!.contains(modulePackageToNameEntry.key)) {
                    moduleList[modulePackageToNameEntry.key] = modulePackageToNameEntry.value
                }
            }
            if (moduleList.isNotEmpty()) {
                packageList.add(packageName)
            }
        }

        val moduleNames: MutableList<Any?> = ArrayList()
        for (packageName in packageList) {
            val moduleList: MutableMap<String?, String?> = LinkedHashMap()
            for (modulePackageToNameEntry in PACKAGE_TO_MODULE_NAME.entries) {
                if (packageName!!.contains(modulePackageToNameEntry.key)) {
                    moduleList[modulePackageToNameEntry.key] = modulePackageToNameEntry.value
                }
            }
            // moduleList is never empty here, because only names that matched in the first pass
            // reach this loop, so next() does not throw.
            moduleNames.add(moduleList.values.iterator().next())
        }

        return moduleNames.firstOrNull() as String?
    }
}
