package com.obmeno.tv.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.obmeno.tv.host.Sessions
import com.obmeno.tv.network.SessionHolder
import com.obmeno.tv.vod.VodSyncCoordinator
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Test helpers for the content screens: the session, the catalogue, starting a screen as its caller does. */
object Screens {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The stub account's session, and the VOD catalogue synced from the stub as the app syncs it. */
    fun signInWithCatalogue() {
        Sessions.signIn(app)
        val service = SessionHolder.authResponse!!.service!!
        val config = SessionHolder.config
        runBlocking {
            VodSyncCoordinator.refreshBlocking(app, service.vodUrl, service.token, config?.vodDbUrl, config?.vodCacheVersion)
        }
    }

    /** The next activity [from] asked Android to start. */
    fun nextStarted(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /**
     * Calls [start] (the screen's own entry point) from a calling screen, as the app's screens do,
     * and builds the activity from the Intent it sent.
     */
    inline fun <reified A : Activity> open(start: (Context) -> Unit): ActivityController<A> {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(caller)
        val intent = shadowOf(caller).nextStartedActivity ?: error("nothing was started")
        check(intent.component?.className == A::class.java.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(A::class.java, intent).setup()
    }

    /**
     * Runs the main looper in steps of [stepMs] of its clock while the players' threads work, until
     * [done] or [maxMs] of that clock.
     */
    fun runUntil(maxMs: Long, stepMs: Long = 20, done: () -> Boolean): Boolean {
        var t = 0L
        while (t < maxMs && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
            t += stepMs
        }
        return done()
    }

    /** Runs the main looper (advancing its clock) while background work runs, until [done] or [ms]. */
    fun waitFor(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
