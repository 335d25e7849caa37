package com.obmeno.tv.network

import android.content.Context

/**
 * Recharge : envoie le code au serveur, puis ouvre la session IPTV
 * avec les credentials renvoyés (ou, à défaut, ceux déjà enregistrés).
 */
object RechargeFlow {

    /**
     * Refused means the server answered but declined, Network means no usable answer, and
     * AutoLoginFailed means the recharge succeeded but login did not.
     */
    sealed class Result {
        data class Ok(
            val created: Boolean,
            val extended: Boolean,
            val endTimeDisplay: String?,
        ) : Result()
        data class Refused(val message: String?) : Result()
        object AutoLoginFailed : Result()
        object Network : Result()
    }

    suspend fun redeem(
        context: Context,
        code: String,
        repository: AppAccountRepository = AppAccountRepository(),
        authRepository: AuthRepository = AuthRepository(),
    ): Result {
        // Utilisateur de la session en cours, sinon celui enregistré.
        val reaffirmUsername = SessionHolder.username ?: SessionPreferences.username(context)
        // Any failed recharge call maps to Network before any stored state changes.
        val response = repository.recharge(context, code, username = reaffirmUsername).getOrNull()
            ?: return Result.Network

        // A refusal returns before the account kind or credentials are touched.
        if (!response.ok) return Result.Refused(response.error)

        // Priorité à l'objet essai du serveur, sinon compte payant.
        if (response.trial != null) {
            AccountKind.applyFromServer(context, response.trial)
        } else {
            AccountKind.markPaid(context)
        }

        // Shows the raw endTime when it cannot be formatted.
        val endDisplay = AccountDateFormat.INSTANCE.toDisplay(response.endTime) ?: response.endTime
        val u = response.username
        val p = response.password

        // Pas de credentials dans la réponse : on rouvre la session avec ceux enregistrés (best-effort).
        if (u.isNullOrBlank() || p.isNullOrBlank()) {
            val lu = SessionPreferences.username(context)
            val lp = SessionPreferences.password(context)
            if (!lu.isNullOrBlank() && !lp.isNullOrBlank()) {
                // The session result is ignored, so Ok is returned even if this login fails.
                authRepository.ensureSession(lu, lp, force = true)
            }
            return Result.Ok(created = response.created, extended = response.extended, endTimeDisplay = endDisplay)
        }
        // Credentials renvoyés : on les enregistre puis on se connecte.
        SessionPreferences.saveCredentialLogin(context, u, p)
        val loggedIn = authRepository.ensureSessionWithRetries(u, p)
        return if (loggedIn)
            Result.Ok(created = response.created, extended = response.extended, endTimeDisplay = endDisplay)
        else
            Result.AutoLoginFailed
    }
}
