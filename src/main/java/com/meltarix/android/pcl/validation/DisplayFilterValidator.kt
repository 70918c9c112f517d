/*
 * Parses raw JSON into the subclass's filter type and passes the result, with the display count
 * and tag, to the subclass's isValid check. Read failures are logged and reported as false.
 */
package com.meltarix.android.pcl.validation

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException
import com.fasterxml.jackson.module.kotlin.KotlinModule

import java.io.IOException

import timber.log.Timber

abstract class DisplayFilterValidator<T>(private val type: Class<T>) {

    /**
     * Unknown JSON fields make reading fail instead of being ignored, and the Kotlin module lets
     * Jackson build Kotlin classes through their constructors.
     */
    private val objectMapper = ObjectMapper()
        .apply { configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true) }
        .apply { registerModule(KotlinModule()) }

    suspend fun checkValid(rawJson: String?, displayCount: Int, tag: String?): Boolean {
        return try {
            val filter = objectMapper.readValue(rawJson.orEmpty(), type)
            return isValid(filter, displayCount, tag)
        } catch (e: IOException) {
            if (e is UnrecognizedPropertyException) {
                Timber.w(e, "Failed parsing filter")
            } else {
                Timber.e(e, "Failed parsing filter")
            }
            false
        }
    }

    abstract suspend fun isValid(displayFilter: T, displayCount: Int, tag: String?): Boolean
}
