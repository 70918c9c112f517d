package com.meltarix.portal.android.mail.netid

import javax.inject.Scope

/**
 * One instance per NetID injection component.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class NetIdScope
