/*
 * Declares the Retrofit gateway service: a redeem POST that returns the raw Response, and a config
 * GET. create() builds it on the shared HTTP client with Gson conversion.
 */
package com.obmeno.tv.network

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.converter.gson.GsonConverterFactory

interface GatewayApi {
    /**
     * Returning Response lets callers check the status and error body instead of getting an
     * exception.
     */
    @POST("redeem.php")
    suspend fun redeem(@retrofit2.http.Body body: RedeemRequest): Response<RedeemResponse>

    /**
     * Returns the parsed body directly, so a non-2xx status throws HttpException. The enc
     * parameter is sent as "1" unless the caller passes another value.
     */
    @GET("gateway.php")
    suspend fun getConfig(
        @Query("app") app: String,
        @Query("v") v: String,
        @Query("enc") encrypted: String = "1"
    ): GatewayResponse

    companion object {
        fun create(): GatewayApi {
            // Bootstrap.INSTANCE.gatewayBaseUrl is read on each create() call, so set it before creating
            // the client.
            return Retrofit.Builder()
                .baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
                .client(HttpClients.INSTANCE.shared())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GatewayApi::class.java)
        }
    }
}
