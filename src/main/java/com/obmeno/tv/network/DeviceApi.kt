/*
 * Declares a Retrofit client for three POST calls to the same device.php endpoint, told apart only
 * by the action query parameter, whose default matches each method's name. Each call sends its
 * request object as a Gson-encoded JSON body and decodes the reply into a DeviceResponse. create()
 * builds the client from Bootstrap's gatewayBaseUrl and the shared HttpClients client; Retrofit
 * rejects a base URL that does not end in a slash.
 */
package com.obmeno.tv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceApi {

    @POST("device.php")
    suspend fun bind(
        @Query("action") action: String = "bind",
        @Body body: DeviceBindRequest
    ): DeviceResponse

    @POST("device.php")
    suspend fun unbind(
        @Query("action") action: String = "unbind",
        @Body body: DeviceUnbindRequest
    ): DeviceResponse

    /**
     * check sends the same body type as bind, so both calls need the username, did and sig fields.
     */
    @POST("device.php")
    suspend fun check(
        @Query("action") action: String = "check",
        @Body body: DeviceBindRequest
    ): DeviceResponse

    companion object {
        /**
         * Builds a new Retrofit instance on every call, reading the base URL at that moment.
         */
        fun create(): DeviceApi {
            return Retrofit.Builder()
                .baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
                .client(HttpClients.INSTANCE.shared())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DeviceApi::class.java)
        }
    }
}
