package com.obmeno.tv.network

import android.content.Context
import android.content.SharedPreferences
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

object GatewayHosts {

    fun normalize(raw: String?): String? {
        val h = raw?.trim()?.lowercase().orEmpty()
        // 253 is the longest DNS name. The regex allows labels of 1–63 chars and needs at least
        // one dot, so "localhost" is rejected.
        if (h.isEmpty() || h.length > 253) return null
        return if (HOST_RE.matches(h)) h else null
    }
    private val HOST_RE =
        Regex("^[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?)+$")

    private const val DOWN_MS = 15 * 60_000L // 15 min
    private const val MAX_EXTRAS = 6
    private const val PREFS = "gw_hosts"
    private const val KEY_EXTRAS = "extras"
    private const val KEY_DOWN_PREFIX = "down_"

    @Volatile
    private var prefs: SharedPreferences? = null

    @Volatile
    private var extras: List<String> = emptyList()

    private val downUntil = ConcurrentHashMap<String, Long>()
    private val reported = ConcurrentHashMap.newKeySet<String>()

    @Volatile
    var reportHook: ((String) -> Unit)? = null
    internal var clockMs: () -> Long = { System.currentTimeMillis() }
    internal var primaryProvider: () -> String = { hostOf(Bootstrap.INSTANCE.gatewayBaseUrl) }
    internal var backupsProvider: () -> List<String> = { Bootstrap.INSTANCE.gatewayBackupHosts }

    /** Loads the persisted extra hosts and down marks; no-op once initialized. */
    fun init(context: Context) {
        // A failed getSharedPreferences leaves prefs null, so a later init call retries; without
        // prefs, marks and extras live in memory only.
        if (prefs != null) return
        val p = runCatching {
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }.getOrNull() ?: return
        prefs = p
        runCatching {
            extras = parseList(p.getString(KEY_EXTRAS, null))
            val now = clockMs()
            for ((k, v) in p.all) {
                // A mark is restored only if it is still in the future and at most twice DOWN_MS
                // (30 min) ahead, so a value written under a clock that has since moved back
                // cannot hold a host down longer.
                if (k.startsWith(KEY_DOWN_PREFIX) && v is Long && v > now &&
                    v - now <= DOWN_MS * 2) {
                    downUntil[k.removePrefix(KEY_DOWN_PREFIX)] = v
                }
            }
        }
    }

    /** CSV/space/newline/quote/bracket-tolerant, validated. */
    fun parseList(raw: String?): List<String> {
        // For example, `["A.com", b.com]` becomes [a.com, b.com].
        return (raw ?: "")
            .split(',', ';', ' ', '\n', '"', '[', ']')
            .mapNotNull { normalize(it) }
            .distinct()
            .take(MAX_EXTRAS)
    }

    /**
     * Record validated extra hosts (primary excluded, at most MAX_EXTRAS).
     * An empty result leaves the current extras unchanged.
     */
    fun updateExtras(raw: Collection<String>) {
        val fresh = raw
            .mapNotNull { normalize(it) }
            .filter { it != primary() }
            .distinct()
            .take(MAX_EXTRAS)
        // Skipping an unchanged list avoids a needless prefs write.
        if (fresh.isEmpty() || fresh == extras) return
        extras = fresh
        runCatching { prefs?.edit()?.putString(KEY_EXTRAS, fresh.joinToString(","))?.apply() }
    }

    /** Primary host, from primaryProvider. */
    fun primary(): String = primaryProvider()
    internal fun hostOf(url: String): String =
        runCatching { (URI(url.trim()).host ?: "").lowercase() }.getOrDefault("")

    /** The primary, then the backup hosts, then the extras, without duplicates. */
    fun family(): List<String> {
        val out = linkedSetOf<String>()
        primary().takeIf { it.isNotEmpty() }?.let(out::add)
        backupsProvider().mapNotNull { normalize(it) }.forEach(out::add)
        out.addAll(extras)
        return out.toList()
    }

    fun isFamily(host: String): Boolean = host.lowercase() in family()

    /** True only the first time a switch from `from` to `to` is seen. */
    fun firstSwitch(from: String, to: String): Boolean =
        reported.add("${from.lowercase()}>${to.lowercase()}")

    fun isDown(host: String, now: Long = clockMs()): Boolean =
        (downUntil[host.lowercase()] ?: 0L) > now

    /** Demote a host that just failed. */
    fun markDown(host: String) {
        val h = host.lowercase()
        // With only one host there is nothing to fall back to, so it is never demoted.
        if (!hasAlternatives()) return // single-origin: never demote
        val until = clockMs() + DOWN_MS
        downUntil[h] = until
        runCatching { prefs?.edit()?.putLong(KEY_DOWN_PREFIX + h, until)?.apply() }
    }

    /** A host answered -> clear its down mark. */
    fun markUp(host: String) {
        val h = host.lowercase()
        // Prefs are written only when a mark actually existed.
        if (downUntil.remove(h) != null) {
            runCatching { prefs?.edit()?.remove(KEY_DOWN_PREFIX + h)?.apply() }
        }
    }

    /** All family hosts with currently-down hosts pushed to the back (never removed). */
    fun order(last: String? = null): List<String> {
        val fam = family()
        // With one host there is nothing to reorder.
        if (fam.size <= 1) return fam // just the primary, untouched
        val now = clockMs()
        val down = fam.filter { isDown(it, now) }
        val live = fam.filterNot { isDown(it, now) }
        // The given host goes first among the live.
        val pinned = last?.lowercase()
        // The pinned host leads only while it is live; a down or unknown `last` is ignored.
        val head = if (pinned != null && live.contains(pinned)) listOf(pinned) + live.filter { it != pinned } else live
        // Down hosts stay at the end so they can still be tried when every live host fails.
        return head + down
    }

    fun hasAlternatives(): Boolean = family().size > 1

    /**
     * The gateway base URL with its host swapped to the preferred host.
     * Returns the original URL unchanged when the preferred host is empty or
     * the primary, or when the URL can't be rebuilt.
     */
    fun preferredBaseUrl(): String {
        val original = Bootstrap.INSTANCE.gatewayBaseUrl
        val host = preferred()
        if (host.isEmpty() || host == primary()) return original
        return runCatching {
            val u = URI(original)
            // Scheme, port and path are kept, and a port of -1 stays absent; query and fragment
            // are not carried over.
            URI(u.scheme, null, host, u.port, u.path, null, null).toString()
        }.getOrElse { original }
    }

    /** First preferred host entry. */
    fun preferred(): String = order().firstOrNull() ?: primary()

    /** Test-only: back to a pristine singleton. */
    internal fun resetForTest() {
        prefs = null; extras = emptyList(); downUntil.clear(); reported.clear()
        reportHook = null; clockMs = { System.currentTimeMillis() }
        primaryProvider = { hostOf(Bootstrap.INSTANCE.gatewayBaseUrl) }
        backupsProvider = { Bootstrap.INSTANCE.gatewayBackupHosts }
    }
}
