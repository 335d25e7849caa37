/*
 * Declares the TMDb calls the app makes: multi search, movie and series details, and one season,
 * with query defaults taken from the companion's constants. create builds a client with a 10 s
 * connect timeout and a 15 s read timeout. The base URL comes from BackendSetting.url, given the
 * TMDb address and the name "tmdb". The api key is an explicit query parameter on every call, so
 * each caller must supply it.
 */
package com.obmeno.tv.tmdb

import com.obmeno.tv.network.BackendSetting
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDb v3 API (api.themoviedb.org). Answers in pt-BR; details carry credits and images (logos in
 * pt, en or without language) unless the caller asks otherwise.
 */
interface TmdbApi {
    @GET("search/multi")
    suspend fun searchMulti(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("language") language: String = LANGUAGE,
    ): TmdbSearchResponse

    @GET("movie/{id}")
    suspend fun movieDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String = LANGUAGE,
        @Query("append_to_response") appendToResponse: String = APPEND,
        @Query("include_image_language") imageLanguages: String = IMAGE_LANGUAGES,
    ): TmdbDetailsResponse

    /**
     * Uses the same append and image-language defaults as movieDetails, and both calls parse into
     * TmdbDetailsResponse.
     */
    @GET("tv/{id}")
    suspend fun tvDetails(
        @Path("id") id: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String = LANGUAGE,
        @Query("append_to_response") appendToResponse: String = APPEND,
        @Query("include_image_language") imageLanguages: String = IMAGE_LANGUAGES,
    ): TmdbDetailsResponse

    /**
     * Has only the language default and requests no appended blocks, unlike the details calls.
     */
    @GET("tv/{id}/season/{season}")
    suspend fun seasonDetails(
        @Path("id") tvId: Int,
        @Path("season") season: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String = LANGUAGE,
    ): TmdbSeasonResponse

    companion object {
        /**
         * Retrofit needs the trailing slash so the relative paths above resolve under /3/.
         */
        private const val BASE_URL = "https://api.themoviedb.org/3/"
        const val LANGUAGE = "pt-BR"
        const val APPEND = "credits,images"
        const val IMAGE_LANGUAGES = "pt,en,null"

        fun create(): TmdbApi {
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            return Retrofit.Builder()
                .baseUrl(BackendSetting.url(BASE_URL, "tmdb"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TmdbApi::class.java)
        }
    }
}
