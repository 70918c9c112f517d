package com.meltarix.portal.database.orm

/**
 * A stored mail; [uid] is its remote uid (an ad row's: the ad's uuid).
 */
class Mail(val id: Long, val uid: String = "")
