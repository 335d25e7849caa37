package com.obmeno.tv.network

import A2.d_2
import A2.h_2
import B2.c_2

/**
 * The key strings on these fields are the ones swapped() writes by name, so renaming a key here
 * must be mirrored there.
 */
data class GatewayConfig(
    @field:c_2("auth_domain")        val authDomain: String,
    @field:c_2("api_domain")         val apiDomain: String,
    @field:c_2("product_domain")     val productDomain: String,
    @field:c_2("background_image_url") val backgroundImageUrl: String? = null,
    @field:c_2("latest_version_code") val latestVersionCode: String? = null,
    @field:c_2("latest_version_name") val latestVersionName: String? = null,
    @field:c_2("apk_url")            val apkUrl: String? = null,
    @field:c_2("update_changelog")   val updateChangelog: String? = null,
    @field:c_2("update_mandatory")   val updateMandatory: String? = null,
    @field:c_2("loading_screen_images") val loadingScreenImages: String? = null,
    @field:c_2("epg_url")            val epgUrl: String? = null,
    @field:c_2("vod_db_url")         val vodDbUrl: String? = null,
    @field:c_2("vod_cache_version")  val vodCacheVersion: String? = null,
    @field:c_2("home_vitrines_url")  val homeVitrinesUrl: String? = null,
    @field:c_2("tmdb_api_key")       val tmdbApiKey: String? = null,
    @field:c_2("tsdb_api_key")       val tsdbApiKey: String? = null,
    @field:c_2("apk_sha256")         val apkSha256: String? = null,
    @field:c_2("block_virtualized")  val blockVirtualized: String? = null,
    @field:c_2("program_art")        val programArt: h_2? = null,
    @field:c_2("sports_poster_top")    val sportsPosterTop: String? = null,
    @field:c_2("sports_poster_bottom") val sportsPosterBottom: String? = null,
    @field:c_2("p2p_keys")             val p2pKeys: h_2? = null,
    @field:c_2("fallback_auth_domain") val fallbackAuthDomain: String? = null,
    @field:c_2("fallback_api_domain")  val fallbackApiDomain: String? = null,
    @field:c_2("gw_hosts")             val gwHosts: h_2? = null,
) {
    // authDomain is inserted as-is, so it must be a bare host with no scheme or trailing slash.
    fun authUrl(): String = "https://$authDomain/api/v2/auth"
    fun registerUrl(): String = "https://$authDomain/api/v2/register"
    /** True when both fallback domains are present and non-blank. */
    fun hasFallback(): Boolean =
        !fallbackAuthDomain.isNullOrBlank() && !fallbackApiDomain.isNullOrBlank()
    /** Returns a copy with auth_domain ↔ fallback_auth_domain and
     *  api_domain ↔ fallback_api_domain swapped, or null when there's no
     *  fallback or the copy can't be rebuilt from the JSON tree. */
    fun swapped(): GatewayConfig? {
        // Whitespace-only fallbacks count as absent, matching hasFallback(); the values written as
        // new primaries are trimmed.
        val fa = fallbackAuthDomain?.trim().orEmpty()
        val fpd = fallbackApiDomain?.trim().orEmpty()
        if (fa.isEmpty() || fpd.isEmpty()) return null
        val mapper = d_2()
        val tree = mapper.D(this).b()
        // The current primaries become the fallbacks, so calling swapped() on the result restores
        // the original pair.
        tree.j("fallback_auth_domain", authDomain)
        tree.j("fallback_api_domain", apiDomain)
        tree.j("auth_domain", fa)
        tree.j("api_domain", fpd)
        // Any exception while rebuilding yields null instead of propagating.
        return runCatching { mapper.h(tree, GatewayConfig::class.java) as GatewayConfig }.getOrNull()
    }
}
