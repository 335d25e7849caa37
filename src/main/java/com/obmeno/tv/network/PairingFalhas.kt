/*
 * Maps a pairing call's result to a user-facing failure or null: a body fails when its ok flag is
 * false, and any thrown error other than SemContaLogadaException becomes P-NET.
 */
package com.obmeno.tv.network

/**
 * Classificação de falhas do pareamento TV ↔ celular, com códigos de prefixo "P-".
 */
object PairingFalhas {

    data class Falha(val codigo: String, val texto: String) {
        fun paraCliente() = "$texto ($codigo)"
    }

    /**
     * The else branch returns null from de itself, so a successful body of any other type never
     * counts as a failure.
     */
    fun de(resultado: Result<Any>): Falha? = resultado.fold(
        onSuccess = { corpo ->
            val (ok, error, http) = when (corpo) {
                is PairStartResponse -> Triple(corpo.ok, corpo.error, corpo.httpStatus)
                is PairStatusResponse -> Triple(corpo.ok, corpo.error, corpo.httpStatus)
                is PairClaimResponse -> Triple(corpo.ok, corpo.error, corpo.httpStatus)
                else -> return null
            }
            if (ok) {
                null
            } else {
                // Example: httpStatus 404 and error "token expired" give paraCliente() "Token
                // expired (P-404)"; a null status with a blank error gives "P-?" and the default
                // text.
                Falha(
                    codigo = "P-${http ?: "?"}",
                    texto = error?.takeIf { it.isNotBlank() }
                        ?.replaceFirstChar { it.uppercase() }
                        ?: "Não foi possível completar o pareamento",
                )
            }
        },
        onFailure = { e ->
            when (e) {
                is SemContaLogadaException -> Falha("P-SEMCONTA", "Nenhuma conta neste aparelho para compartilhar")
                else -> Falha("P-NET", "Sem conexão com o servidor")
            }
        },
    )
}
