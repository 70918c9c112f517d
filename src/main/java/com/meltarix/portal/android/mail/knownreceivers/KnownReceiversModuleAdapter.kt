package com.meltarix.portal.android.mail.knownreceivers

/**
 * What the known-receivers module asks of the app. Every member has a default, so an adapter
 * that overrides nothing is valid.
 */
interface KnownReceiversModuleAdapter
