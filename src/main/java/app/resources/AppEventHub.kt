package app.resources

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

/**
 * Reage quando o usuário sai do app (Home, outro app): fecha as telas do app, e a próxima
 * abertura passa de novo pelo splash. Fica suspenso enquanto um diálogo do sistema que o próprio
 * app abriu está na frente (consentimento da VPN, permissão da câmera, instalador do update),
 * porque abrir esses diálogos também conta como "sair".
 */
object AppEventHub {

    /** Java callers reach the hub as `AppEventHub.instance` and `AppEventHub.dispatcher`. */
    @JvmField val instance: AppEventHub = this
    @JvmField val dispatcher: AppEventHub = this

    private const val INSTALL_HOLD_MS = 10 * 60_000L

    @Volatile private var app: Application? = null
    @Volatile private var holdUntilMs = 0L
    private var paused = 0

    fun init(app: Application) {
        if (this.app === app) return
        this.app = app
        // A hold lasts until one of the app's screens is back in front (the dialog has closed)
        // or until its time runs out, whichever comes first.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { holdUntilMs = 0L }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Suspends the leave reaction for up to [ms] (a system dialog is about to open). */
    fun holdFor(ms: Long) {
        holdUntilMs = SystemClock.elapsedRealtime() + ms
    }

    /** Suspends the leave reaction until the matching [resume]. */
    @Synchronized fun pause() { paused++ }

    @Synchronized fun resume() { if (paused > 0) paused-- }

    /** The package installer is about to take the screen. */
    fun prepareForInstall() = holdFor(INSTALL_HOLD_MS)

    fun isHeld(): Boolean =
        synchronized(this) { paused > 0 } || SystemClock.elapsedRealtime() < holdUntilMs

    /** From an activity's onUserLeaveHint. */
    fun onUserLeave(activity: Activity) {
        if (isHeld()) return
        activity.finishAffinity()
    }
}
