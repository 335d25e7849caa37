/*
 * Retrofit interface for TheSportsDB, with one call that searches events by name and one that
 * searches teams by name, both sending the API key as a path segment. Companion.create builds the
 * single OkHttp client and Retrofit instance that back every call made through the returned proxy.
 */
package com.obmeno.tv.tsdb;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

// Interface Retrofit da TheSportsDB (busca de eventos e de times). A chave vai no path.
public interface TsdbApi {

    Companion COMPANION = Companion.INSTANCE;

    /**
     * Each method takes a Continuation as its last parameter, so Retrofit runs it as a suspending
     * call and resumes with the Gson-decoded response.
     */
    @GET("api/v1/json/{key}/searchevents.php")
    Object searchEvents(@Path("key") String key, @Query("e") String eventName, Continuation<? super TsdbEventsResponse> continuation);

    @GET("api/v1/json/{key}/searchteams.php")
    Object searchTeams(@Path("key") String key, @Query("t") String teamName, Continuation<? super TsdbTeamsResponse> continuation);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Each call builds a new OkHttp client and Retrofit instance; the logging interceptor is
         * added with level NONE, so it logs nothing until the level is raised.
         */
        public final TsdbApi create() {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .connectTimeout(12L, TimeUnit.SECONDS)
                    .readTimeout(15L, TimeUnit.SECONDS)
                    .build();
            Object create = new Retrofit.Builder().baseUrl("https://www.thesportsdb.com/").client(client).addConverterFactory(GsonConverterFactory.create()).build().create(TsdbApi.class);
            Intrinsics.checkNotNullExpressionValue(create, "create(...)");
            return (TsdbApi) create;
        }
    }
}
