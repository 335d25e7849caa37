package com.obmeno.tv.network

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Vínculo do aparelho à conta (`device.php`: bind / check / unbind) e batida de presença
 * (`presence.php`). Cada pedido leva o id do aparelho e a assinatura HMAC de `username|did`.
 */
class DeviceRepository(
    private val api: DeviceApi = DeviceApi.create(),
    private val presence: PresenceApi = PresenceApi.create(),
) {

    suspend fun bind(context: Context, username: String): Result<DeviceResponse> = call(context) { did ->
        api.bind(body = DeviceBindRequest(username, did, sign(username, did), name = DeviceInfoProvider.info.model))
    }

    suspend fun check(context: Context, username: String): Result<DeviceResponse> = call(context) { did ->
        api.check(body = DeviceBindRequest(username, did, sign(username, did)))
    }

    /** Remove [did] (este ou outro aparelho da lista) da conta [username]. */
    suspend fun unbind(context: Context, username: String, did: String): Result<DeviceResponse> = call(context) {
        api.unbind(body = DeviceUnbindRequest(username, did, sign(username, did)))
    }

    /** Presença: tela atual e o que está sendo assistido/pesquisado. A resposta não é lida. */
    suspend fun beat(context: Context, username: String, screen: String, watching: String?, appVersion: String) {
        withContext(Dispatchers.IO) {
            runCatching {
                val did = DeviceIdProvider.get(context)
                presence.beat(
                    request = PresenceBeatRequest(
                        username = username,
                        did = did,
                        sig = sign(username, did),
                        screen = screen,
                        watching = watching,
                        appVersion = appVersion,
                        cfgSig = ConfigSignature.INSTANCE.lastCode(),
                    )
                )
            }.onFailure { Log.w(TAG, "presença não enviada", it) }
        }
    }

    private fun sign(username: String, did: String): String = AppAccountRepository().sign("$username|$did")

    private suspend fun call(context: Context, block: suspend (String) -> DeviceResponse): Result<DeviceResponse> =
        withContext(Dispatchers.IO) {
            runCatching { block(DeviceIdProvider.get(context)) }
                // Erros HTTP ainda podem trazer um DeviceResponse no corpo.
                .recoverCatching { error ->
                    val http = error as? HttpException ?: throw error
                    val body = http.response()?.errorBody()?.string() ?: throw error
                    Gson().fromJson(body, DeviceResponse::class.java) ?: throw error
                }
                .onFailure { Log.w(TAG, "chamada de aparelho falhou", it) }
        }

    private companion object {
        const val TAG = "DeviceRepository"
    }
}
