/*
 * Sends usage heartbeats through DeviceRepository.beat on a background scope, carrying a screen
 * label and optional text. onScreenChanged stores the application context, updates screen and
 * query, starts the 30-second loop if it is not already running, and sends a beat at once.
 * setQuery updates the text and also beats. No beat goes out until a context is stored and a
 * non-blank username is found.
 */
package app.session

import android.content.Context
import com.obmeno.tv.network.DeviceRepository
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.network.SessionPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.jvm.Volatile

/**
 * Sessão de uso.
 *
 * • Envia um heartbeat ao mudar de ecrã ou de pesquisa.
 * • Heartbeat a cada 30s enquanto o scope estiver ativo.
 */
object SessionManager {

    private val repository = DeviceRepository()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var pollJob: Job? = null
    private var appContext: Context? = null
    @Volatile private var screen = "HOME"
    @Volatile private var query: String? = null
    @Volatile private var hotScreen = false

    fun onScreenChanged(context: Context, screen: String) {
        if (appContext == null) appContext = context.applicationContext
        // The HOT state is sticky. Opening a screen containing PLAYER, or DETALHE, from HOT keeps
        // reporting "HOT". Any other screen clears it.
        hotScreen = when {
            screen == "HOT" -> true
            screen.contains("PLAYER") || screen == "DETALHE" -> hotScreen
            else -> false
        }
        this.screen = if (hotScreen) "HOT" else screen
        // Entering a player screen keeps the text, and every other case clears it.
        if (hotScreen || !screen.contains("PLAYER")) query = null
        startPolling()
        refresh()
    }

    fun setQuery(rawQuery: String?) {
        // While in HOT no text is sent. Otherwise the text is cut to 255 characters, and blank
        // text becomes null.
        query = if (hotScreen) null else rawQuery?.take(255)?.takeIf { it.isNotBlank() }
        refresh()
    }

    /** O que está sendo assistido (título do canal ou do VOD), com as mesmas regras da pesquisa. */
    fun refresh(watching: String?) = setQuery(watching)

    private fun refresh() {
        val context = appContext ?: return
        val user = (SessionHolder.username ?: SessionPreferences.username(context))?.takeIf { it.isNotBlank() } ?: return
        // The values are copied before the launch so that the beat carries the state at call time,
        // even if a later call changes it.
        val currentScreen = screen
        val currentQuery = query
        scope.launch {
            repository.beat(context, user, currentScreen, currentQuery, "0.2.38")
        }
    }

    private fun startPolling() {
        // Keeps a single polling loop, however many screen changes occur.
        if (pollJob?.isActive == true) return
        pollJob = scope.launch {
            while (isActive) {
                delay(30_000L)
                refresh()
            }
        }
    }
}
