package com.obmeno.tv.host

import android.app.Application
import android.content.Intent
import app.cydaria.CydaRia
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obmeno.tv.network.AuthRepository
import com.obmeno.tv.network.AuthResponse
import com.obmeno.tv.network.AuthService
import com.obmeno.tv.network.AuthUser
import com.obmeno.tv.network.CatalogWarmer
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.network.SessionPreferences
import kotlinx.coroutines.runBlocking
import stubs.server.StubServer
import java.io.File
import java.time.LocalDate

/**
 * The host's session helper: puts in place the session that a device signed in with one of the
 * stub's accounts keeps — the credentials saved by SessionPreferences as a credential login, and
 * in SessionHolder the gateway config (fetched from the stub by the app's own AuthRepository), the
 * account and its service as AuthRepository keeps them after a sign-in — and names the screens the
 * host can start at. It passes no check of the app and makes no licence valid: the service is the
 * stub's expired one, and a screen that signs in again (Splash) meets the stub's refusal.
 */
object Sessions {
    /** The account used when none is named (stubs/server/data/users.json). */
    const val USER = "ana"
    /** The account whose devices are at the limit (stubs/server/data/users.json), for the device manager. */
    const val FULL_USER = "bruno"
    private const val PKG = "com.obmeno.tv"

    /** Screen name → the Intent its callers start it with. */
    private val screens: Map<String, () -> Intent> = mapOf(
        "splash" to { screen("splash.SplashActivity") },
        "trial" to { screen("trial.TrialOfferActivity").putExtra("entry_reason", "none") },
        "preload" to { screen("preload.PreloadActivity") },
        "home" to { screen("home.HomeActivity") },
        "player" to { screen("player.PlayerActivity") },
        "vod" to { screen("vod.VodBrowseActivity").putExtra("category", "FILMES") },
        "series" to { screen("vod.VodBrowseActivity").putExtra("category", "SÉRIES") },
        "search" to { screen("search.SearchActivity") },
        "favorites" to { screen("favorites.FavoritesActivity") },
        "kids" to { screen("kids.KidsActivity") },
        "novelas" to { screen("novelas.NovelasActivity") },
        "adult" to { screen("adult.AdultActivity") },
        "games" to { screen("sports.GamesActivity") },
        "standings" to { screen("sports.StandingsActivity") },
        "profile" to { screen("account.ProfileActivity") },
        "settings" to { screen("settings.SettingsActivity") },
        "devices" to { screen("device.DeviceManagerActivity") },
    )

    private fun screen(cls: String) = Intent().setClassName(PKG, "$PKG.ui.$cls")

    /**
     * Puts the session of [USER] in place (for `devices`, of [FULL_USER] and the devices Splash's
     * bind found at the account's limit) and returns the Intent of the screen [name].
     */
    @JvmStatic
    fun startAt(app: Application, name: String): Intent {
        val intent = screens[name.lowercase()]
            ?: throw IllegalArgumentException("unknown screen '$name'; known: ${screens.keys}")
        if (name.lowercase() == "devices") {
            signIn(app, FULL_USER)
            runBlocking { CydaRia.bindDevice(app, FULL_USER) }
        } else {
            signIn(app)
        }
        // Past Preload a device holds the channel catalogue Preload loaded (Games' detail matches its channels).
        if (name.lowercase() !in setOf("splash", "trial", "preload", "devices")) runBlocking { CatalogWarmer.ensureLoaded() }
        return intent()
    }

    /** The state a device signed in with the stub's account [user] keeps. */
    @JvmStatic
    @JvmOverloads
    fun signIn(app: Application, user: String = USER) {
        val stub = StubServer.shared()
        val users = stubData("users.json")
        val account = users.getAsJsonArray("users").map { it.asJsonObject }
            .first { it.get("username").asString == user }
        val password = account.get("password").asString
        runBlocking { AuthRepository().refreshGatewayConfig().getOrThrow() }
        SessionPreferences.saveCredentialLogin(app, user, password)
        SessionHolder.username = user
        SessionHolder.password = password
        val regTime = account.get("reg_time").asString
        val endTime = LocalDate.now().minusDays(users.get("expired_days_ago").asLong).toString() + " 23:59:59"
        SessionHolder.authResponse = AuthResponse(
            0, "ok", null,
            AuthUser(account.get("user_id").asString, user, 0, regTime, regTime, endTime),
            AuthService(stub.token(user), stub.serviceUrl("auth_url"), stub.serviceUrl("ch_url"),
                stub.serviceUrl("epg_url"), stub.serviceUrl("vod_url"),
                account.get("service").asString + " (expirado)", 1, false, false, false),
        )
    }

    private fun stubData(file: String): JsonObject {
        val dir = System.getProperty("stubs.data")?.let(::File)
            ?: generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/server/data") }.first { File(it, file).isFile }
        return JsonParser.parseString(File(dir, file).readText()).asJsonObject
    }
}
