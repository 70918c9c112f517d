/*
 * Stores one inbox ad from the ad server with its tracking URLs, targeting values and local state
 * (read, deleted, last tracked). Room cannot store lists or maps directly, so the nested
 * Converters class turns them into JSON text and back. Each instance gets a random uuid unless one
 * is given, and the unique index on uuid makes a second insert with the same uuid fail.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.meltarix.portal.model.MessageType
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * An inbox ad of an account as the ad server sent it, for the inbox ("inbox") or a smart category
 * ([folderType]). Its mail-table rows carry its [uuid]. [expiresAt] 0 means it does not expire.
 */
@Entity(tableName = "inbox_ad", indices = [Index("uuid", unique = true), Index("accountUuid", "folderType")])
@TypeConverters(InboxAdData.Converters::class)
data class InboxAdData(
    val position: Int,
    val sender: String,
    val subject: String,
    val preview: String,
    val promotext: String,
    val type: MessageType,
    val contentUrl: String,
    val optoutUrl: String,
    val targeting: Map<String, String>,
    val expiresAt: Long,
    val highIconUri: String,
    val avatarIconUri: String,
    val deleteResponseUrls: List<String>,
    val displayResponseUrls: List<String>,
    val clickResponseUrls: List<String>,
    val accountUuid: String,
    val isValidIba: Boolean,
    val isFallback: Boolean = false,
    val campaignId: String,
    val bannerId: String,
    val folderType: String,
    val closeButtonDelay: Long,
    val showVisuals: Boolean,
    val parentAdUid: String = "",
    @PrimaryKey(autoGenerate = true) var adId: Long = 0,
    val uuid: String = UUID.randomUUID().toString(),
    var isRead: Boolean = false,
    var isDeleted: Boolean = false,
    var lastTracked: Long = 0,
) {
    class Converters {
        /**
         * Encodes a list as a JSON array, for example ["a","b"] becomes ["a","b"] as text, and an
         * empty list becomes [].
         */
        @TypeConverter
        fun fromList(list: List<String>): String = JSONArray(list).toString()

        /**
         * Rebuilds the list in array order. Text that is not a JSON array throws JSONException.
         */
        @TypeConverter
        fun toList(json: String): List<String> = JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }

        /**
         * Encodes the map as a JSON object; an empty map becomes {}.
         */
        @TypeConverter
        fun fromMap(map: Map<String, String>): String = JSONObject(map).toString()

        /**
         * associateWith builds the map in the order the JSON keys iterate. Invalid JSON throws
         * JSONException.
         */
        @TypeConverter
        fun toMap(json: String): Map<String, String> =
            JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.getString(it) } }
    }
}
