package com.meltarix.portal.android.mail.netid.di

import com.meltarix.portal.android.mail.netid.NetIdScope
import com.meltarix.portal.android.mail.netid.ui.NetIdActivity
import dagger.Component

/**
 * The NetID graph. Written by hand as [DaggerNetIdInjectionComponent]; [NetIdModule] builds it.
 */
@NetIdScope
@Component(modules = [NetIdInjectionModule::class])
internal interface NetIdInjectionComponent {

    fun inject(activity: NetIdActivity)
}
