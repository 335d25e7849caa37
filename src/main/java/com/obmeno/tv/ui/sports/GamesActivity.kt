/*
 * Shows sports games for yesterday, today or tomorrow on a TV screen, with day tabs, a standings
 * button and the shared top navigation bar. Choosing a day runs selectDay, which calls
 * refreshGames. That shows any cached SportsWarmer snapshot first and, unless the snapshot is
 * fresh, loads the day through loadGames, which writes the result back to the cache. When the list
 * on screen has a live game, startLivePolling reloads the selected day every minute until no game
 * is live. Every refresh cancels both snapshotJob and liveJob before starting new work, and
 * onDestroy cancels them as well.
 */
package com.obmeno.tv.ui.sports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.ActivityGamesBinding
import com.obmeno.tv.sports.GameEntry
import com.obmeno.tv.sports.GameStatusHelper
import com.obmeno.tv.sports.SelectedGameHolder
import com.obmeno.tv.sports.SportsRepository
import com.obmeno.tv.sports.SportsWarmer
import com.obmeno.tv.sports.GameStatusKt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.layout.ImmersiveActivity
import app.layout.NavBarController
import com.obmeno.tv.R
import app.ui.GameAdapter

class GamesActivity : ImmersiveActivity() {
    private lateinit var binding: ActivityGamesBinding
    private lateinit var adapter: GameAdapter
    private val repository = SportsRepository()
    /**
     * The network load started by refreshGames. It is cancelled on each refresh, so a load for a
     * previously chosen day is stopped before it can submit its list.
     */
    private var snapshotJob: Job? = null
    private var liveJob: Job? = null
    private var selectedDay: SportsWarmer.Day = SportsWarmer.Day.TODAY

    private suspend fun loadGames(day: SportsWarmer.Day): List<GameEntry> {
        val games = when (day) {
            SportsWarmer.Day.TODAY -> repository.todayGames()
            // Yesterday and tomorrow shift today's ISO date by -1 and +1 and go through
            // gamesForDay, while today has its own repository call.
            SportsWarmer.Day.YESTERDAY -> repository.gamesForDay(GameStatusKt.shiftDayIso(GameStatusKt.todayIso(), -1))
            SportsWarmer.Day.TOMORROW -> repository.gamesForDay(GameStatusKt.shiftDayIso(GameStatusKt.todayIso(), 1))
        }
        // The result is cached even when it is empty, so the next peek for this day returns it.
        SportsWarmer.store(day, games)
        return games
    }

    private fun focusFirstItem(): Boolean {
        val layoutManager = binding.gamesList.layoutManager ?: return false
        // Returns false when position 0 has no laid-out view, for example when the list is empty.
        // The key event is then not consumed.
        val firstChild = layoutManager.findViewByPosition(0) ?: return false
        return firstChild.requestFocus()
    }

    private fun refreshGames() {
        snapshotJob?.cancel()
        liveJob?.cancel()
        binding.emptyView.visibility = View.GONE
        // Captured so the coroutine loads the day that was selected when it was launched.
        val day = selectedDay
        val snapshot = SportsWarmer.peek(day)
        if (snapshot != null) {
            binding.loadingView.visibility = View.GONE
            adapter.submitList(snapshot.games)
            updateEmptyState(snapshot.games)
            // A fresh snapshot skips the network load. A stale one stays on screen, with the
            // loading view hidden, while the reload runs.
            if (snapshot.isFresh) {
                startLivePolling(snapshot.games)
                return
            }
        } else {
            binding.loadingView.visibility = View.VISIBLE
        }
        snapshotJob = lifecycleScope.launch {
            val games = loadGames(day)
            binding.loadingView.visibility = View.GONE
            // Não sobrescreve uma lista cacheada com vazio
            if (games.isEmpty() && snapshot != null) {
                startLivePolling(snapshot.games)
                return@launch
            }
            adapter.submitList(games)
            updateEmptyState(games)
            startLivePolling(games)
        }
    }

    private fun onYesterdayClicked(view: View) {
        selectDay(SportsWarmer.Day.YESTERDAY)
    }

    private fun onTodayClicked(view: View) {
        selectDay(SportsWarmer.Day.TODAY)
    }

    private fun onTomorrowClicked(view: View) {
        selectDay(SportsWarmer.Day.TOMORROW)
    }

    private fun onStandingsClicked(view: View) {
        StandingsActivity.launch(this)
    }

    /**
     * Only a D-pad down press moves focus from a tab into the first game. Every other key and
     * key-up returns false, so default focus handling applies.
     */
    private fun onTabKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false
        }
        return focusFirstItem()
    }

    override fun getTrackingScreen() = "ESPORTES"

    private fun openGameDetail(game: GameEntry) {
        // The full entry goes into SelectedGameHolder, and only the id is passed to the launch
        // call.
        SelectedGameHolder.INSTANCE.setGame(game)
        GameDetailActivity.launch(this, game.id)
    }

    private fun startLivePolling(games: List<GameEntry>) {
        liveJob?.cancel()
        // Polling starts only if at least one game is LIVE according to GameStatusHelper.
        val hasLive = games.any { GameStatusHelper.INSTANCE.state(it) == GameStatusHelper.State.LIVE }
        if (!hasLive) return
        liveJob = lifecycleScope.launch {
            while (isActive) {
                delay(60_000)
                // Reads selectedDay on each tick, and loadGames also refreshes the SportsWarmer
                // cache for that day.
                val refreshed = loadGames(selectedDay)
                // An empty reload is ignored. The previous list stays on screen and polling
                // continues after another minute.
                if (refreshed.isNotEmpty()) {
                    adapter.submitList(refreshed)
                    // The loop ends after the first non-empty reload in which no game is live.
                    if (refreshed.none { GameStatusHelper.INSTANCE.state(it) == GameStatusHelper.State.LIVE }) {
                        return@launch
                    }
                }
            }
        }
    }

    private fun selectDay(day: SportsWarmer.Day) {
        selectedDay = day
        binding.yesterdayButton.isSelected = day == SportsWarmer.Day.YESTERDAY
        binding.todayButton.isSelected = day == SportsWarmer.Day.TODAY
        binding.tomorrowButton.isSelected = day == SportsWarmer.Day.TOMORROW
        refreshGames()
    }

    private fun updateEmptyState(games: List<GameEntry>) {
        if (games.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.emptyView.setText(R.string.empty_message)
        } else {
            binding.emptyView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGamesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The adapter hands back the clicked item, which is cast to GameEntry before opening the
        // detail screen.
        adapter = GameAdapter { openGameDetail(it as GameEntry) }
        binding.gamesList.layoutManager = LinearLayoutManager(this)
        binding.gamesList.adapter = adapter

        binding.yesterdayButton.setOnClickListener { onYesterdayClicked(it) }
        binding.todayButton.setOnClickListener { onTodayClicked(it) }
        binding.tomorrowButton.setOnClickListener { onTomorrowClicked(it) }
        binding.standingsButton.setOnClickListener { onStandingsClicked(it) }

        for (tab in listOf(binding.yesterdayButton, binding.todayButton, binding.tomorrowButton)) {
            tab.setOnKeyListener { view, keyCode, event -> onTabKey(view, keyCode, event) }
        }

        NavBarController.bind(this, binding.topNav, NavBarController.NavTab.ESPORTES)
        val items = listOf(
            binding.topNav.tabTv,
            binding.topNav.tabEsportes,
            binding.topNav.tabFilmes,
            binding.topNav.tabSeries,
            binding.topNav.tabNovelas,
            binding.topNav.tabInfantil,
            binding.topNav.iconFavorites,
            binding.topNav.iconSearch,
            binding.topNav.iconAccount,
            binding.topNav.iconAdult,
            binding.topNav.iconSettings,
        )
        // Pressing D-pad down on any top-bar entry sends focus to the today tab.
        for (item in items) {
            item.nextFocusDownId = R.id.todayButton
        }
        // The initial today selection starts the first refresh. Focus is then placed on the active
        // ESPORTES tab.
        selectDay(SportsWarmer.Day.TODAY)
        NavBarController.focusActiveTab(binding.topNav, NavBarController.NavTab.ESPORTES)
    }

    override fun onDestroy() {
        liveJob?.cancel()
        snapshotJob?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The adult icon is updated on every resume, not only when the screen is created.
        NavBarController.updateAdultIcon(this, binding.topNav.iconAdult)
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, GamesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
