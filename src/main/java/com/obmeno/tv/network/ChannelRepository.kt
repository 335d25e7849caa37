package com.obmeno.tv.network

import android.util.Log
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import ui.TitleFormatter as LabelFormatter
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

// Carrega canais e EPG em paralelo e monta o catálogo: canais principais, EPG por id,
// categorias (tags dos canais) ordenadas por sid e variantes de qualidade.
class ChannelRepository(private val api: ChannelApi = ChannelApi.create()) {

    // Parse em streaming do /epg: de cada item lê o id e o array "epg", guardando só os
    // programas que cruzam a janela [agora - 3h, agora + 36h].
    private fun readEpgWindow(body: ResponseBody, nowMs: Long = System.currentTimeMillis()): Map<Int, List<EpgProgram>> {
        val winStart = nowMs - EPG_HOURS_BACK * HOUR_MS
        val winEnd = nowMs + EPG_HOURS_AHEAD * HOUR_MS
        val programsByEpg = HashMap<Int, List<EpgProgram>>()
        JsonReader(body.charStream()).use { reader ->
            reader.beginArray() // [
            while (reader.hasNext()) {
                var id: Int? = null
                var programs: List<EpgProgram> = emptyList()
                reader.beginObject() // item {
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "id" -> id = when (reader.peek()) {
                            // The id may be a number or a numeric string. An item with id "12.0"
                            // or with no id is dropped.
                            JsonToken.NUMBER, JsonToken.STRING -> reader.nextString().toIntOrNull()
                            else -> { reader.skipValue(); null }
                        }
                        "epg" -> programs = readPrograms(reader, winStart, winEnd)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject() // }
                // A repeated id overwrites the earlier entry.
                if (id != null) programsByEpg[id] = programs
            }
            reader.endArray() // ]
        }
        return programsByEpg
    }

    // Hora do programa em ms (epoch): número, string numérica ou ISO-8601.
    private fun readMillis(reader: JsonReader): Long? = when (reader.peek()) {
        // nextLong throws on a number that is not a whole long. That aborts the entire EPG parse,
        // which loadCatalog turns into an empty map.
        JsonToken.NUMBER -> reader.nextLong()
        JsonToken.STRING -> {
            val s = reader.nextString()
            // A digits-only string is read as epoch ms. Anything else must match the UTC pattern
            // with milliseconds and a literal Z; otherwise the time is null and the program is
            // dropped.
            s.toLongOrNull() ?: parseIso(s)
        }
        else -> { reader.skipValue(); null }
    }

    // Lê o array "epg" de um canal; só programas com início e fim conhecidos que cruzam
    // a janela [winStart, winEnd] viram EpgProgram.
    private fun readPrograms(reader: JsonReader, winStart: Long, winEnd: Long): List<EpgProgram> {
        // A null "epg" value yields no programs instead of failing in beginArray.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return emptyList()
        }
        val programs = ArrayList<EpgProgram>()
        reader.beginArray() // [
        while (reader.hasNext()) {
            reader.beginObject() // program {
            var pid: String? = null
            var name: String? = null
            var time: Long? = null
            var endTime: Long? = null
            var playbackUrl: String? = null
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "id" -> pid = reader.readText()
                    "name" -> name = reader.readText()
                    "time" -> time = readMillis(reader)
                    "endTime" -> endTime = readMillis(reader)
                    "playbackUrl" -> playbackUrl = reader.readText()
                    else -> reader.skipValue()
                }
            }
            reader.endObject() // }
            val s = time
            val e = endTime
            // This is an overlap test, not containment. With now = 0 the window is [-10_800_000,
            // 129_600_000] ms, so a program from -4h to -2h is kept because it ends inside it.
            if (s != null && e != null && e >= winStart && s <= winEnd) {
                programs += EpgProgram(id = pid, name = name, time = s, endTime = e, playbackUrl = playbackUrl)
            }
        }
        reader.endArray() // ]
        return programs
    }

    // Lê uma string opcional (null -> null).
    private fun JsonReader.readText(): String? =
        if (peek() == JsonToken.NULL) { nextNull(); null } else nextString()

    // Agrupa canais que são o mesmo canal em qualidades diferentes: separa o sufixo de
    // qualidade do nome-base e agrupa pelo nome-base sem diferenciar maiúsculas.
    // O principal é o de menor rank de qualidade; todas as variantes recebem o nome-base.
    private fun groupByQuality(
        list: List<Channel>
    ): Pair<List<Channel>, Map<Int, List<ChannelVariant>>> {
        data class Parsed(val channel: Channel, val baseName: String, val quality: String?)

        val parsed = list.map { ch ->
            val (base, quality) = splitQuality(ch.name?.init?.trim().orEmpty())
            Parsed(ch, base, quality)
        }
        val out = ArrayList<Channel>()
        val variants = LinkedHashMap<Int, List<ChannelVariant>>()
        // groupBy keeps first-appearance order, so main channels follow the input order of their
        // groups.
        for (group in parsed.groupBy { it.baseName.lowercase().ifEmpty { null } ?: Any() }.values) {
            // menor rank primeiro ⇒ o 1º vira o canal principal.
            val sorted = group.sortedBy { qualityRank(it.quality) }
            // The display name keeps the main member's casing, since grouping ignores case.
            val displayName = sorted.first().baseName
            // Renomeia todas as variantes para o nome-base de exibição.
            val rows = sorted.map {
                // A member without a suffix is labelled "SD" in the options.
                val c = it.channel
                (if (c.name?.init == displayName) c else c.copy(name = ChannelName(displayName))) to
                    (it.quality ?: "SD")
            }
            out += rows.first().first
            if (rows.size > 1) {
                val opts = rows.map { (c, q) -> ChannelVariant(quality = q, channel = c) }
                // Every member of a multi-quality group, the main one included, maps to the same
                // option list. Single-quality channels get no entry.
                rows.forEach { (c, _) -> variants[c.chid] = opts }
            }
        }
        return out to variants
    }

    /**
     * SimpleDateFormat is not thread-safe and ISO_FORMAT is shared by every instance, so parsing
     * is serialized. A ParseException yields null.
     */
    private fun parseIso(s: String): Long? = synchronized(ISO_FORMAT) {
        runCatching { ISO_FORMAT.parse(s)?.time }.getOrNull()
    }

    // Canais e EPG em paralelo; falha no EPG é registrada e vira mapa vazio.
    suspend fun loadCatalog(chUrl: String, epgUrl: String, token: String): Result<ChannelCatalog> =
        withContext(Dispatchers.IO) {
            try {
                coroutineScope {
                    // Inside coroutineScope, a channel failure cancels the EPG job and reaches the
                    // catch, failing the whole result. EPG errors are absorbed inside their own
                    // job.
                    val channelsDef = async { api.getChannels(chUrl, token) }
                    val epgDef = async {
                        // EPG é secundário: se falhar, não derruba o catálogo.
                        runCatching {
                            // A blank EPG URL skips the request entirely. use closes the body even
                            // when parsing throws.
                            if (epgUrl.isBlank()) emptyMap() else
                                api.getEpg(epgUrl, token).use { readEpgWindow(it) }
                        }.onFailure { Log.e(TAG, "getEpg falhou", it) }.getOrDefault(emptyMap())
                    }
                    val channels = channelsDef.await()
                    val epg = epgDef.await()

                    val (mainChannels, serverVariants) = groupByQuality(channels)

                    // Categorias = tags com nome dos canais principais, uma por id de tag.
                    val categories = LinkedHashMap<Int, ChannelGroupInfo>()
                    val categoryOrder = HashMap<Int, Int>()
                    mainChannels.forEach { ch ->
                        (ch.tags ?: emptyList()).forEach { tag ->
                            val name = tag.name?.init?.takeIf { it.isNotBlank() }?.trim() ?: return@forEach
                            // The first main channel carrying a tag id fixes that category's label
                            // and sid; later occurrences are ignored. Tags of non-main variants
                            // never count.
                            if (categories[tag.id] == null) {
                                categoryOrder[tag.id] = tag.sid ?: Int.MAX_VALUE
                                categories[tag.id] =
                                    // a chave é o id da tag; o rótulo é o nome formatado em maiúsculas.
                                    ChannelGroupInfo(tag.id.toString(), LabelFormatter.format(name).uppercase())
                            }
                        }
                    }
                    // Ordena pelo sid da tag; sem sid vai para o fim.
                    val orderedCategories = categories.values.sortedBy {
                        // sortedBy is stable, so tags with equal sid, or with no sid, keep
                        // first-seen order.
                        it.key.toIntOrNull()?.let { id -> categoryOrder[id] } ?: Int.MAX_VALUE
                    }

                    Result.success(ChannelCatalog(mainChannels, epg, orderedCategories, serverVariants))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    companion object {
        private const val TAG = "ChannelRepository"
        private const val HOUR_MS = 3_600_000L
        private const val EPG_HOURS_BACK = 3L
        private const val EPG_HOURS_AHEAD = 36L
        private val ISO_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        // Token de qualidade aceito no fim do nome (UHD, FHD, HD, SD, 4K, HEVC, ALT…,
        // opcionalmente com sobrescritos) ou só sobrescritos.
        private val QUALITY_TOKEN = Regex(
            "^(?:UHD|FHD|FULLHD|HD\\+?|SD|4K|8K|HDR|H\\.?26[45]|HEVC|ALT\\d?|LITE)[²³¹]*$|^[²³¹]+$",
            RegexOption.IGNORE_CASE
        )

        // Separa o NOME-BASE do sufixo de QUALIDADE. Só tokens no FIM do nome contam;
        // token de qualidade no meio faz parte do nome-base. Sem sufixo ⇒ qualidade null.
        internal fun splitQuality(rawName: String): Pair<String, String?> {
            val tokens = rawName.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.toMutableList()
            val suffix = ArrayDeque<String>()
            // remove do FIM enquanto o último token for de qualidade (e houver base restante);
            // "FULL HD" é tratado como um único sufixo.
            while (tokens.size > 1) {
                var tok = tokens.last()
                val n = tokens.size
                // n > 2 keeps a base token in front of "FULL HD". The bare name "FULL HD" instead
                // splits into base "FULL" and quality "HD".
                if (tok.equals("HD", true) && n > 2 && tokens[n - 2].equals("FULL", true)) {
                    tokens.removeAt(tokens.lastIndex); tokens.removeAt(tokens.lastIndex); tok = "FULL HD"
                } else if (!QUALITY_TOKEN.containsMatchIn(tok)) break
                else tokens.removeAt(tokens.lastIndex)
                suffix.addFirst(tok)
            }
            val base = tokens.joinToString(" ")
            val sufUpper = suffix.joinToString(" ").uppercase()
            // o sufixo fica na ordem original do nome (ex.: "FULL HD").
            val quality = sufUpper.ifBlank { null }
            return base to quality
        }

        // Rank usado para ordenar variantes (menor = principal), pelo 1º token sem
        // sobrescritos; sufixo com mais de um token ou com sobrescrito soma 0.25.
        internal fun qualityRank(q: String?): Double {
            // With no suffix the rank is 0.0, below every suffixed variant, so a plain-named
            // channel becomes the group's main channel.
            if (q == null) return 0.0
            val tok = q.split(' ').firstOrNull { it.isNotEmpty() }.orEmpty().trimEnd('²', '³', '¹')
            val core = when {
                tok == "HD" || tok == "HD+" -> 1.0; "ALT" in tok -> 2.0; tok == "FHD" -> 3.0; tok == "FULL" || tok == "FULLHD" -> 3.5
                tok == "SD" -> 4.0; tok == "H264" || tok == "H.264" -> 4.5; tok == "4K" || tok == "8K" || tok == "UHD" -> 6.0
                tok == "H265" || tok == "H.265" || tok == "HEVC" || tok == "HDR" -> 5.5; else -> 5.0
            }
            // Any suffix longer than its first token adds 0.25, whether from superscripts or extra
            // tokens. For example, "HD²" ranks 1.25 and "FULL HD" ranks 3.5 + 0.25 = 3.75.
            return core + if (q.length > tok.length || ' ' in q) 0.25 else 0.0
        }
    }
}
