/*
 * GatewayConfig holds the gateway's JSON settings, mapped by Gson through the SerializedName keys.
 * Only the three domains are required. Most optional values, flags included, arrive as strings,
 * and a few stay as raw JsonElement trees. The auth and register URLs are built from authDomain
 * and passed through BackendSetting.url. swapped() round-trips this object through a Gson tree, so
 * every other field carries over unchanged while the primary and fallback domains trade places.
 */
package com.obmeno.tv.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class GatewayConfig(
    @field:SerializedName("auth_domain")        val authDomain: String,
    @field:SerializedName("api_domain")         val apiDomain: String,
    @field:SerializedName("product_domain")     val productDomain: String,
    @field:SerializedName("background_image_url") val backgroundImageUrl: String? = null,
    @field:SerializedName("latest_version_code") val latestVersionCode: String? = null,
    @field:SerializedName("latest_version_name") val latestVersionName: String? = null,
    @field:SerializedName("apk_url")            val apkUrl: String? = null,
    @field:SerializedName("update_changelog")   val updateChangelog: String? = null,
    @field:SerializedName("update_mandatory")   val updateMandatory: String? = null,
    @field:SerializedName("loading_screen_images") val loadingScreenImages: String? = null,
    @field:SerializedName("epg_url")            val epgUrl: String? = null,
    @field:SerializedName("vod_db_url")         val vodDbUrl: String? = null,
    @field:SerializedName("vod_cache_version")  val vodCacheVersion: String? = null,
    @field:SerializedName("home_vitrines_url")  val homeVitrinesUrl: String? = null,
    @field:SerializedName("tmdb_api_key")       val tmdbApiKey: String? = null,
    @field:SerializedName("tsdb_api_key")       val tsdbApiKey: String? = null,
    @field:SerializedName("apk_sha256")         val apkSha256: String? = null,
    @field:SerializedName("block_virtualized")  val blockVirtualized: String? = null,
    @field:SerializedName("program_art")        val programArt: JsonElement? = null,
    @field:SerializedName("sports_poster_top")    val sportsPosterTop: String? = null,
    @field:SerializedName("sports_poster_bottom") val sportsPosterBottom: String? = null,
    @field:SerializedName("p2p_keys")             val p2pKeys: JsonElement? = null,
    @field:SerializedName("fallback_auth_domain") val fallbackAuthDomain: String? = null,
    @field:SerializedName("fallback_api_domain")  val fallbackApiDomain: String? = null,
    @field:SerializedName("gw_hosts")             val gwHosts: JsonElement? = null,
) {
    fun authUrl(): String = BackendSetting.url("https://$authDomain/api/v2/auth", "gw")
    fun registerUrl(): String = BackendSetting.url("https://$authDomain/api/v2/register", "gw")
    /** True when both fallback domains are present and non-blank. */
    fun hasFallback(): Boolean =
        !fallbackAuthDomain.isNullOrBlank() && !fallbackApiDomain.isNullOrBlank()
    /** Returns a copy with auth_domain ↔ fallback_auth_domain and
     *  api_domain ↔ fallback_api_domain swapped, or null when there's no
     *  fallback or the copy can't be rebuilt from the JSON tree. */
    fun swapped(): GatewayConfig? {
        // Trimming plus orEmpty makes null and blank fall into the same rejection, matching
        // hasFallback.
        val fa = fallbackAuthDomain?.trim().orEmpty()
        val fpd = fallbackApiDomain?.trim().orEmpty()
        if (fa.isEmpty() || fpd.isEmpty()) return null
        val mapper = Gson()
        // The tree uses the SerializedName keys, so the addProperty calls below overwrite those
        // same entries.
        val tree = mapper.toJsonTree(this).asJsonObject
        // Values are read from this object, not the tree, so write order can't lose the originals.
        // Example: auth A with fallback B becomes auth B with fallback A, and swapping again
        // restores A.
        tree.addProperty("fallback_auth_domain", authDomain)
        tree.addProperty("fallback_api_domain", apiDomain)
        tree.addProperty("auth_domain", fa)
        tree.addProperty("api_domain", fpd)
        // runCatching turns a failed rebuild into null rather than an exception.
        return runCatching { mapper.fromJson(tree, GatewayConfig::class.java) as GatewayConfig }.getOrNull()
    }
}
