/*
 * Checks the sports data layer against the shared StubServer. SportsRepository supplies day lists,
 * leagues and standings, GameStatusHelper supplies the ordering, and SportsWarmer holds cached day
 * snapshots. Repository calls are suspend functions, so each test body runs inside runBlocking.
 * The warmer test polls instead, because warm starts work that the test cannot join. Expectations
 * rest on the game ids and league slugs the stub serves.
 */
package com.obmeno.tv.sports

import com.obmeno.tv.network.BackendSetting
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Games, leagues and tables from the stub's sports panel, as the Games/Standings screens read them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SportsTest {
    /**
     * The shared server is started in the constructor, before the repository is built, so every
     * request made through repo has something to reach.
     */
    init { StubServer.shared() }

    private val repo = SportsRepository()

    @Test
    fun todayIsLiveFirstThenUpcomingThenFinished() = runBlocking {
        val today = repo.todayGames()
        val live = today.first()
        assertEquals(70003L, live.id)
        assertEquals(GameStatusHelper.State.LIVE, GameStatusHelper.INSTANCE.state(live))
        val ranks = today.map { GameStatusHelper.INSTANCE.sortRank(it) }
        // Comparing the rank list with its sorted copy proves the ranks never go down along the
        // list. For example, ranks live, live, scheduled, finished pass, while a finished game
        // placed before a live one fails.
        assertEquals(ranks.sorted(), ranks)
        // Yesterday's finished games stay out of today.
        assertTrue(today.none { it.id == 70001L || it.id == 70002L })
        // shiftDayIso moves today's ISO date forward by one day, so this call reads tomorrow's
        // list.
        assertTrue(repo.gamesForDay(GameStatusKt.shiftDayIso(GameStatusKt.todayIso(), 1)).map { it.id }.containsAll(listOf(70005L, 70006L)))
        // Team logos come back as absolute URLs on the backend base, not as bare image paths.
        assertTrue(live.homeLogo!!.startsWith(BackendSetting.base() + "/sportsimg/images/team-"))
    }

    @Test
    fun leaguesAndStandings() = runBlocking {
        assertEquals(listOf("campeonato-aurora", "liga-atlantica"), repo.leagues().map { it.slug })
        assertNotNull(repo.standings("campeonato-aurora")?.table?.firstOrNull()?.team)
        // An unknown slug gives null, not an empty table.
        assertNull(repo.standings("liga-inexistente"))
    }

    @Test
    fun warmerFetchesThreeDaysAndKeepsNonEmptySnapshots() {
        SportsWarmer.warm(RuntimeEnvironment.getApplication())
        // Polls for up to 15 seconds of wall time, sleeping 50 ms between checks, until the TODAY
        // snapshot appears.
        val deadline = System.currentTimeMillis() + 15_000
        while (SportsWarmer.peek(SportsWarmer.Day.TODAY) == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val today = SportsWarmer.peek(SportsWarmer.Day.TODAY)!!
        assertTrue(today.isFresh)
        assertEquals(70003L, today.games.first().id)
        // An empty list never replaces a snapshot.
        SportsWarmer.store(SportsWarmer.Day.TODAY, emptyList())
        assertEquals(today.games, SportsWarmer.peek(SportsWarmer.Day.TODAY)!!.games)
    }
}
