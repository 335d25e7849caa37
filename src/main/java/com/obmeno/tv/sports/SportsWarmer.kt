package com.obmeno.tv.sports

import android.content.Context
import android.os.SystemClock
import android.util.Log
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.obmeno.tv.network.AppImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Pré-carga dos jogos de ontem, hoje e amanhã.
 *
 * Os jogos são baixados em segundo plano e guardados por dia em memória, para serem
 * reaproveitados sem um novo download enquanto ainda forem recentes.
 */
object SportsWarmer {

    private const val TAG = "SportsWarmer"

    /** Quantidade máxima de logos pré-carregadas. */
    private const val MAX_IMAGES = 80

    /** Idade abaixo da qual um snapshot é considerado fresco. */
    const val FRESH_MS = 60_000L

    /** Snapshots com mais de 15 min são descartados por [peek]. */
    private const val MAX_AGE_MS = 15 * 60_000L

    /** Dia (ISO) a que o conteúdo do cache pertence. */
    @Volatile private var cacheDay: String? = null

    enum class Day { YESTERDAY, TODAY, TOMORROW }

    /**
     * Resultado de [peek]: a lista e o instante em que foi capturada.
     */
    class Snapshot(val games: List<GameEntry>, private val at: Long) {
        val ageMs: Long get() = SystemClock.elapsedRealtime() - at
        val isFresh: Boolean get() = ageMs < FRESH_MS
    }

    private val cache = HashMap<Day, Snapshot>()
    @Volatile private var inFlight: Job? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val repository by lazy { SportsRepository() }

    /**
     * A lista pronta do dia pedido, junto com a idade -- ou null se não há nada recente o
     * bastante para valer.
     */
    @Synchronized
    fun peek(day: Day): Snapshot? {
        // A date change makes this return null at once, even before store clears the old entries,
        // so a previous day's lists are never served.
        if (cacheDay != GameStatusKt.todayIso()) return null
        val snap = cache[day] ?: return null
        // Between FRESH_MS and MAX_AGE_MS a snapshot is still returned but is not fresh. For
        // example, a 5-minute-old list is shown, yet warm starts a new download.
        return if (snap.ageMs <= MAX_AGE_MS) snap else null
    }

    /**
     * Guarda a lista do dia pedido. Listas vazias são ignoradas, e a mudança de data
     * apaga todo o cache antes de gravar.
     */
    @Synchronized
    fun store(day: Day, games: List<GameEntry>) {
        // An empty list never replaces an earlier non-empty snapshot for that day.
        if (games.isEmpty()) return
        val today = GameStatusKt.todayIso()
        if (cacheDay != today) {
            cache.clear()
            cacheDay = today
        }
        cache[day] = Snapshot(games, SystemClock.elapsedRealtime())
    }

    /** Inicia o download -- a menos que o cache de hoje esteja fresco ou já haja um em andamento. */
    fun warm(context: Context) {
        val cached = peek(Day.TODAY)
        if (cached != null && cached.isFresh) return              // cache ainda está fresco
        val running = inFlight
        if (running != null && running.isActive) return     // já tem uma pré-carga rodando

        val appCtx = context.applicationContext
        inFlight = scope.launch {
            val t0 = SystemClock.elapsedRealtime()
            // On failure nothing is stored and the cache keeps its previous lists. The job ends,
            // so a later warm call can retry.
            val days = runCatching { repository.threeDays() }
                .onFailure { Log.w(TAG, "pré-carga dos jogos falhou", it) }
                .getOrNull() ?: return@launch
            store(Day.YESTERDAY, days.yesterday)
            store(Day.TODAY, days.today)
            store(Day.TOMORROW, days.tomorrow)
            Log.i(TAG, "jogos prontos em ${SystemClock.elapsedRealtime() - t0}ms " +
                    "(ontem ${days.yesterday.size}, hoje ${days.today.size}, " +
                    "amanhã ${days.tomorrow.size})")
            // Only today's and tomorrow's logos are preloaded. Yesterday's are left out.
            warmImages(appCtx, days.today + days.tomorrow)
        }
    }

    /**
     * Aquece o cache de imagens do Coil com as logos dos jogos, até [MAX_IMAGES] endereços.
     */
    private fun warmImages(context: Context, games: List<GameEntry>) {
        try {
            AppImageLoader.install(context)
            // Insertion order keeps the logos of earlier games first, and repeated league logos
            // count once.
            val urls = LinkedHashSet<String>()
            for (g in games) {
                for (u in arrayOf(g.homeLogo, g.awayLogo, g.leagueLogo)) {
                    if (!u.isNullOrBlank()) urls.add(u)
                }
                // The check runs only after a whole game, so up to three URLs can be added past
                // the limit. For example, 79 + 3 gives 82, and take trims that to 80.
                if (urls.size >= MAX_IMAGES) break
            }
            val loader = context.imageLoader
            for (u in urls.take(MAX_IMAGES)) {
                val req = ImageRequest.Builder(context)
                    .data(u)
                    .size(64, 64)
                    .diskCachePolicy(CachePolicy.DISABLED)
                    .build()
                loader.enqueue(req)
            }
        } catch (e: Throwable) { /* falhas na pré-carga de imagens são ignoradas */ }
    }
}
