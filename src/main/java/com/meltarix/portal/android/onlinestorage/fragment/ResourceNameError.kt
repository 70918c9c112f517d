package com.meltarix.portal.android.onlinestorage.fragment

/** Why a name entered for a resource is refused. */
enum class ResourceNameError {
    NAME_IS_EMPTY,
    NAME_NOT_VALID,
    NAME_TOO_LONG,
}
