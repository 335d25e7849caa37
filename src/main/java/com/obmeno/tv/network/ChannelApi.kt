package com.obmeno.tv.network

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

// Catálogo de canais e EPG via Retrofit, com o token (?t=) na query.
interface ChannelApi {

    @GET
    suspend fun getChannels(@Url url: String, @Query("t") token: String): List<Channel>

    @GET
    @Streaming
    // @Streaming: o corpo do EPG é lido em stream, sem ser carregado inteiro na memória.
    suspend fun getEpg(@Url url: String, @Query("t") token: String): ResponseBody

    companion object {
        fun create(): ChannelApi {
            val interceptor = HttpLoggingInterceptor()
            // Level NONE keeps the interceptor silent. At BASIC or higher it would log request
            // URLs, including the ?t= token.
            interceptor.level = HttpLoggingInterceptor.Level.NONE
            // The failover wrapper goes onto the builder before build(), so it is part of the
            // built client.
            val client = OkHttpClient.Builder().addInterceptor(interceptor).withGatewayFailover().build()
            // The base URL is read once, when create() runs. Retrofit rejects a base URL that does
            // not end in '/'.
            return Retrofit.Builder()
                    .baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ChannelApi::class.java)
        }
    }
}
