package com.meltarix.portal.mail.maillist.view.ads

/** The debug settings of the swipe upsell. */
class Swipe2UpsellDebugPreferences
