package com.meltarix.portal.core

/**
 * The app's side of the PGP module, handed to [com.meltarix.android.pgp.PgpModule.init].
 */
class MailPgpModulePlugin
