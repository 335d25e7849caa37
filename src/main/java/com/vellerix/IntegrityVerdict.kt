package com.vellerix

/**
 * Resposta da verificacao de integridade do app ([VelleRixConfig.integrityCheck]): true aprova,
 * false reprova, null = sem opiniao.
 */
typealias IntegrityVerdict = Boolean
