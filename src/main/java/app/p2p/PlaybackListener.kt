package app.p2p

import com.vellerix.GwError

/** Eventos que a [RelaySession] manda para quem a conduz (VelleRixSession). */
interface PlaybackListener {
    /** Abrindo o canal; reconnecting = dentro de uma queda. */
    fun onConnecting(reconnecting: Boolean)

    /** Rodada automatica de novas tentativas numero [reconnectRound]. */
    fun onAutoRetry(reconnectRound: Int)

    /** Um balance (ou o caminho P2P) conectou. */
    fun onRelayConnected()

    /** Mostra ou oculta a capa de abertura. */
    fun onCover(show: Boolean)

    fun onVideoVisible()

    /** Taxa, buffer em % de 25 s, estado do P2P (se a sessao P2P estiver ativa) e o caminho. */
    fun onStats(bytesPerSec: Long, bufferPct: Int, snapshot: P2pSnapshot?, viaP2p: Boolean)

    fun onError(error: GwError)
}
