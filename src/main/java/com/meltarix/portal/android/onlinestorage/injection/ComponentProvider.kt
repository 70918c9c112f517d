package com.meltarix.portal.android.onlinestorage.injection

/**
 * Holds the online-storage component. The Application sets it in onCreate, before any screen of
 * the module asks for it.
 */
object ComponentProvider {

    private lateinit var component: OnlineStorageComponent

    @JvmStatic
    fun getApplicationComponent(): OnlineStorageComponent = component

    @JvmStatic
    fun setApplicationComponent(onlineStorageComponent: OnlineStorageComponent) {
        component = onlineStorageComponent
    }
}
