package com.meltarix.portal.database.orm

/**
 * A stored mail.
 */
class Mail(val id: Long)
