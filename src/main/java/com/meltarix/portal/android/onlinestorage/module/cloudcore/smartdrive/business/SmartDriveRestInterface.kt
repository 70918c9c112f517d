/*
 * Retrofit declaration of the online-storage endpoints. Retrofit generates the implementation and
 * runs each suspend call, decoding bodies with the Jackson converter set up in the injection
 * module.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.FolderPath
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Share
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/** The online-storage service's REST calls (base: R.string.online_storage_base_url). */
interface SmartDriveRestInterface {

    /**
     * Paths are relative to the base URL, e.g. id abc gives resources/abc under it; Retrofit needs
     * that base URL to end in a slash.
     */
    @GET("resources/{id}")
    suspend fun getResource(@Path("id") resourceId: String): Resource

    @GET("resources/{id}/children")
    suspend fun getChildren(@Path("id") folderId: String): List<Resource>

    @GET("folders")
    suspend fun getFolders(): List<FolderPath>

    /** Changes the fields named in [changes] ("name", "description") and answers the new state. */
    @PATCH("resources/{id}")
    suspend fun updateResource(@Path("id") resourceId: String, @Body changes: Map<String, String>): Resource

    @POST("move")
    suspend fun move(@Body request: MoveRequest)

    @POST("resources/{id}/shares")
    suspend fun createShare(@Path("id") resourceId: String): Share

    @DELETE("resources/{id}/shares/{shareId}")
    suspend fun deleteShare(@Path("id") resourceId: String, @Path("shareId") shareId: String)

    /**
     * Jackson writes it from its properties, e.g. {"resourceIds":["a","b"],"targetParentId":"c"}.
     */
    class MoveRequest(val resourceIds: List<String>, val targetParentId: String)
}
