package com.obmeno.tv.network

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.delay

class AuthRepository(
    private val gatewayApi: GatewayApi = GatewayApi.create(),
    private val authApi: AuthApi = AuthApi.create()
) {

    companion object {
        private const val APP_CODE = "obmeno"
    }

    /** Última config de gateway obtida (compartilhada entre instâncias do repo). */
    val lastConfig: GatewayConfig? get() = SessionHolder.config

    /** Última resposta de auth bem-sucedida (compartilhada entre instâncias do repo). */
    val lastAuthResponse: AuthResponse? get() = SessionHolder.authResponse

    private var lastConfigVerified: Boolean = false

    /**
     * Busca gateway + faz login.
     * Retorna Result com o [AuthResponse], salva configuração internamente.
     */
    suspend fun login(username: String, password: String, appVersion: String = "0.2.38"): Result<AuthResponse> {
        return try {
            val config = fetchGatewayConfig(appVersion)
            val request = AuthRequest(username = username, password = password)
            doLogin(config, request, username)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Resgata um código no gateway. Não faz login.
     * @return Result com dias adicionados em caso de sucesso; erro com o código de erro.
     */
    suspend fun redeemCode(code: String, deviceId: String): Result<Int> {
        return try {
            val response = gatewayApi.redeem(RedeemRequest(code = code, email = deviceId, app = APP_CODE))
            val body = response.body()
                ?: parseErrorBody(response.errorBody()?.string())
                ?: return Result.failure(RedeemException("sem_resposta"))
            val days = body.days
            if (body.ok && days != null) {
                Result.success(days)
            } else {
                Result.failure(RedeemException(body.error ?: "erro_desconhecido"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Refresca a config do gateway sem fazer login.
     * Retorna Result com a config atualizada.
     */
    suspend fun refreshGatewayConfig(appVersion: String = "0.2.38"): Result<GatewayConfig> {
        return runCatching { fetchGatewayConfig(appVersion) }
    }

    /**
     * Garante que existe uma conta registrada para este `deviceId` no backend.
     *
     * @return Result com o username da conta.
     */
    suspend fun ensureDeviceAccount(deviceId: String, appVersion: String = "0.2.38"): Result<String> {
        return try {
            val config = fetchGatewayConfig(appVersion)
            val userName = registerDevice(config, deviceId)
                ?: return Result.failure(IllegalStateException("Não foi possível registrar a conta do aparelho"))
            Result.success(userName)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Cria uma conta trial para este aparelho pela rota de registro de
     * [ensureDeviceAccount] e já faz login com ela.
     */
    suspend fun startTrial(deviceId: String, appVersion: String = "0.2.38"): Result<AuthResponse> {
        return try {
            val config = fetchGatewayConfig(appVersion)
            val userName = registerDevice(config, deviceId)
                ?: return Result.failure(IllegalStateException("Não foi possível criar a conta trial"))
            val request = AuthRequest(null, AuthRepositoryKt.getDEVICE_ACCOUNT_PASSWORD(), deviceId)
            doLogin(config, request, userName)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reusa a sessão em cache (a menos que [force]) ou faz login com as credenciais dadas.
     * Sem credenciais, ou se o login desse mesmo usuário falhar, cai na sessão em cache, se houver.
     * @return success se login OK ou há sessão em cache, failure caso contrário.
     */
    suspend fun ensureSession(
        username: String?,
        password: String?,
        force: Boolean = false
    ): Result<AuthResponse> {
        if (!force && lastAuthResponse != null) return Result.success(lastAuthResponse!!)
        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            return lastAuthResponse?.let { Result.success(it) }
                ?: Result.failure(IllegalStateException("Sem credenciais salvas"))
        }
        val result = login(username, password)
        return if (result.isFailure && lastAuthResponse != null && SessionHolder.username == username) {
            Result.success(lastAuthResponse!!)
        } else {
            result
        }
    }

    /**
     * Retry loop pra [ensureSession], sempre forçando novo login.
     */
    suspend fun ensureSessionWithRetries(
        username: String?,
        password: String?,
        attempts: Int = 3,
        delayMs: Long = 2_000L
    ): Boolean {
        repeat(attempts) { attempt ->
            val result = ensureSession(username, password, force = true)
            if (result.isSuccess) return true
            if (attempt < attempts - 1) delay(delayMs)
        }
        return false
    }

    /** Helper pra buscar e cachear config. */
    suspend fun fetchAndCacheGatewayConfig(appVersion: String = "0.2.38"): GatewayConfig =
        fetchGatewayConfig(appVersion)

    private suspend fun fetchGatewayConfig(appVersion: String): GatewayConfig {
        val gatewayResponse = gatewayApi.getConfig(
            app = APP_CODE,
            v = appVersion
        )
        var config = resolveConfig(gatewayResponse)

        // Config cifrada não pôde ser resolvida → pede a config crua (fallback=0),
        // que não é verificada.
        if (config == null && gatewayResponse.config == null && gatewayResponse.enc != null) {
            val fallback = gatewayApi.getConfig(app = APP_CODE, v = appVersion, encrypted = "0")
            config = fallback.config
            lastConfigVerified = false
        }
        if (config == null) {
            throw IllegalStateException("Gateway não retornou configuração")
        }
        // acceptGatewayHosts pré-aplica as listas ao GatewayHosts — só se a assinatura
        // verificou.
        if (lastConfigVerified) acceptGatewayHosts(config)
        config = ServerFailover.adjust(config)
        setLastConfig(config)
        return config
    }

    /**
     * Resolve a config recebida do gateway.
     * 1. JSON em claro → usa direto.
     * 2. Cifrada (enc) → decifra → verifica assinatura → parse.
     * 3. Nada reconhecível → null.
     */
    private fun resolveConfig(gatewayResponse: GatewayResponse): GatewayConfig? {
        lastConfigVerified = false

        gatewayResponse.config?.let {
            Log.i("GatewayCfg", "config recebida: JSON PURO")
            return it
        }
        val enc = gatewayResponse.enc?.takeIf { it.isNotBlank() } ?: return null
        Log.i("GatewayCfg", "config recebida: CIFRADA (${enc.length} chars base64)")
        val json = ConfigCrypto.INSTANCE.decrypt(enc) ?: return null

        // A assinatura só é registrada aqui; o caller decide pelo lastConfigVerified.
        val result = ConfigSignature.INSTANCE.verify(json, gatewayResponse.sig)
        lastConfigVerified = (result == ConfigSignature.Result.VALID)
        Log.i("GatewayCfg", "assinatura da config: $result (modo observação)")
        return runCatching { Gson().fromJson(json, GatewayConfig::class.java) }.getOrNull()
    }

    /**
     * Registra este aparelho como uma conta do backend usando o UUID do próprio device.
     * Devolve o `userName` vinculado a esse UUID, ou null se não houver.
     */
    private suspend fun registerDevice(config: GatewayConfig, deviceId: String): String? {
        val response = ServerFailover.withAuth(config) { cfg -> authApi.register(cfg.registerUrl(), RegisterRequest(deviceId)) }
        if (response.isNewOrExisting() && !response.userName.isNullOrBlank()) return response.userName
        return null
    }

    private suspend fun doLogin(config: GatewayConfig, request: AuthRequest, sourceUsername: String): Result<AuthResponse> {
        val response = ServerFailover.withAuth(config) { cfg -> authApi.login(cfg.authUrl(), request) }
        return if (response.isSuccess) {
            setLastAuthResponse(response)
            // Salva a credencial usada no login.
            SessionHolder.username = sourceUsername
            SessionHolder.password = request.password
            Result.success(response)
        } else {
            Result.failure(AuthException(response.code))
        }
    }

    private fun setLastAuthResponse(response: AuthResponse) { SessionHolder.authResponse = response }
    private fun setLastConfig(config: GatewayConfig) { SessionHolder.config = config }

    /**
     * Funde hosts anunciados pelo gateway nos extras do GatewayHosts.
     * Aceita gwHosts como array ou string única. Ausente ou vazio = não mexe.
     */
    private fun acceptGatewayHosts(config: GatewayConfig) {
        val el = config.gwHosts ?: return
        val host = mutableListOf<String>()
        when {
            el.isJsonArray -> el.asJsonArray.forEach { e -> runCatching { e.asString }.getOrNull()?.let(host::add) }
            el.isJsonPrimitive -> GatewayHosts.parseList(runCatching { el.asString }.getOrNull()).let(host::addAll)
        }
        if (host.isNotEmpty()) GatewayHosts.updateExtras(host)
    }

    private fun parseErrorBody(raw: String?): RedeemResponse? {
        if (raw.isNullOrBlank()) return null
        return runCatching { Gson().fromJson(raw, RedeemResponse::class.java) }.getOrNull()
    }
}
