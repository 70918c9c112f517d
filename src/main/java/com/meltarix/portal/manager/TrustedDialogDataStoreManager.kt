package com.meltarix.portal.manager

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

/**
 * Stores the settings of the trusted dialog with an image: the folders whose mails may show it,
 * the minimum distance between two such mails and their maximum age in days.
 */
class TrustedDialogDataStoreManager(
    context: Context,
    private val backgroundDispatcher: CoroutineDispatcher,
) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The folders, kept as the comma-separated text they were set with; "" means no folders. */
    val foldersWithImagesFlow: Flow<List<String>> = preferenceFlow(KEY_FOLDERS_WITH_IMAGES) {
        getString(KEY_FOLDERS_WITH_IMAGES, "").orEmpty()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    fun getMinDistance(): Flow<Int> = preferenceFlow(KEY_MIN_DISTANCE) {
        getInt(KEY_MIN_DISTANCE, DEFAULT_MIN_DISTANCE)
    }

    fun getMaxAgeInDays(): Flow<Int> = preferenceFlow(KEY_MAX_AGE_IN_DAYS) {
        getInt(KEY_MAX_AGE_IN_DAYS, DEFAULT_MAX_AGE_IN_DAYS)
    }

    suspend fun setFoldersWithImages(folders: String) = write { putString(KEY_FOLDERS_WITH_IMAGES, folders) }

    suspend fun setMinDistanceBetweenImageTrustedMails(minDistance: Int) =
        write { putInt(KEY_MIN_DISTANCE, minDistance) }

    suspend fun setMaxAgeInDaysImageTrustedMails(maxAgeInDays: Int) =
        write { putInt(KEY_MAX_AGE_IN_DAYS, maxAgeInDays) }

    private suspend fun write(change: SharedPreferences.Editor.() -> Unit) {
        withContext(backgroundDispatcher) {
            preferences.edit().apply(change).commit()
        }
    }

    // Emits the stored value, then the new one after each change of the key.
    private fun <T> preferenceFlow(key: String, read: SharedPreferences.() -> T): Flow<T> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { changed, changedKey ->
            if (changedKey == key) trySend(changed.read())
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(preferences.read())
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    companion object {
        private const val PREFERENCES_NAME = "TrustedDialogPreferences"
        private const val KEY_FOLDERS_WITH_IMAGES = "folders_with_images"
        private const val KEY_MIN_DISTANCE = "min_distance_between_image_trusted_mails"
        private const val KEY_MAX_AGE_IN_DAYS = "max_age_in_days_image_trusted_mails"

        // The same defaults the debug panel stores for an empty field.
        private const val DEFAULT_MIN_DISTANCE = 5
        private const val DEFAULT_MAX_AGE_IN_DAYS = 14
    }
}
