package com.obmeno.tv.network;

import kotlin.coroutines.Continuation;

import retrofit2.Retrofit;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * API de autenticação da conta. Cada chamada recebe a URL completa do endpoint.
 */
public interface AuthApi {
    Companion INSTANCE = Companion.INSTANCE;

    /**
     * Suspend call; non-2xx responses surface as a Retrofit HttpException.
     */
    @POST
    Object login(@Url String url, @Body AuthRequest request, Continuation<? super AuthResponse> continuation);

    @POST
    Object register(@Url String url, @Body RegisterRequest request, Continuation<? super RegisterResponse> continuation);

    public static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final AuthApi create() {
            // Builds a new Retrofit on each call. A base URL is still required; Retrofit rejects
            // one whose path lacks a trailing slash.
            Object service = new Retrofit.Builder().baseUrl(Bootstrap.INSTANCE.getGatewayBaseUrl()).f(HttpClients.INSTANCE.shared()).a(r4.a_2.f()).build().create(AuthApi.class);
            return (AuthApi) service;
        }
    }

}
