/*
 * Asks the enrich-on-demand endpoint on the VOD host for one title's metadata, with the URL passed
 * through BackendSetting.url, and returns null on any failure.
 */
package com.obmeno.tv.vod

import com.google.gson.Gson
import com.obmeno.tv.network.BackendSetting
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * On-demand enrichment fallback: asks the binvod enrich-on-demand endpoint
 * to fetch metadata for the single title [chid].
 */
internal object VodEnrichment {
fun fetch(
  vodUrl: String,
  chid: Int,
  isSeries: Boolean,
): VodRawMeta? {
  // Only the scheme and host of vodUrl are kept, and an unparsable vodUrl returns null before any
  // request is made.
  val base = vodUrl.toHttpUrlOrNull() ?: return null
  val type = if (isSeries) "tv" else "movie"
  val url = BackendSetting.url("${base.scheme}://${base.host}/binvod/enrich-on-demand.php" +
    "?chid=$chid&type=$type", "gw")
  return try {
    val client = OkHttpClient.Builder()
      .connectTimeout(8, TimeUnit.SECONDS)
      .readTimeout(15, TimeUnit.SECONDS)
      .build()
    val req = Request.Builder().url(url).build()
    // execute blocks the calling thread until a response arrives or a timeout fires.
    client.newCall(req).execute().use { resp ->
      if (!resp.isSuccessful) null
      else resp.body?.string()?.let {
        val env = Gson().fromJson(it, VodEnrichResponse::class.java)
        // A non-2xx status, a missing body or an envelope with ok false all yield null.
        if (env.ok) env.vod else null
      }
    }
  } catch (t: Exception) {
    null // network/JSON error
  }
}
}
