package com.meltarix.portal.injection

/**
 * Holds the application component. The Application sets it in onCreate, before anything asks for
 * it.
 */
object ComponentProvider {

    private lateinit var component: ApplicationComponent

    @JvmStatic
    fun getApplicationComponent(): ApplicationComponent = component

    @JvmStatic
    fun setApplicationComponent(applicationComponent: ApplicationComponent) {
        component = applicationComponent
    }
}
