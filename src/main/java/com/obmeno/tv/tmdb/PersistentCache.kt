package com.obmeno.tv.tmdb

import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type

/**
 * A string-keyed map kept as one JSON file on disk ([type] is the map's type). Loaded on first
 * use, written whole on every put (through a temporary file); safe to share between threads.
 * An unreadable file counts as empty.
 */
class PersistentCache<T>(private val file: File, private val type: Type) {
    private val gson = Gson()
    private var map: MutableMap<String, T>? = null

    @Synchronized
    fun get(key: String): T? = load()[key]

    @Synchronized
    fun put(key: String, value: T) {
        val m = load()
        m[key] = value
        runCatching {
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            tmp.writeText(gson.toJson(m, type))
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file, overwrite = true)
                tmp.delete()
            }
        }
    }

    private fun load(): MutableMap<String, T> {
        map?.let { return it }
        val loaded = runCatching {
            if (file.exists()) gson.fromJson<Map<String, T>>(file.readText(), type) else null
        }.getOrNull()
        return HashMap<String, T>(loaded ?: emptyMap()).also { map = it }
    }
}
