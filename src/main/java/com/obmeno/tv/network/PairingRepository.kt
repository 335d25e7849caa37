/*
 * Wraps the pairing endpoints of PairingApi in suspend calls that run on the IO dispatcher and
 * return Result instead of throwing. Each call runs its request inside runCatching and passes the
 * outcome through recuperarCorpo, so an HTTP error whose body parses as the expected response type
 * becomes a success. Any failure left after that is logged and then returned. start reads the
 * stored credentials first and fails early, with no request, when either one is missing.
 */
package com.obmeno.tv.network

import com.google.gson.Gson
import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class PairingRepository(private val api: PairingApi = PairingApi.create()) {
    suspend fun claim(token: String?, code: String?): Result<PairClaimResponse> = withContext(Dispatchers.IO) {
        val result = runCatching {
            api.claim(
                body = PairClaimRequest(
                    token = token?.takeIf { it.isNotBlank() },
                    code = code?.takeIf { it.isNotBlank() },
                ),
            )
        }.recuperarCorpo()
        result.onFailure { Log.w(TAG, "claim de pareamento falhou", it) }
        result
    }

    suspend fun start(context: Context): Result<PairStartResponse> = withContext(Dispatchers.IO) {
        val username = SessionPreferences.username(context)
        val password = SessionPreferences.password(context)
        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            // Fails with SemContaLogadaException before any request when the username or password
            // is null or blank.
            return@withContext Result.failure(SemContaLogadaException())
        }
        val result = runCatching {
            api.start(
                body = PairStartRequest(
                    username = username,
                    password = password,
                    model = DeviceInfoProvider.info.model,
                ),
            )
        }.recuperarCorpo()
        result.onFailure { Log.w(TAG, "start de pareamento falhou", it) }
        result
    }

    suspend fun status(token: String): Result<PairStatusResponse> = withContext(Dispatchers.IO) {
        val result = runCatching { api.status(body = PairStatusRequest(token = token)) }.recuperarCorpo()
        result.onFailure { Log.w(TAG, "status de pareamento falhou", it) }
        result
    }

    // Em erro HTTP, tenta extrair e desserializar o corpo de erro como T,
    // marcando o status HTTP na resposta quando ela o suporta.
    private inline fun <reified T : Any> Result<T>.recuperarCorpo(): Result<T> {
        // A success passes through unchanged.
        val error = exceptionOrNull() ?: return this
        return try {
            // A non-HTTP failure, a missing error body or a body Gson cannot parse is rethrown
            // here, and the catch turns it back into a failure.
            val http = error as? HttpException ?: throw error
            val body = http.response()?.errorBody()?.string() ?: throw error
            val parsed = runCatching { Gson().fromJson(body, T::class.java) }
                .getOrNull() ?: throw error
            // Lets callers tell error replies apart: a body sent with status 404 becomes a success
            // whose httpStatus is 404.
            if (parsed is ComStatusHttp) {
                parsed.httpStatus = http.code()
            }
            Result.success(parsed)
        } catch (extracaoFalhou: Throwable) {
            Result.failure(extracaoFalhou)
        }
    }

    companion object {
        private const val TAG = "PairingRepository"
    }
}
