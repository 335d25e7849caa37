package com.vellerix

/**
 * Opcoes extras de uma sessao.
 * Todos sao opcionais - o padrao ja funciona sem nada.
 */
data class VelleRixOptions(
    /** URLs alternativas do app para o canal. */
    val fallbackUrls: List<String> = emptyList(),
    /** Mostra a capa de abertura. */
    val openingCover: Boolean = true,
    /** Permite o uso de P2P. */
    val p2pAllowed: Boolean = true,
)
