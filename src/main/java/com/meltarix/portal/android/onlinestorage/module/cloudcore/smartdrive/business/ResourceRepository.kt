/*
 * Each method forwards to one REST call inside withContext on the injected dispatcher and returns
 * its answer unchanged. Rename and description edits both go through the PATCH call, each with a
 * one-key body.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.FolderPath
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Share
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Reads and changes resources at the online-storage service, off the calling thread. Failures
 * come out as the exceptions of the REST client (IOException, retrofit2.HttpException).
 */
class ResourceRepository(
    private val restInterface: SmartDriveRestInterface,
    private val backgroundDispatcher: CoroutineDispatcher,
) {

    /**
     * withContext suspends the caller until the call returns and rethrows any failure in the
     * caller.
     */
    suspend fun getResource(resourceId: String): Resource =
        withContext(backgroundDispatcher) { restInterface.getResource(resourceId) }

    suspend fun getChildren(folderId: String): List<Resource> =
        withContext(backgroundDispatcher) { restInterface.getChildren(folderId) }

    suspend fun getFolders(): List<FolderPath> =
        withContext(backgroundDispatcher) { restInterface.getFolders() }

    /**
     * Sends a body such as {"name": "beach.jpg"} and returns the resource as the service answers
     * it.
     */
    suspend fun rename(resourceId: String, newName: String): Resource =
        withContext(backgroundDispatcher) { restInterface.updateResource(resourceId, mapOf("name" to newName)) }

    suspend fun updateDescription(resourceId: String, description: String): Resource =
        withContext(backgroundDispatcher) { restInterface.updateResource(resourceId, mapOf("description" to description)) }

    /**
     * Returns Unit; callers learn the new parent only by reading the resource again, as the media
     * detail does.
     */
    suspend fun move(resourceIds: List<String>, targetParentId: String) =
        withContext(backgroundDispatcher) {
            restInterface.move(SmartDriveRestInterface.MoveRequest(resourceIds, targetParentId))
        }

    suspend fun createShare(resourceId: String): Share =
        withContext(backgroundDispatcher) { restInterface.createShare(resourceId) }

    suspend fun deleteShare(resourceId: String, shareId: String) =
        withContext(backgroundDispatcher) { restInterface.deleteShare(resourceId, shareId) }

    /**
     * The browser falls back to this id when no folder is given.
     */
    companion object {
        /** The id the service takes for the root folder. */
        const val ROOT_ID = "root"
    }
}
