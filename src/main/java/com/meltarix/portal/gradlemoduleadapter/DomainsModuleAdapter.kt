package com.meltarix.portal.gradlemoduleadapter

/**
 * The app's side of the e-mail domains module, handed to
 * [com.meltarix.portal.android.mail.emig.EmigDomainsModule.init].
 */
class DomainsModuleAdapter
