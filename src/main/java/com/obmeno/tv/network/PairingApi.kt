/*
 * Declares the pairing calls as Retrofit suspend functions that all POST to pair.php, each
 * defaulting the action query parameter to its own name so callers pass only the body. create()
 * builds a fresh instance per call from the bootstrap gateway URL and the shared HTTP client, with
 * Gson converting both ways.
 */
package com.obmeno.tv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** Endpoints de pareamento TV ↔ celular (`pair.php`, ação escolhida pela query `action`). */
interface PairingApi {

    @POST("pair.php")
    suspend fun start(
        @Query("action") action: String = "start",
        @Body body: PairStartRequest,
    ): PairStartResponse

    @POST("pair.php")
    suspend fun status(
        @Query("action") action: String = "status",
        @Body body: PairStatusRequest,
    ): PairStatusResponse

    @POST("pair.php")
    suspend fun claim(
        @Query("action") action: String = "claim",
        @Body body: PairClaimRequest,
    ): PairClaimResponse

    companion object {
        /**
         * Retrofit rejects a base URL whose path does not end in "/", so gatewayBaseUrl must end
         * with one.
         */
        fun create(): PairingApi = Retrofit.Builder()
            .baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
            .client(HttpClients.INSTANCE.shared())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PairingApi::class.java)
    }
}
