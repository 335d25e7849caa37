/*
 * Declares the Retrofit client for the account gateway. Both calls POST a JSON body to
 * account.php, and the action query parameter chooses demo or recharge. The caller gets back an
 * AppAccountResponse.
 */
package com.obmeno.tv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface AppAccountApi {
    @POST("account.php")
    suspend fun demo(
        @Query("action") action: String = "demo",
        @Body request: DemoRequest,
    ): AppAccountResponse

    @POST("account.php")
    suspend fun recharge(
        @Query("action") action: String = "recharge",
        @Body request: RechargeRequest,
    ): AppAccountResponse

    companion object {
        /**
         * Builds a new Retrofit instance on each call, reading the base URL from Bootstrap at that
         * moment. Retrofit rejects a base URL that does not end in a slash.
         */
        fun create(): AppAccountApi = Retrofit.Builder()
            .baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
            .client(AccountHttp.INSTANCE.client())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AppAccountApi::class.java)
    }
}
