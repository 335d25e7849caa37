package app.p2p

/**
 * Quando voltar a tentar a malha P2P com o direto tocando: o que adia uma nova tentativa, o
 * backoff entre tentativas e o ajuste do passo depois de uma falha do caminho P2P.
 */
internal object P2pRetryPolicy {
    // Backoff pela ordem da tentativa; repete o ultimo.
    private val DELAYS_MS = longArrayOf(30000L, 60000L, 120000L, 300000L, 600000L)

    /**
     * Motivo para adiar a troca para o P2P (o chamador reve em 30 s), ou null quando a troca sem
     * recarregar pode ser feita agora: mesmo canal, direto saudavel e tocando, sem erro, buffer
     * de pelo menos 1500 ms, conectado ha 10 s e sem erro de relay nos ultimos 30 s.
     */
    fun deferReason(
        sameChannel: Boolean,
        healthy: Boolean,
        isPlaying: Boolean,
        buffering: Boolean,
        hasError: Boolean,
        bufferMs: Long,
        connectedForMs: Long,
        sinceLastErrorMs: Long,
        inBackground: Boolean,
    ): String? = when {
        !sameChannel -> "canal_trocou"
        inBackground -> "2o_plano"
        !healthy -> "direto_instavel"
        hasError -> "erro_no_player"
        buffering || !isPlaying -> "nao_tocando"
        bufferMs < 1500L -> "buffer_baixo"
        connectedForMs < 10000L -> "conexao_recente"
        sinceLastErrorMs < 30000L -> "erro_recente"
        else -> null
    }

    /**
     * Espera ate a tentativa [attempt] (0 = primeira): o backoff, e nunca antes do fim da
     * suspensao. Suspensao acima de 10 min (ex.: 24 h do guarda ou da biblioteca) = sem nova
     * tentativa (null).
     */
    fun nextDelay(attempt: Int, suspendedMs: Long): Long? {
        if (suspendedMs > 600000L) return null
        val backoff = DELAYS_MS[attempt.coerceIn(0, DELAYS_MS.size - 1)]
        return maxOf(backoff, suspendedMs)
    }

    /**
     * Caminho P2P que ficou conectado 5 min ou mais volta ao 1o passo; 1 min ou mais recua um
     * passo; menos que isso mantem o passo (falhas seguidas esperam cada vez mais).
     */
    fun adjustAttempt(attempt: Int, connectedForMs: Long): Int = when {
        connectedForMs >= 300000L -> 0
        connectedForMs >= 60000L -> maxOf(0, attempt - 1)
        else -> attempt
    }
}
