package com.obmeno.tv.network

import q4.L_2
import s4.o_2
import s4.t_2

interface PresenceApi {
    /**
     * Every beat posts to presence.php, with the action parameter defaulting to "beat".
     */
    @o_2("presence.php")
    suspend fun beat(@t_2("action") action: String = "beat", @s4.a_2 request: PresenceBeatRequest): PresenceResponse

    companion object {
        fun create(): PresenceApi =
            L_2.b_2().c(Bootstrap.INSTANCE.gatewayBaseUrl)
                .f(HttpClients.shared())
                .a(r4.a_2.f()).d()
                .b(PresenceApi::class.java)
    }
}
