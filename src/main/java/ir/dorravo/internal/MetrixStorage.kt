/*
 * Persists SDK values in the private "metrix_storage" SharedPreferences file. Primitive values go
 * in directly; objects and lists are encoded with the Moshi held by MetrixMoshi. The property
 * delegates read and write the preferences on every access instead of caching.
 */
package ir.dorravo.internal

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Keeps values across starts in SharedPreferences; objects and lists as JSON through MetrixMoshi.
 */
class MetrixStorage(private val metrixMoshi: MetrixMoshi, context: Context) {
    private val preferences = context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)

    /**
     * A list that is saved when an element is added; after changing an element, call save().
     */
    inner class StoredList<T> internal constructor(
        private val key: String,
        private val adapter: JsonAdapter<List<T>>,
        private val items: MutableList<T>
    ) : MutableList<T> by items {
        // Only add saves by itself; removing or setting through the delegated MutableList methods
        // needs an explicit save().
        override fun add(element: T): Boolean = items.add(element).also { save() }

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        fun save() = preferences.edit().putString(key, adapter.toJson(items)).apply()
    }

    fun <T> createStoredList(key: String, type: Class<T>): StoredList<T> {
        // The adapter is fixed when the list is created, so it uses the Moshi of that moment.
        val adapter = metrixMoshi.moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, type))
        // A missing key gives an empty list.
        val items = preferences.getString(key, null)?.let { adapter.fromJson(it) }.orEmpty()
        return StoredList(key, adapter, items.toMutableList())
    }

    fun storedBoolean(key: String, default: Boolean) = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getBoolean(key, default)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            preferences.edit().putBoolean(key, value).apply()
    }

    fun <T> storedObject(key: String, default: T, type: Class<T>) = object : ReadWriteProperty<Any?, T> {
        // A stored JSON value that decodes to null also yields the default.
        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            preferences.getString(key, null)?.let { metrixMoshi.moshi.adapter(type).fromJson(it) } ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
            preferences.edit().putString(key, metrixMoshi.moshi.adapter(type).toJson(value)).apply()
    }
}
