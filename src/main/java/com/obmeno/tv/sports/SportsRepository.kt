package com.obmeno.tv.sports

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Repositório dos dados esportivos servidos por [SportsApi].
 *
 * - [todayGames] / [upcomingGames]: os jogos de hoje (e amanhã).
 * - [threeDays]: os jogos de ontem, hoje e amanhã.
 * - [leagues]: o catálogo das ligas cobertas.
 * - [standings]: a tabela de uma liga.
 * - [gamesForDay]: os jogos de um dia específico, ordenados.
 */
class SportsRepository(
    private val api: SportsApi = SportsApi.create(),
) {

    /**
     * Jogos dos 3 dias (ontem, hoje, amanhã), buscados em paralelo numa rodada única.
     */
    suspend fun threeDays(): ThreeDays = coroutineScope {
        // Read once so yesterday and tomorrow are shifted from the same day, even if the clock
        // passes midnight mid-call.
        val today = GameStatusKt.todayIso()
        // The three fetches run concurrently. Each [day] absorbs its own failure, so one failed
        // date never cancels the others in this scope.
        val yesterdayJobs = async { day(GameStatusKt.shiftDayIso(today, -1)) }
        // Hoje é o mesmo conjunto de [todayGames]: os jogos de ontem ainda ao vivo
        // mais os de hoje (ver [composeToday]).
        val todayJobs = async { day(today) }
        val tomorrowJobs = async { day(GameStatusKt.shiftDayIso(today, 1)) }
        val yesterdayGames = yesterdayJobs.await()
        val todayGamesList = todayJobs.await()
        // Ontem e amanhã seguem a ordem de [GameStatusHelper.sortRank].
        val yesterday = yesterdayGames.sortedBy(GameStatusHelper.INSTANCE::sortRank)
        // The same yesterday fetch feeds both lists, so a game from yesterday that is still live
        // shows up in both yesterday and today.
        val todayList = composeToday(yesterdayGames, todayGamesList)
        val tomorrow = tomorrowJobs.await().sortedBy(GameStatusHelper.INSTANCE::sortRank)
        ThreeDays(yesterday, todayList, tomorrow)
    }

    /** Jogos de uma data específica (YYYY-MM-DD); lista vazia se a busca falhar. */
    private suspend fun day(dateIso: String): List<GameEntry> = withContext(Dispatchers.IO) {
        // A null games field and a failed call both yield an empty list, so callers cannot tell a
        // failure from a day without games.
        runCatching { api.getGames(dateIso).games ?: emptyList() }
            .onFailure { Log.w(TAG, "falha ao buscar jogos de $dateIso", it) }
            .getOrDefault(emptyList())
    }

    /** Jogos de uma data específica, ordenados por [GameStatusHelper.sortRank]. */
    suspend fun gamesForDay(dateIso: String): List<GameEntry> =
        day(dateIso).sortedBy(GameStatusHelper.INSTANCE::sortRank)

    /**
     * Hoje e amanhã, agrupados (hoje primeiro, amanhã depois).
     */
    suspend fun upcomingGames(): List<GameEntry> = coroutineScope {
        val today = GameStatusKt.todayIso()
        val todayJobs = async { todayGames() }
        val tomorrowJobs = async { day(GameStatusKt.shiftDayIso(today, 1)) }
        val todayPlus = todayJobs.await()
        val tomorrow = tomorrowJobs.await()
        // Concatenated, not re-sorted: tomorrow keeps API order, unlike in [threeDays].
        todayPlus + tomorrow
    }

    /**
     * Jogos de hoje junto com os de ontem que ainda estão ao vivo, numa única
     * lista ordenada (ver [composeToday]).
     */
    suspend fun todayGames(): List<GameEntry> = coroutineScope {
        val today = GameStatusKt.todayIso()
        val yesterday = GameStatusKt.shiftDayIso(today, -1)
        val yesterdayJobs = async { day(yesterday) }
        val todayJobs = async { day(today) }
        val yesterdayGames = yesterdayJobs.await()
        val todayGames = todayJobs.await()
        composeToday(yesterdayGames, todayGames)
    }

    /** Os jogos de ontem ainda ao vivo mais todos os de hoje, ordenados por [GameStatusHelper.sortRank]. */
    private fun composeToday(yesterday: List<GameEntry>, today: List<GameEntry>): List<GameEntry> {
        // sortedBy is stable, so on equal rank yesterday's live games stay ahead of today's.
        return (yesterday.filter { GameStatusHelper.INSTANCE.isEffectivelyLive(it) } + today)
            .sortedBy { GameStatusHelper.INSTANCE.sortRank(it) }
    }

    /**
     * Catálogo de ligas. Entradas sem slug ou nome são filtradas fora aqui;
     * lista vazia se a busca falhar.
     */
    suspend fun leagues(): List<League> = withContext(Dispatchers.IO) {
        // Unlike [day], failures here are not logged.
        val raw = runCatching { api.getLeagues().leagues ?: emptyList() }
            .getOrDefault(emptyList())

        raw.filter { !it.slug.isNullOrBlank() && !it.name.isNullOrBlank() }
    }

    /** Tabela de uma liga, ou null se a busca falhar ou a tabela vier sem linhas. */
    suspend fun standings(slug: String): StandingsResponse? = withContext(Dispatchers.IO) {
        val response = runCatching { api.getStandings(slug) }
            .onFailure { Log.w(TAG, "falha ao buscar tabela de $slug", it) }
            .getOrNull()
            ?: return@withContext null
        // Any non-blank error yields null, even when rows are present.
        if (response.error.isNullOrBlank() && !response.table.isNullOrEmpty()) {
            return@withContext response
        }
        // distingue "backend sem a tabela dessa liga" de uma falha de rede
        Log.w(TAG, "tabela de $slug sem linhas (error=${response.error}, linhas=${response.table?.size})")
        null
    }

    /**
     * Os jogos de ontem, hoje e amanhã (ver [threeDays]).
     */
    class ThreeDays(
        val yesterday: List<GameEntry>,
        val today: List<GameEntry>,
        val tomorrow: List<GameEntry>,
    )

    private companion object {
        const val TAG = "SportsRepository"
    }
}
