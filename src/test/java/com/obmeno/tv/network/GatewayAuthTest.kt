package com.obmeno.tv.network

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import stubs.server.StubServer
import java.net.URI

/** Gateway config, sign-in and the gateway failover, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class GatewayAuthTest {

    companion object {
        @JvmStatic @BeforeClass fun stub() { StubServer.shared() }
    }

    @After fun reset() {
        SessionHolder.clear()
        GatewayHosts.resetForTest()
    }

    @Test
    fun loginFetchesTheGatewayConfigAndKeepsTheSession() = runBlocking {
        val result = AuthRepository().login("ana", "ana123")
        result.exceptionOrNull()?.printStackTrace(System.out)

        assertTrue(result.isSuccess)
        assertEquals(0, result.getOrThrow().code)
        // the gateway config came from the stub and sits in the SessionHolder with the auth answer
        assertNotNull(SessionHolder.config?.authDomain)
        assertEquals("ana", SessionHolder.username)
        assertNotNull(SessionHolder.authResponse?.service)
        assertNotNull(SessionHolder.epgUrl())
    }

    @Test
    fun authCodesComeBackAsAuthExceptionsAndRetriesGiveUp() = runBlocking {
        val repo = AuthRepository()
        assertEquals(-10, (repo.login("ana", "errada").exceptionOrNull() as AuthException).code)
        assertEquals(-11, (repo.login("ninguem", "x").exceptionOrNull() as AuthException).code)
        // a suspended account: the code the Splash screen reads as expired/suspended
        assertEquals(-12, (repo.login("carla", "carla123").exceptionOrNull() as AuthException).code)

        // no cached session: every forced attempt fails, the loop ends false
        assertFalse(repo.ensureSessionWithRetries("ana", "errada", attempts = 2, delayMs = 1L))
        // with a cached session, a failed forced login falls back to it
        assertTrue(repo.ensureSessionWithRetries("ana", "ana123", attempts = 1, delayMs = 1L))
        assertTrue(repo.ensureSession("ana", "errada", force = true).isSuccess)
        // another account's failed login does not pass for ana's cached session
        assertFalse(repo.ensureSessionWithRetries("carla", "carla123", attempts = 1, delayMs = 1L))
    }

    @Test
    fun anEncryptedConfigThatDoesNotDecryptFallsBackToThePlainOne() = runBlocking {
        val real = GatewayApi.create()
        val asked = mutableListOf<String>()
        val gateway = object : GatewayApi {
            override suspend fun redeem(body: RedeemRequest): Response<RedeemResponse> = real.redeem(body)
            override suspend fun getConfig(app: String, v: String, encrypted: String): GatewayResponse {
                asked += encrypted
                return if (encrypted == "1") GatewayResponse(ok = true, config = null, enc = "bm90IGEgdmFsaWQgY2lwaGVydGV4dCBhdCBhbGw=")
                else real.getConfig(app, v, encrypted)
            }
        }
        val config = AuthRepository(gatewayApi = gateway).refreshGatewayConfig().getOrThrow()

        assertEquals(listOf("1", "0"), asked)
        assertEquals(config, SessionHolder.config)
        assertNotNull(config.apiDomain)
    }

    @Test
    fun gatewayFailsOverToTheBackupAndTheDownMarkExpires() {
        val port = URI(BackendSetting.base()).port
        var now = 1_000_000L
        GatewayHosts.clockMs = { now }
        // 127.0.0.2 has nothing listening: the primary is down, the backup is the stub
        GatewayHosts.primaryProvider = { "127.0.0.2" }
        GatewayHosts.backupsProvider = { listOf("127.0.0.1") }
        val client = OkHttpClient.Builder().withGatewayFailover().build()

        client.newCall(Request.Builder().url("http://127.0.0.2:$port/gw/gateway.php?app=obmeno&v=1").build())
            .execute().use { assertEquals(200, it.code) }

        assertTrue(GatewayHosts.isDown("127.0.0.2"))
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), GatewayHosts.order())
        // 15 minutes later the mark has run out and the primary leads again
        now += 15 * 60_000L + 1
        assertFalse(GatewayHosts.isDown("127.0.0.2"))
        assertEquals(listOf("127.0.0.2", "127.0.0.1"), GatewayHosts.order())
    }

    @Test
    fun recoveryFindsTheApiServerAlive() = runBlocking {
        AuthRepository().refreshGatewayConfig().getOrThrow()
        val outcome = ServerFailover.recover(org.robolectric.RuntimeEnvironment.getApplication(), AuthRepository())
        assertEquals(ServerFailover.Outcome.ALIVE, outcome)
    }

    @Test
    fun serverDownIsAnIoErrorOrA5xxInTheCauseChain() {
        assertTrue(ServerFailover.serverDown(RuntimeException(java.io.IOException("reset"))))
        assertFalse(ServerFailover.serverDown(IllegalStateException("x")))
        assertNull(GatewayConfig("a", "b", "c").swapped())
    }
}
