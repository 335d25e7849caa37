package app.p2p

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import com.vellerix.VelleRixConfig
import java.io.File
import java.net.Inet4Address
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import p2pclient.P2pclient

// Ciclo de vida da biblioteca P2P (p2pclient).
//
// Start e stop da biblioteca passam por um executor single-thread, serializados aqui.
// Garante um unico MulticastLock por vez.
//
// Resiliencia: contador persistente de sessoes nao finalizadas (>=2 mortes seguidas com a
// lib em uso => P2P OFF 24h), tail do rastro impresso no logger num worker depois da falha,
// fase crua nos logs de falha e checagem da ultima fase no boot do proximo processo.
internal class P2pController private constructor(
    context: Context,
    config: VelleRixConfig,
) {
    private val appContext = context.applicationContext

    /**
     * A single thread runs every start and stop, so these calls into the library never overlap. It
     * is a daemon thread, so it does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "vellerix-p2p").apply { isDaemon = true }
    }

    @Volatile private var config: VelleRixConfig = config

    init {
        // Primeira tarefa do executor: checa a fase deixada pelo processo anterior.
        executor.execute {
            // Swallowing here keeps a failure in the check from reaching this thread's
            // uncaught-exception handler.
            try { checkPreviousPhase() } catch (_: Throwable) {}
        }
    }

    // Lock de multicast pro UPnP (SSDP): adquirido no start da sessao so com upload ligado,
    // liberado no stop ou quando o start falha.
    @Volatile private var multicastLock: WifiManager.MulticastLock? = null
    @Synchronized private fun releaseLock() {
        try { multicastLock?.takeIf { it.isHeld }?.release() } catch (_: Throwable) {}
        multicastLock = null
    }
    @Synchronized private fun acquireLock() {
        // This is a no-op when upload is off or a lock is already held, so at most one lock
        // exists.
        if (!config.uploadEnabled || multicastLock != null) return
        try {
            val wifi = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            multicastLock = wifi.createMulticastLock("vellerix-upnp").apply {
                // With reference counting off, one release frees the lock no matter how many times
                // it was acquired.
                setReferenceCounted(false)
                acquire()
            }
        } catch (_: Throwable) {}
    }

    // Dono da sessao atual: stats, buffer e release so valem pra ele.
    @Volatile private var activeOwner: Any? = null

    // -- Guarda de off por mortes repetidas
    //
    // Protocolo: o flag "unfinished" sobe no start, cai no stop limpo. Dois starts sem stop
    // intermediario => a lib derrubou o processo duas vezes => P2P fica 24h desligado.
    // Estado em memoria (sessionMarked) evita marcar duas vezes no mesmo processo e evita
    // zerar o flag num processo que nunca marcou. crashCheckDone: o contador so e lido/zerado
    // UMA vez por processo.
    @Volatile private var sessionMarked = false
    private fun prefs() = appContext.getSharedPreferences("vellerix_p2p_guard", Context.MODE_PRIVATE)
    @Synchronized private fun checkOffWindow(): Boolean {
        if (!crashCheckDone) {
            // The flag is set before the read. Because the flag lives in the companion, the
            // counter is evaluated once per process, even across instances.
            crashCheckDone = true
            val p = prefs()
            val unfinished = p.getInt("unfinished", 0)
            // Each process adds at most 1, and only a clean stop or a failed start resets the
            // counter. So 2 means two processes in a row started the library and never stopped it.
            if (unfinished >= 2) {
                // This uses commit, not apply, so the off window is on disk before anything else
                // can kill the process. The counter goes back to 0, so two more deaths are needed
                // to trigger again.
                p.edit()
                    .putLong("off_until_wall_ms", System.currentTimeMillis() + 24 * 60 * 60 * 1000L)
                    .putInt("unfinished", 0)
                    .commit()
                DiagnosticLogger.logWarning("p2p: o processo morreu 2 vezes seguidas com a biblioteca em uso — P2P desligado por 24 h")
            }
        }
        val until = prefs().getLong("off_until_wall_ms", 0L)
        val now = System.currentTimeMillis()
        // Example: the window is set at now + 24 h, then the clock moves back 2 h. until - now is
        // then 26 h, which is over 24 h, so the window is cleared and P2P is allowed.
        if (until != 0L && until - now > 24 * 60 * 60 * 1000L) {
            // Prazo alem de 24 h no futuro (relogio recuou): nao trancar o usuario.
            prefs().edit().putLong("off_until_wall_ms", 0L).commit()
            return true
        }
        // 0 means no window was ever set.
        return until == 0L || now >= until
    }
    @Synchronized private fun markUnfinished() {
        if (sessionMarked) return
        sessionMarked = true
        val p = prefs()
        // The increment is committed synchronously, so it is on disk before P2pclient.start can
        // take the process down.
        p.edit().putInt("unfinished", p.getInt("unfinished", 0) + 1).commit()
    }
    @Synchronized private fun clearUnfinished() {
        if (!sessionMarked) return
        sessionMarked = false
        prefs().edit().putInt("unfinished", 0).commit()
    }

    // Executado UMA vez por processo: le a fase deixada pelo processo anterior. Se ele morreu
    // com a lib numa fase nao terminal, loga a fase e as ultimas linhas do rastro.
    private fun checkPreviousPhase() {
        if (recoveryDone) return
        recoveryDone = true
        val dir = appContext.filesDir
        val phaseLine = try {
            File(dir, "p2p-phase.txt").takeIf { it.exists() }?.readText()?.trim().orEmpty()
        } catch (_: Throwable) { "" }
        // An unreadable file also gives an empty string and is treated the same way.
        if (phaseLine.isEmpty()) return // sem marcador = boot limpo
        val phase = Regex("phase=(\\S+)").find(phaseLine)?.groupValues?.get(1).orEmpty()
        // A missing or non-numeric pid gives -1, which never equals myPid, so the phase test
        // decides.
        val pid = Regex("pid=(\\d+)").find(phaseLine)?.groupValues?.get(1)?.toIntOrNull() ?: -1
        val libState = Regex("lib=(\\S+)").find(phaseLine)?.groupValues?.get(1).orEmpty()
        // Marcador do PROPRIO processo ou fase ja terminal = encerramento normal.
        if (pid == android.os.Process.myPid()
            || phase == "ocioso" || phase == "stop" || phase.startsWith("start:erro")) return
        // The rotated file is read first, so older lines come first and takeLast(40) keeps the
        // newest 40.
        val tail = listOf("p2p-trace.log.1", "p2p-trace.log")
            .mapNotNull { name -> File(dir, name).takeIf { it.exists() }?.readLines() }
            .flatten().takeLast(40).joinToString("\n")
        DiagnosticLogger.logWarning(
            "p2p: o processo anterior morreu com a biblioteca na fase \"$phase\" (lib=$libState). " +
                "Ultimas linhas do rastro:\n$tail",
        )
        DiagnosticLogger.logEvent(
            "p2p_unclean_phase",
            "fase=$phase lib=$libState ${deviceInfo()}",
        )
    }

    /**
     * Both the flag and a non-blank key fingerprint are required.
     */
    private fun isEnabled() = config.p2pEnabled && config.p2pKeyFp.isNotBlank()

    // Fase crua da lib, usada nos logs de falha do open.
    private fun phase(): String =
        if (libState == 0) "lib_nao_carregada" else try { P2pclient.phase() } catch (_: Throwable) { "?" }

    // Uma linha de perfil do aparelho pros logs de falha.
    private fun deviceInfo(): String = try {
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // shr 20 converts bytes to MiB, for example 3221225472 shr 20 = 3072.
        val mi = ActivityManager.MemoryInfo().also(am::getMemoryInfo)
        "modelo=${Build.MODEL} android=${Build.VERSION.SDK_INT} " +
            "abis=${Build.SUPPORTED_ABIS.joinToString("/")} proc64=${Process.is64Bit()} " +
            "ram=${mi.totalMem shr 20}MB livre=${mi.availMem shr 20}MB lowram=${am.isLowRamDevice} " +
            "tv=${appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)}"
    } catch (_: Throwable) { "?" }

    sealed class StartResult {
        class Started(val localUrl: String) : StartResult()
        class Failed(val code: String) : StartResult()
    }

    private fun buildOpenJson(
        relayUrl: String, chan: String, token: String, uploadOn: Boolean,
    ): String {
        val j = org.json.JSONObject()
            .put("relay_url", relayUrl)
            .put("chan", chan)
            .put("token", token)
            .put("key_fp", config.p2pKeyFp)
            .put("buffer_ms", config.bufferMs)
            .put("key_timeout_ms", 1200)
            .put("net_kind", networkKind())
            .put("trace_dir", appContext.filesDir.absolutePath)
        if (uploadOn) {
            // Opcoes de WebRTC/upload so com o upload ligado.
            j.put("rtc", config.webRtc)
                .put("rtc_max_links", config.webRtcLinks.coerceIn(1, 16))
                .put("rtc_max_connect", config.webRtcConnect.coerceIn(1, 8))
                .put("upload", true)
                .put("upnp", true)
                .put("upload_cap_kbps", config.uploadCapKbps)
            // IP do gateway pro UPnP.
            gatewayAddress()?.let { j.put("gateway", it) }
        } else {
            j.put("upload", false)
        }
        return j.toString()
    }

    // Roda no executor. Retorna a URL local do proxy ou um codigo curto de falha.
    private fun startNative(startJson: String): StartResult {
        if (!checkOffWindow()) return StartResult.Failed("guard")
        // The order matters. The mark is written before the library runs, so a death inside start
        // still counts.
        markUnfinished()
        acquireLock()
        return try {
            val url = P2pclient.start(startJson)
            libState = 1
            StartResult.Started(url)
        } catch (t: Throwable) {
            // A start that throws did not kill the process, so the lock and the mark are both
            // undone.
            releaseLock()
            clearUnfinished()
            StartResult.Failed(handleStartError("start", t))
        }
    }

    // Tail do rastro (60 linhas) num worker separado.
    private fun logTailAsync(why: String) {
        Thread({ try {
            val tail = P2pclient.logTail(60)
            if (tail.isNotBlank()) {
                DiagnosticLogger.logWarning("p2p: rastro da biblioteca ($why):\n$tail")
            }
        } catch (_: Throwable) {} }, "vellerix-p2p-tail").apply { isDaemon = true }.start()
    }

    // Gateway IPv4 da rota default do link ativo.
    private fun gatewayAddress(): String? = try {
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val lp = cm.getLinkProperties(cm.activeNetwork)
        // Only a default route with an IPv4 gateway counts. If there is none, the result is null.
        lp?.routes?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }
            ?.gateway?.hostAddress
    } catch (_: Throwable) { null }

    private fun networkKind(): String {
        return try {
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ""
            when {
                // VPN is tested first, so a VPN network that also reports Wi-Fi or cellular is
                // tagged vpn.
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cell"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "eth"
                else -> ""
            }
        } catch (_: Throwable) { "" }
    }

    // Falha ao carregar a lib desliga o P2P neste processo; um codigo conhecido prova que a
    // lib carregou. Devolve o codigo curto da falha.
    private fun handleStartError(op: String, t: Throwable): String =
        if (t is UnsatisfiedLinkError || t is NoClassDefFoundError || t is ExceptionInInitializerError) {
            // After this, open returns "lib" for the rest of the process without touching the
            // library.
            libState = -1
            DiagnosticLogger.logWarning("p2p: biblioteca nativa indisponivel ($op: ${t.javaClass.simpleName}) — P2P desligado neste processo")
            "lib"
        } else {
            // The code is the text before the first colon, for example "key_mismatch: fp" becomes
            // "key_mismatch".
            val code = t.message?.substringBefore(':')?.trim().orEmpty()
            val known = code in listOf("key_mismatch", "key_unavailable", "bad_config", "start_failed")
            // Only a known code proves the library loaded, so later opens use the shorter timeout.
            if (known && libState == 0) libState = 1
            val tag = if (known) code else t.javaClass.simpleName
            DiagnosticLogger.logWarning("p2p: $op falhou ($tag)")
            // An unknown error is logged with its class name but reported as start_failed.
            if (known) code else "start_failed"
        }

    // Abre uma sessao P2P: o start roda no executor e a espera e limitada (6 s na 1a
    // chamada do processo, com a lib ainda fria; 2 s depois).
    suspend fun open(
        owner: Any,
        relayUrl: String,
        chan: String,
        token: String,
    ): StartResult {
        if (!isEnabled()) return StartResult.Failed("disabled")
        if (libState < 0) return StartResult.Failed("lib")

        // The owner is set before the start finishes. A newer open replaces it, so an older
        // owner's release, stats and setBufferMs become no-ops.
        activeOwner = owner
        val startJson = buildOpenJson(relayUrl, chan, token, config.uploadEnabled)
        val deferred = CompletableDeferred<StartResult>()
        try {
            executor.execute {
                val r = try {
                    startNative(startJson)
                } catch (t: Throwable) {
                    StartResult.Failed(handleStartError("start", t))
                }
                deferred.complete(r)
            }
        } catch (_: RejectedExecutionException) {
            // A rejected task means the executor is shut down, which is reported as disabled.
            return StartResult.Failed("disabled")
        }
        // 0 means no start in this process has loaded the library yet.
        val cold = libState == 0
        val startNs = System.nanoTime()
        val timeoutMs: Long = if (cold) 6000L else 2000L
        // The timeout only stops waiting. The queued start can still run and complete later.
        val result = withTimeoutOrNull(timeoutMs) { deferred.await() } ?: StartResult.Failed("timeout")
        // Nanoseconds are converted to milliseconds.
        val elapsed = (System.nanoTime() - startNs) / 1_000_000
        if (result is StartResult.Failed) {
            DiagnosticLogger.logWarning("p2p: open FALHOU (${result.code}) em $elapsed ms (1a do processo=$cold, fase=${phase()}, ${deviceInfo()})")
            logTailAsync("open_${result.code}")
        } else if (elapsed > 2000L) {
            DiagnosticLogger.logWarning("p2p: open demorou ${elapsed} ms (acima de 2000 ms; 1a do processo=$cold): aparelho lento para abrir a biblioteca")
        }
        return result
    }

    // Repassa o buffer do player a lib. No-op sem sessao do dono.
    fun setBufferMs(owner: Any, bufferMs: Long) {
        // The owner is compared by identity, not equals.
        if (libState <= 0 || activeOwner !== owner) return
        try { P2pclient.setPlayerBufferMs(bufferMs) } catch (_: Throwable) {}
    }

    // Snapshot do statsJSON; null sem sessao ativa do dono.
    fun stats(owner: Any): P2pSnapshot? {
        if (libState <= 0 || activeOwner !== owner) return null
        return try {
            val st = org.json.JSONObject(P2pclient.statsJSON())
            // The snapshot is null when the library reports no active session.
            if (!st.optBoolean("active")) null else P2pSnapshot(
                st.optString("mode"),
                st.optInt("switches"),
                st.optInt("neighbors"),
                st.optInt("neighbors_http"),
                st.optInt("neighbors_nat"),
                st.optLong("bytes_rtc"),
                st.optString("nat_class"),
                st.optLong("clock_skew_ms"),
                st.optString("ice_line"),
                st.optString("nat_detail"),
                st.optString("net_kind"),
                st.optString("phase"),
                st.optJSONObject("rtc")?.optInt("links") ?: 0,
                st.optJSONObject("rtc")?.optInt("ok") ?: 0,
                st.optJSONObject("rtc")?.optInt("fail") ?: 0,
                st.optJSONObject("rtc")?.optLong("conn_ms_last") ?: 0L,
                st.optInt("swarm_total"),
                st.optDouble("relief_pct", 0.0),
                st.optLong("direct_bytes"),
                st.optLong("mesh_bytes"),
                st.optInt("stalls"),
                st.optInt("fallbacks"),
                st.optBoolean("serving"),
                st.optBoolean("serve"),
                st.optString("reach", "unknown"),
                st.optString("paused"),
                st.optInt("offer_kbps"),
                st.optString("upnp"),
                st.optString("last_error"),
                st.optBoolean("seed_ready"),
                st.optInt("splices"),
                st.optInt("discont"),
                st.optBoolean("warm"),
                st.optBoolean("splicing"),
                st.optString("splice_note"),
                // -1 = sem valor.
                st.optLong("splice_lag_ms", -1L),
                st.optLong("splice_buf_ms", -1L),
            )
        } catch (_: Throwable) { null }
    }

    fun release(owner: Any) {
        if (activeOwner !== owner) return
        activeOwner = null
        // Nothing was loaded or marked, so there is nothing to stop.
        if (libState <= 0 && !sessionMarked) return
        // Stop limpo: o processo nao morreu com a lib em uso.
        clearUnfinished()
        // Stop assincrono no executor; executor fechado = nada a fazer.
        try {
            executor.execute {
                // The lock is released even when stop throws.
                try { P2pclient.stop() } catch (t: Throwable) { handleStartError("stop", t) } finally { releaseLock() }
            }
        } catch (_: RejectedExecutionException) {}
    }

    fun stopBlocking(timeoutMs: Long) {
        // The guard is the same as in release. Unlike release, this ignores the owner.
        if (libState <= 0 && !sessionMarked) return
        clearUnfinished()
        activeOwner = null
        val done = CountDownLatch(1)
        try {
            executor.execute {
                try {
                    P2pclient.stopWait()
                } catch (t: Throwable) {
                    handleStartError("stopWait", t)
                } finally {
                    releaseLock()
                    // The count-down is in finally, so the waiter is never held past its timeout
                    // by a throw.
                    done.countDown()
                }
            }
        } catch (_: RejectedExecutionException) { return } // ja fechado
        // This returns after timeoutMs whether or not stopWait has finished.
        try { done.await(timeoutMs, TimeUnit.MILLISECONDS) } catch (_: InterruptedException) {}
    }

    fun isAvailable() = isEnabled() && libState >= 0

    /**
     * This state is per process and shared by every instance.
     */
    companion object {
        // 0=nao carregada neste processo, 1=carregada ok, -1=indisponivel (UnsatisfiedLinkError).
        @Volatile private var libState = 0

        // O contador de mortes so e lido/zerado UMA vez por processo.
        @Volatile private var crashCheckDone = false

        // A fase do processo anterior so e checada UMA vez por processo.
        @Volatile private var recoveryDone = false

        @Volatile private var instance: P2pController? = null

        // Cria o singleton na primeira chamada e sempre atualiza a config.
        fun getOrCreate(context: Context, cfg: VelleRixConfig): P2pController =
            (instance ?: synchronized(this) {
                // Double-checked creation means only one instance is built even under concurrent
                // calls.
                instance ?: P2pController(context, cfg).also { instance = it }
            }).also { it.config = cfg }

        // Para a lib e espera ate timeoutMs pelo fim do stop.
        fun stop(timeoutMs: Long) {
            instance?.stopBlocking(timeoutMs)
        }
    }
}
