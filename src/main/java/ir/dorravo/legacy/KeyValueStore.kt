/*
 * Looks up values in the old key-value SQLite file one call at a time: each get opens the file
 * read-only, queries one key and closes it again. LegacyDatabaseHolder holds the shared store and
 * stays null until something assigns it.
 */
package ir.dorravo.legacy

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Reads the key-value tables (long_store, store) that older SDK versions kept in an SQLite file.
 * A missing file, table or key throws a RuntimeException, which callers take as not found.
 */
internal class KeyValueStore(private val context: Context) {
    fun get(table: String, key: String): Any? {
        val file = context.getDatabasePath(DATABASE_NAME)
        if (!file.exists()) throw NoSuchElementException("No legacy store")
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { database ->
            database.query(table, arrayOf("value"), "key = ?", arrayOf(key), null, null, null).use {
                if (!it.moveToFirst()) throw NoSuchElementException("No $key in $table")
                // Integer columns come back as Long. Any other type is read as a string, so a SQL
                // NULL value returns null.
                return if (it.getType(0) == Cursor.FIELD_TYPE_INTEGER) it.getLong(0) else it.getString(0)
            }
        }
    }

    companion object {
        const val DATABASE_NAME = "key_value_store.db"
    }
}

internal object LegacyDatabaseHolder {
    var instance: KeyValueStore? = null
}
