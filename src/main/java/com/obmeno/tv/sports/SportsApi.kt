package com.obmeno.tv.sports

import com.obmeno.tv.network.BackendSetting
import com.obmeno.tv.network.Bootstrap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The sports panel's API (games of a day, leagues, league table). The panel answers a short
 * "slow down" body when busy; [SlowDownRetryInterceptor] repeats those calls.
 */
interface SportsApi {
    @GET("api/jogos.php")
    suspend fun getGames(@Query("data") date: String): GamesResponse

    @GET("api/ligas.php")
    suspend fun getLeagues(): LeaguesResponse

    @GET("api/tabela.php")
    suspend fun getStandings(@Query("liga") slug: String): StandingsResponse

    companion object {
        fun create(): SportsApi {
            val client = OkHttpClient.Builder()
                .addInterceptor(SlowDownRetryInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
            // The panel root is the sports base the app ships with (Bootstrap); the backend
            // setting replaces it whole.
            val base = if (BackendSetting.isSet()) BackendSetting.base() + "/sports/"
                else Bootstrap.INSTANCE.sportsImageBaseUrl
            return Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SportsApi::class.java)
        }
    }
}
