package com.meltarix.portal.gradlemoduleadapter

import com.meltarix.portal.android.mail.netid.NetIdModuleAdapter

/**
 * The app's [NetIdModuleAdapter], handed to
 * [com.meltarix.portal.android.mail.netid.NetIdModule.init].
 */
class NetIdModuleAdapterImpl : NetIdModuleAdapter
