package com.meltarix.portal.android.lib.appmon.events

/**
 * An app-monitoring event: a name and the values measured with it.
 */
abstract class AppMonEvent(val name: String) {

    abstract val values: Map<String, Any>
}
