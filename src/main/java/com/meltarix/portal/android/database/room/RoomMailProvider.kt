/*
 * Serves the mail and folder tables of MailDatabase to content-resolver callers, picking the table
 * from the URI's first path segment and running the raw query, insert, update or delete on Room's
 * underlying SQLite database. After each write it tells Room's invalidation tracker to check the
 * tables again and, unless the URI's last segment is no_update, notifies the content resolver for
 * that URI. Query cursors register their URI for those notifications. The companion builds the
 * URIs from the authority that getAuthority returns.
 */
package com.meltarix.portal.android.database.room

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.meltarix.portal.injection.ComponentProvider
import java.util.concurrent.atomic.AtomicInteger

/**
 * Gives content-resolver access to the mail and folder tables of [MailDatabase]. Writes notify
 * the table's URI, except through [getMailUriWithNoUpdate].
 */
class RoomMailProvider : ContentProvider() {

    /**
     * Fetched from the application component on every access rather than held in a field, so
     * nothing from it is needed while the provider is created.
     */
    private val database: MailDatabase
        get() = ComponentProvider.getApplicationComponent().mailDatabase()

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val query = SupportSQLiteQueryBuilder.builder(table(uri)).columns(projection)
            .selection(selection, selectionArgs).orderBy(sortOrder).create()
        // Projection, selection and sort order go straight into the SQL; a null projection selects
        // every column.
        return database.openHelper.readableDatabase.query(query).apply { setNotificationUri(context!!.contentResolver, uri) }
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/${table(uri)}"

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // CONFLICT_REPLACE lets a row with an existing key replace the old row instead of failing;
        // null values are passed as an empty ContentValues.
        val id = database.openHelper.writableDatabase.insert(table(uri), SQLiteDatabase.CONFLICT_REPLACE, values ?: ContentValues())
        changed(uri)
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Inserts all rows in one transaction: a throw skips setTransactionSuccessful, so
     * endTransaction rolls every row back. The count leaves out rows whose insert returned -1, and
     * observers are notified once for the whole batch.
     */
    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        val db = database.openHelper.writableDatabase
        var rows = 0
        db.beginTransaction()
        try {
            values.forEach { if (db.insert(table(uri), SQLiteDatabase.CONFLICT_REPLACE, it) != -1L) rows++ }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        changed(uri)
        return rows
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        database.openHelper.writableDatabase.update(table(uri), SQLiteDatabase.CONFLICT_REPLACE, values ?: ContentValues(), selection, selectionArgs)
            .also { changed(uri) }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        database.openHelper.writableDatabase.delete(table(uri), selection, selectionArgs).also { changed(uri) }

    /**
     * Only the first segment picks the table, so mail/no_update still writes the mail table.
     */
    private fun table(uri: Uri): String = when (uri.pathSegments.firstOrNull()) {
        MAIL -> MAIL
        FOLDER -> FOLDER
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private fun changed(uri: Uri) {
        // Room's observers only see writes made through Room unless told to look again.
        database.invalidationTracker.refreshVersionsAsync()
        if (uri.lastPathSegment != NO_UPDATE) context!!.contentResolver.notifyChange(uri, null)
    }

    companion object {
        private const val MAIL = "mail"
        private const val FOLDER = "folder"
        private const val NO_UPDATE = "no_update"
        /**
         * A counter shared across the process that starts at 0, so the first id handed out is 1.
         */
        private val loaderIds = AtomicInteger()

        /** A loader id no other caller gets, for loaders over this provider. */
        @JvmStatic
        fun getUniqueLoaderId(): Int = loaderIds.incrementAndGet()

        @JvmStatic
        fun getAuthority(context: Context): String = "${context.packageName}.roommailprovider"

        @JvmStatic
        fun getMailUri(authority: String): Uri = Uri.parse("content://$authority/$MAIL")

        /**
         * Writes through this URI still change the mail table and refresh Room's tracker, but they
         * skip notifyChange.
         */
        @JvmStatic
        fun getMailUriWithNoUpdate(authority: String): Uri = Uri.parse("content://$authority/$MAIL/$NO_UPDATE")

        @JvmStatic
        fun getFolderUri(authority: String): Uri = Uri.parse("content://$authority/$FOLDER")
    }
}
