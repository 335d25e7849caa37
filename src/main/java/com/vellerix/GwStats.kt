package com.vellerix

/** Estatisticas observaveis em tempo real. */
data class GwStats(
    val state: GwState = GwState.OPENING,
    val kbps: Int = 0,
    val bufferPct: Int = 0,
    /** Como o app esta obtendo os dados. */
    val mode: GwMode = GwMode.DIRECT,
    val viaP2p: Boolean = false,
    /** Vizinhos P2P. */
    val peers: Int = 0,
    /** % da entrega vinda do P2P (servidor alivio). */
    val reliefPct: Int = 0,
    val reconnectRound: Int = 0,
)
