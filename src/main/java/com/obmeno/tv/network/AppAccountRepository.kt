/*
 * Turns demo and recharge requests into signed gateway calls. Each request carries device details
 * and an HMAC signature over the device ID and an action-specific value. The private call helper
 * runs the request on the IO dispatcher and resolves the device ID and a fresh API per request. It
 * returns a Result, where an HTTP error whose body parses as an AppAccountResponse counts as
 * success.
 */
package com.obmeno.tv.network

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class AppAccountRepository {

    suspend fun demo(context: Context): Result<AppAccountResponse> {
        return call(context) { api, deviceId ->
            val info = DeviceInfoProvider.info
            // The demo signature covers the device ID joined with the literal word demo by a pipe.
            api.demo(
                request = DemoRequest(
                    deviceId = deviceId,
                    sig = sign("$deviceId|demo"),
                    mac = info.mac,
                    wv = info.wv,
                    model = info.model,
                    brand = info.brand,
                    os = info.os,
                    appVer = info.appVer,
                    src = DeviceIdProvider.source(),
                )
            )
        }
    }

    suspend fun recharge(
        context: Context,
        code: String,
        username: String? = null,
    ): Result<AppAccountResponse> {
        // The code is normalized before signing so the signature matches the code that is sent.
        // For example, " ab12 " becomes "AB12" and is signed as "deviceId|AB12".
        val normalized = code.trim().uppercase()
        return call(context) { api, deviceId ->
            val info = DeviceInfoProvider.info
            // The username is trimmed and lowercased, and a blank username is sent as null.
            api.recharge(
                request = RechargeRequest(
                    deviceId = deviceId,
                    code = normalized,
                    sig = sign("$deviceId|$normalized"),
                    username = username?.trim()?.lowercase()?.takeIf { it.isNotEmpty() },
                    mac = info.mac,
                    wv = info.wv,
                    model = info.model,
                    brand = info.brand,
                    os = info.os,
                    appVer = info.appVer,
                    src = DeviceIdProvider.source(),
                )
            )
        }
    }

    private suspend fun call(
        context: Context,
        block: suspend (AppAccountApi, String) -> AppAccountResponse,
    ): Result<AppAccountResponse> = withContext(Dispatchers.IO) {
        // Device ID lookup and API creation sit inside runCatching, so their exceptions also come
        // back as failures.
        runCatching {
            val deviceId = DeviceIdProvider.get(context)
            val api = AppAccountApi.create()
            block(api, deviceId)
        }
            // Erros HTTP ainda podem trazer um AppAccountResponse no corpo
            .recoverCatching { error ->
                val http = error as? HttpException ?: throw error
                val body = http.response()?.errorBody()?.string() ?: throw error
                // Gson returns null for an empty body, which rethrows the original error.
                // Malformed JSON instead fails with Gson's own exception.
                Gson().fromJson(body, AppAccountResponse::class.java) ?: throw error
            }
            .onFailure { error -> Log.w(TAG, "chamada de conta falhou", error) }
    }

    // Assinatura do gateway: HMAC-SHA256 em hexadecimal.
    internal fun sign(payload: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // The key is the app secret's UTF-8 bytes.
        mac.init(SecretKeySpec(Bootstrap.INSTANCE.appSecret.toByteArray(), "HmacSHA256"))
        // Each byte becomes two lowercase hex digits, so the 32-byte digest yields 64 characters.
        // A byte of -1, for example, formats as "ff".
        return mac.doFinal(payload.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val TAG = "AppAccountRepository"
    }
}
