package com.obmeno.tv.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Hora de programa do EPG em ms (epoch) quando o [EpgProgram] passa pelo Gson: número, string
 * numérica ou ISO-8601 UTC com milissegundos e Z (como o parser em stream do ChannelRepository).
 */
class EpochMillisAdapter : TypeAdapter<Long?>() {

    override fun write(out: JsonWriter, value: Long?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(reader: JsonReader): Long? = when (reader.peek()) {
        JsonToken.NUMBER -> reader.nextLong()
        JsonToken.STRING -> reader.nextString().let { s -> s.toLongOrNull() ?: parseIso(s) }
        else -> { reader.skipValue(); null }
    }

    private fun parseIso(s: String): Long? = runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(s)?.time
    }.getOrNull()
}
