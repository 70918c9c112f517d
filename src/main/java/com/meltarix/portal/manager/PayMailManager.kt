package com.meltarix.portal.manager

/**
 * The user's paid products. There is no billing service here: it answers as for a user who has
 * bought nothing.
 */
class PayMailManager {

    fun isAdFreeCustomer(): Boolean = false
}
