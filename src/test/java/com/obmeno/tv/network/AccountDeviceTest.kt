/*
 * Runs the device gate, presence beat, pairing and the demo and recharge refusals against the stub
 * backend, using the Robolectric application as context. The shared stub is started once before
 * the first test. Each test then calls the app's repositories directly and checks their results.
 * The accounts ana, bruno and carla stand for a free place, a full device limit and a blocked
 * account.
 */
package com.obmeno.tv.network

import app.cydaria.CydaRia
import app.session.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** Device gate, presence, pairing and the account side (demo, recharge), against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AccountDeviceTest {

    companion object {
        /**
         * Called only so the stub is running before any test. The returned instance is not used
         * here.
         */
        @JvmStatic @BeforeClass fun stub() { StubServer.shared() }
    }

    /**
     * A getter, so each use reads the application of the test that is running rather than one
     * captured when the instance was built.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun deviceGateBindsChecksAndReportsLimitAndBlock() = runBlocking {
        // ana has one of two devices: this one binds and is remembered
        assertEquals(CydaRia.BindResult.OK, CydaRia.bindDevice(ctx, "ana"))
        // The bind was for "ana" and the check uses "ANA", so this asserts that the bound-user
        // check ignores case.
        assertTrue(CydaRia.isBoundTo(ctx, "ANA"))
        assertTrue(CydaRia.isAllowed(ctx, "ana"))
        // bruno's two places are taken: LIMIT, with his devices for the device-manager screen
        assertEquals(CydaRia.BindResult.LIMIT, CydaRia.bindDevice(ctx, "bruno"))
        // A LIMIT result leaves the refused user and his bound devices in CydaRiaHolder for the
        // device-manager screen.
        assertEquals("bruno", CydaRiaHolder.INSTANCE.username)
        assertEquals(2, CydaRiaHolder.INSTANCE.devices.size)
        // unbinding one of them frees the place
        val gone = CydaRiaHolder.INSTANCE.devices.first().did!!
        // Exactly one device is removed, which frees one of bruno's two places, so the next bind
        // must return OK.
        assertEquals(1, DeviceRepository().unbind(ctx, "bruno", gone).getOrThrow().removed)
        assertEquals(CydaRia.BindResult.OK, CydaRia.bindDevice(ctx, "bruno"))
        // carla is blocked, on bind and on check
        assertEquals(CydaRia.BindResult.BLOCKED, CydaRia.bindDevice(ctx, "carla"))
        assertFalse(CydaRia.isAllowed(ctx, "carla"))
        // A null username gives OFFLINE rather than a refusal from the stub.
        assertEquals(CydaRia.BindResult.OFFLINE, CydaRia.bindDevice(ctx, null))
    }

    @Test
    fun presenceBeatMarksTheBoundDeviceSeen() = runBlocking {
        val repo = DeviceRepository()
        repo.bind(ctx, "ana").getOrThrow()
        val did = DeviceIdProvider.get(ctx)
        // Each call queries the stub again and picks this device by its id. It throws if the
        // device is not in the list.
        fun lastSeen() = runBlocking { repo.check(ctx, "ana") }.getOrThrow().devices.first { it.did == did }.lastSeen
        val before = lastSeen()
        // Waiting over a second gives the beat a later time to record than the first reading.
        Thread.sleep(1_100)
        SessionPreferences.saveCredentialLogin(ctx, "ana", "ana123")
        // The saved login followed by a screen change is what sends the beat here. The beat is not
        // awaited, so the loop below polls for it.
        SessionManager.onScreenChanged(ctx, "HOME")
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 100 ms until lastSeen changes or 5 s pass. The assert fails if it never
        // changed.
        while (lastSeen() == before && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertNotEquals(before, lastSeen())
    }

    @Test
    fun pairingStartStatusClaimAndItsFailures() = runBlocking {
        val repo = PairingRepository()
        // With no saved login, start fails with P-SEMCONTA before any token exists.
        SessionPreferences.clear(ctx)
        assertEquals("P-SEMCONTA", PairingFalhas.de(repo.start(ctx))?.codigo)

        SessionPreferences.saveCredentialLogin(ctx, "ana", "ana123")
        val start = repo.start(ctx).getOrThrow()
        assertNull(PairingFalhas.de(Result.success(start)))
        // A fresh token stays pending until its code is claimed.
        assertEquals("pending", repo.status(start.token!!).getOrThrow().state)
        // a wrong code: the error body is read, the HTTP status becomes the failure code
        val wrong = repo.claim(start.token, "000000x")
        assertEquals("P-404", PairingFalhas.de(wrong)?.codigo)
        val claim = repo.claim(start.token, start.code).getOrThrow()
        assertEquals("ana", claim.username)
        // A second claim of the same code fails with P-410, so each code can be claimed only once.
        assertEquals("P-410", PairingFalhas.de(repo.claim(start.token, start.code))?.codigo)
    }

    @Test
    fun demoAndRechargeAreRefusedByTheLicenceSide() = runBlocking {
        val demo = DeviceAccount.demo(ctx)
        assertTrue(demo is DeviceAccount.DemoResult.Refused)
        assertNotNull((demo as DeviceAccount.DemoResult.Refused).motivo)

        val recharge = RechargeFlow.redeem(ctx, " abcd-1234-efgh ")
        // The code is sent with spaces around it and in lower case. The stub refuses it with
        // exactly this message.
        assertEquals(RechargeFlow.Result.Refused("Código já utilizado"), recharge)
    }
}
