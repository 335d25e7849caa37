package com.obmeno.tv.network

object SessionHolder {
    var authResponse: AuthResponse? = null
    var config: GatewayConfig? = null
    var password: String? = null
    var username: String? = null

    // Prefers a non-blank EPG URL from the gateway config, then the one from the auth service
    fun epgUrl(): String? {
        val gatewayConfig = config
        gatewayConfig?.epgUrl?.takeIf { it.isNotBlank() }?.let { return it }
        val response = authResponse
        return response?.service?.epgUrl
    }

    fun clear() {
        config = null
        authResponse = null
        username = null
        password = null
    }
}
