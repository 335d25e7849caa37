/*
 * Declares the presence heartbeat call: beat POSTs a PresenceBeatRequest as Gson JSON to
 * presence.php?action=beat, and create builds the client on the gateway base URL with the shared
 * HTTP client.
 */
package com.obmeno.tv.network

import retrofit2.Retrofit
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.converter.gson.GsonConverterFactory

interface PresenceApi {
    @POST("presence.php")
    suspend fun beat(@Query("action") action: String = "beat", @retrofit2.http.Body request: PresenceBeatRequest): PresenceResponse

    companion object {
        fun create(): PresenceApi =
            Retrofit.Builder().baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
                .client(HttpClients.INSTANCE.shared())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(PresenceApi::class.java)
    }
}
