package com.meltarix.portal.mail.maillist.view.spotlight

/** The One Inbox hint to show: on the category toggle, on the expand icon, or none. */
enum class SpotLightMode { TOGGLE, ICON, NONE }
