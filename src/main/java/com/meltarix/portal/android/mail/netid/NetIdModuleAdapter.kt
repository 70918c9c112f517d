package com.meltarix.portal.android.mail.netid

/**
 * The app's side of the NetID module, handed to [NetIdModule.init].
 */
interface NetIdModuleAdapter
