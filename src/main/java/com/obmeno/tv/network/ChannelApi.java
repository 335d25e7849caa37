package com.obmeno.tv.network;

import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

// Catálogo de canais e EPG via Retrofit, com o token (?t=) na query.
public interface ChannelApi {
    /**
     * Static holder standing in for a Kotlin companion object, so Java callers use
     * ChannelApi.Companion.create().
     */
    Companion Companion = new Companion();

    @GET
    Object getChannels(@Url String url, @Query("t") String token, Continuation<? super List<Channel>> continuation);

    @GET
    @Streaming
    // @Streaming: o corpo do EPG é lido em stream, sem ser carregado inteiro na memória.
    Object getEpg(@Url String url, @Query("t") String token, Continuation<? super ResponseBody> continuation);

    final class Companion {
        private Companion() {
        }

        public final ChannelApi create() {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the interceptor silent. At BASIC or higher it would log request
            // URLs, including the ?t= token.
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // The failover wrapper goes onto the builder before build(), so it is part of the
            // built client.
            OkHttpClient client = GatewayFailoverInterceptorKt.withGatewayFailover(
                    new OkHttpClient.Builder().addInterceptor(interceptor)).build();
            // The base URL is read once, when create() runs. Retrofit rejects a base URL that does
            // not end in '/'.
            return new Retrofit.Builder()
                    .baseUrl(Bootstrap.INSTANCE.getGatewayBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ChannelApi.class);
        }
    }
}
