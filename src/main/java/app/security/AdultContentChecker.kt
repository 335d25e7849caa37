package app.security

import android.content.Context

/**
 * The adult-content settings: the 4-digit PIN that opens the adult screen (and turns adult mode
 * on), whether adult mode is on (the 18+ icon of the menus is shown only then) and whether
 * notifications are on. Kept in the app's own preferences; the PIN is [DEFAULT_PIN] until changed.
 */
object AdultContentChecker {
    private const val PREFS = "adult_content"
    private const val KEY_PIN = "pin"
    private const val KEY_OVERLAY = "overlay_enabled"
    private const val KEY_NOTIFICATIONS = "notifications_enabled"
    const val DEFAULT_PIN = "0000"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun storedPin(context: Context): String =
        prefs(context).getString(KEY_PIN, null) ?: DEFAULT_PIN

    @JvmStatic
    fun checkPin(context: Context, pin: String): Boolean = pin == storedPin(context)

    @JvmStatic
    fun isDefaultPin(context: Context): Boolean = storedPin(context) == DEFAULT_PIN

    @JvmStatic
    fun savePin(context: Context, pin: String) {
        prefs(context).edit().putString(KEY_PIN, pin).apply()
    }

    /** Adult mode: the 18+ icon is shown in the menus. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = isOverlayEnabled(context)

    @JvmStatic
    fun isOverlayEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_OVERLAY, false)

    @JvmStatic
    fun setOverlayEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_OVERLAY, enabled).apply()
    }

    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_NOTIFICATIONS, true)
}
