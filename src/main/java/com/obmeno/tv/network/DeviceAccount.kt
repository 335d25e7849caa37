package com.obmeno.tv.network

import android.content.Context
import android.util.Log

/**
 * Conta DO APARELHO: pedida ao servidor e gravada no aparelho.
 */
object DeviceAccount {

    private const val TAG = "DeviceAccount"

    /** Resultado da ativação silenciosa da conta DO APARELHO. */
    sealed class DemoResult {
        /** Conta do aparelho SALVA e pronta. */
        data class Ready(val user: String, val pass: String) : DemoResult()

        /** O servidor respondeu sem credenciais. */
        object Reused : DemoResult()

        /** Sem rede/servidor. */
        object SemRede : DemoResult()

        /** Servidor RECUSOU a conta do aparelho; motivo vem do servidor. */
        data class Refused(
            val motivo: String?,
        ) : DemoResult()
    }

    /**
     * Ativação SILENCIOSA da CONTA DO APARELHO. Com credenciais na resposta
     * elas são gravadas → Ready; sem senha → Reused; recusa do servidor →
     * Refused; falha de rede → SemRede.
     */
    suspend fun demo(
        context: Context,
        repository: AppAccountRepository = AppAccountRepository(),
    ): DemoResult {
        // Any failed result becomes null here, so every repository failure is reported as SemRede.
        val body = repository.demo(context).getOrNull()
        if (body == null) {
            Log.w(TAG, "demo: sem resposta do servidor (rede)")
            return DemoResult.SemRede
        }
        // Checked before credentials, so a refusal returns Refused even if a username and password
        // came back.
        if (!body.ok) {
            Log.w(TAG, "demo recusada: ${body.error}")
            return DemoResult.Refused(body.error)
        }
        val user = body.username
        val pass = body.password
        // Blank counts as missing; both must be non-blank or nothing is saved and Reused is
        // returned.
        if (!user.isNullOrBlank() && !pass.isNullOrBlank()) {
            SessionPreferences.saveCredentialLogin(context, user, pass)
            // Tipo da conta vem do servidor.
            when {
                // Order matters: a server trial value overrides the demo flag, and
                // markDemoIfUnknown runs only when neither is given.
                body.trial != null -> AccountKind.applyFromServer(context, body.trial)
                body.demo -> AccountKind.markDemo(context)
                else -> AccountKind.markDemoIfUnknown(context)
            }
            Log.i(TAG, "conta do aparelho pronta (demo=${body.demo}, reused=${body.reused})")
            return DemoResult.Ready(user, pass)
        }
        // Sem senha: nada é gravado.
        Log.w(TAG, "demo reused sem credenciais (reused=${body.reused})")
        return DemoResult.Reused
    }
}
