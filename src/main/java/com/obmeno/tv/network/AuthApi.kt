/*
 * Retrofit interface for account login and registration. Each POST gets its absolute endpoint
 * through @Url, which overrides the gateway base URL set in create.
 */
package com.obmeno.tv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * API de autenticação da conta. Cada chamada recebe a URL completa do endpoint.
 */
interface AuthApi {

    @POST
    suspend fun login(@Url url: String, @Body request: AuthRequest): AuthResponse

    @POST
    suspend fun register(@Url url: String, @Body request: RegisterRequest): RegisterResponse

    companion object {
        fun create(): AuthApi {
            // Each call builds a fresh Retrofit service over the shared client, with Gson
            // converting the request and response bodies.
            val service = Retrofit.Builder().baseUrl(Bootstrap.INSTANCE.gatewayBaseUrl).client(HttpClients.INSTANCE.shared()).addConverterFactory(GsonConverterFactory.create()).build().create(AuthApi::class.java)
            return service
        }
    }

}
