package com.obmeno.tv.relay

import android.content.Intent
import android.net.VpnService
import android.util.Log
import androidx.activity.ComponentActivity
import com.obmeno.tv.network.AppDns
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.BackendSetting
import com.obmeno.tv.network.Bootstrap
import com.obmeno.tv.network.DeviceIdProvider
import com.obmeno.tv.network.DeviceInfoProvider
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.network.SessionPreferences
import java.net.InetAddress
import java.net.URL
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Relay com detecção automática. A rede decide:
 *   • `auth.` responde DIRETO → SEM relay.
 *   • `auth.` NÃO conecta DIRETO → ativa o relay e sobe o túnel WireGuard.
 *
 * Best-effort: se falhar (sem VPN concedida, relay fora do ar), segue no direto. Ao final sempre
 * envia o diagnóstico do estudo pro backend.
 */
object RelayManager {

    private const val TAG = "RelayManager"
    private const val PROBE_PORT = 443
    private const val PROBE_TIMEOUT_MS = 5_000
    private const val PROBE_ATTEMPTS = 2

    /**
     * Set only after the tunnel comes up and never reset here, so a failed attempt lets the next
     * call run the whole flow again.
     */
    @Volatile private var tunnelUp = false
    private val diagScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Decide se ativa o relay. `launchVpn(intent)` pede o consentimento da VPN ao usuário e
     * devolve se foi concedido.
     */
    suspend fun ensureRelayIfNeeded(
        activity: ComponentActivity,
        repository: AuthRepository,
        launchVpn: suspend (Intent) -> Boolean,
    ) {
        // Idempotente: depois do túnel no ar, não re-checa.
        if (tunnelUp) return

        // These defaults are what gets reported when the flow stops early, e.g. probe "nao_rodou"
        // when no auth host came back.
        var gatewayOk = false
        var authHost = ""
        var probeResult = "nao_rodou"
        var relayActivated = false
        var enrolled = false
        var up = false
        try {
            // 1) Config do gateway: descobre o host do auth.
            val cfg = runCatching { repository.refreshGatewayConfig().getOrNull() }.getOrNull()
            gatewayOk = cfg != null
            authHost = cfg?.authDomain?.takeIf { it.isNotBlank() } ?: ""
            // Sem host do auth não há o que testar.
            if (authHost.isEmpty()) return

            // 2) Estudo de entrada: o auth responde DIRETO por esta rede?
            val probe = probeAuth(authHost)
            probeResult = probe
            if (probe == "reachable") {
                // Caminho normal rápido: auth OK direto → segue tudo direto, sem relay.
                return
            }

            // 3) Auth direto bloqueado: ativa o relay.
            relayActivated = true
            Log.w(TAG, "auth direto inalcançável ($probe, gateway OK) — ativando relay Starlink")

            // Usuário pro enroll do peer (vazio se não houver sessão).
            val username = SessionHolder.username ?: SessionPreferences.username(activity) ?: ""
            val deviceId = DeviceIdProvider.get(activity)
            val keyPair = RelayKeyStore.getOrCreate(activity)
            val enroll = RelayRepository.enroll(username, deviceId, keyPair.publicKey.toBase64())
            if (enroll == null) {
                Log.w(TAG, "enroll no relay não retornou config — segue sem túnel")
                return
            }
            enrolled = true

            // 4) Consentimento da VPN (diálogo do sistema, 1ª vez). Se o usuário negar, segue direto.
            runCatching { VpnService.prepare(activity) }.getOrNull()?.let { intent ->
                val granted = launchVpn(intent)
                if (!granted) {
                    Log.w(TAG, "consentimento de VPN negado — segue sem túnel")
                    return
                }
            }

            // 5) Sobe o túnel WireGuard.
            up = RelayTunnelController.up(activity, keyPair, enroll)
            if (!up) return
            tunnelUp = true

            // 6) Confere a auth PELO relay (até 6 tentativas); se não confirmar, segue mesmo assim.
            repeat(6) {
                if (probeAuth(authHost) == "reachable") {
                    Log.i(TAG, "auth acessível PELO relay")
                    return
                }
                delay(700L)
            }
            Log.w(TAG, "relay subiu mas auth ainda não confirmou (segue mesmo assim)")
        } finally {
            // Runs on every exit, including the early returns, so the report carries the flags
            // reached so far. sendDiag only launches and does not hold up the caller.
            sendDiag(activity, authHost, gatewayOk, probeResult, relayActivated, enrolled, up)
        }
    }

    /**
     * Testa se o auth responde DIRETO: HEAD em https com timeouts curtos, [PROBE_ATTEMPTS]
     * tentativas. "reachable" se alguma obtiver resposta HTTP; senão "unreachable:<motivo>".
     */
    private suspend fun probeAuth(host: String): String = withContext(Dispatchers.IO) {
        var lastError = "sem_tentativa"
        repeat(PROBE_ATTEMPTS) {
            val ok = runCatching {
                // Qualquer resposta HTTP conta como alcançável.
                val conn = (URL(BackendSetting.url("https://$host/", "gw")).openConnection() as HttpURLConnection).apply {
                    connectTimeout = PROBE_TIMEOUT_MS
                    readTimeout = PROBE_TIMEOUT_MS
                    requestMethod = "HEAD"
                    // A 3xx is taken as the answer and not followed, so the probe only ever
                    // touches this host.
                    instanceFollowRedirects = false
                }
                // Reading responseCode sends the request. Any status, 4xx and 5xx included, counts
                // as reachable because only an exception fails.
                try { conn.responseCode } finally { conn.disconnect() }
            }
            // The first success ends the probe, so the second attempt only runs after a failure.
            if (ok.isSuccess) return@withContext "reachable"
            lastError = classifyProbeError(ok.exceptionOrNull())
        }
        "unreachable:" + lastError
    }

    /** Classifica o porquê da falha da conexão com o auth (TLS, timeout, conexão, rota, DNS). */
    internal fun classifyProbeError(e: Throwable?): String = when (e) {
        is javax.net.ssl.SSLException -> "ssl"                        // handshake/DPI/reset
        is java.net.SocketTimeoutException -> "timeout"
        is java.net.ConnectException -> "connect"                     // recusado/reset antes do TLS
        is java.net.NoRouteToHostException -> "sem_rota"
        is java.net.UnknownHostException -> "dns"
        null -> "erro"
        else -> e.javaClass.simpleName
    }

    /** Resolve o host e junta os endereços com vírgula. Em falha devolve "erro:<Classe>". */
    private inline fun resolveVia(host: String, resolver: (String) -> List<InetAddress>): String {
        // An empty host skips the resolver and reports "".
        if (host.isEmpty()) return ""
        // A null hostAddress is written as an empty entry between the commas.
        return runCatching { resolver(host).joinToString(",") { it.hostAddress.orEmpty() } }
            .getOrElse { "erro:${it.javaClass.simpleName}" }
    }

    /** Envia o estudo (+ userToken + dados do aparelho) pro backend. Roda em escopo próprio e
     *  engole erro.
     */
    private fun sendDiag(
        activity: ComponentActivity,
        authHost: String,
        gatewayOk: Boolean,
        probe: String,
        relayActivated: Boolean,
        enrolled: Boolean,
        up: Boolean,
    ) {
        // The SupervisorJob scope is not tied to the caller, so cancelling the caller does not
        // stop the report.
        diagScope.launch {
            runCatching {
                val deviceId = DeviceIdProvider.get(activity)
                val username = SessionHolder.username ?: SessionPreferences.username(activity).orEmpty()
                // The system resolver and AppDns.controlPlane are both reported, so their answers
                // can be compared.
                val dnsUdp = resolveVia(authHost) { java.net.InetAddress.getAllByName(it).toList() }
                val dnsDoh = resolveVia(authHost) { AppDns.INSTANCE.controlPlane.lookup(it) }
                val info = DeviceInfoProvider.info
                RelayDiagApi.create().report(
                    RelayDiagRequest(
                        deviceId = deviceId,
                        username = username,
                        version  = "0.2.38",
                        host     = authHost,
                        dnsUdp   = dnsUdp,
                        dnsDoh   = dnsDoh,
                        gateway  = gatewayOk,
                        probe    = probe,
                        relay    = relayActivated,
                        enroll   = enrolled,
                        up       = up,
                        deviceIdSource = DeviceIdProvider.source(),
                        webviewVersion = info.wv,
                        deviceModel = info.model,
                        deviceBrand = info.brand,
                        userToken = sign("$deviceId|$username|0.2.38"),
                    ),
                ).close()
            }.onFailure { Log.w(TAG, "diag do relay não enviou (ignorado)", it) }
        }
    }

    // HMAC-SHA256(appSecret, msg) em hex.
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    internal fun sign(msg: String): String {
        val mac = javax.crypto.Mac.getInstance("HmacSHA256")
        mac.init(javax.crypto.spec.SecretKeySpec(Bootstrap.INSTANCE.appSecret.toByteArray(), "HmacSHA256"))
        // Each byte becomes two hex digits, so the 32-byte HMAC gives 64 characters.
        return mac.doFinal(msg.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
