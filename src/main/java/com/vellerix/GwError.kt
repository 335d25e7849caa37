package com.vellerix

/** Erro estruturado: tipo, status HTTP opcional e motivo. */
data class GwError(
    val kind: GwErrorKind,
    val http: Int? = null,
    val reason: String = "",
)
