package com.obmeno.tv.network

import q4.K_2
import q4.L_2
import s4.f_2
import s4.o_2
import s4.t_2

interface GatewayApi {
    @o_2("redeem.php")
    suspend fun redeem(@s4.a_2 body: RedeemRequest): K_2<RedeemResponse>

    /**
     * Callers that omit enc always send "1".
     */
    @f_2("gateway.php")
    suspend fun getConfig(
        @t_2("app") app: String,
        @t_2("v") v: String,
        @t_2("enc") encrypted: String = "1"
    ): GatewayResponse

    companion object {
        fun create(): GatewayApi {
            // Bootstrap.INSTANCE.gatewayBaseUrl is read on each create() call, so set it before creating
            // the client.
            return L_2.b_2()
                .c(Bootstrap.INSTANCE.gatewayBaseUrl)
                .f(HttpClients.shared())
                .a(r4.a_2.f())
                .d()
                .b(GatewayApi::class.java)
        }
    }
}
