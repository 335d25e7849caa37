/*
 * Retrofit interfaces for the gateway's relay.php. One posts an enroll request and parses an
 * EnrollCfg; the other posts a diagnostics report and keeps the raw body. Both are built from the
 * same Retrofit setup, using the gateway base URL and the shared HTTP client.
 */
package com.obmeno.tv.relay

import com.obmeno.tv.network.Bootstrap
import com.obmeno.tv.network.HttpClients
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** Endpoints do relay no gateway (`relay.php`, ação na query `action`). */
interface RelayApi {
    /**
     * The action query defaults to "enroll", so callers pass only the body, by name.
     */
    @POST("relay.php")
    suspend fun enroll(@Query("action") action: String = "enroll", @Body body: RelayEnrollRequest): EnrollCfg

    companion object {
        fun create(): RelayApi = retrofit().create(RelayApi::class.java)

        /**
         * A new Retrofit instance is built on each call; it is internal so that RelayDiagApi
         * reuses the same base URL, client and Gson converter.
         */
        internal fun retrofit(): Retrofit = Retrofit.Builder()
            .baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
            .client(HttpClients.INSTANCE.shared())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

interface RelayDiagApi {
    @POST("relay.php")
    suspend fun report(@Body body: RelayDiagRequest, @Query("action") action: String = "diag"): ResponseBody

    companion object {
        fun create(): RelayDiagApi = RelayApi.retrofit().create(RelayDiagApi::class.java)
    }
}

/**
 * Gson sends this as the JSON body, with the keys username, did and pubkey.
 */
data class RelayEnrollRequest(val username: String, val did: String, val pubkey: String)
