package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Holds a [HandlerDispatcher] for the main looper. It is built on an asynchronous [Handler] where
 * the platform allows it, and is null if it could not be created.
 */
object MainDispatcher {
    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher: BaseHandlerDispatcher? = runCatching {
        HandlerDispatcher(Looper.getMainLooper().createHandler(async = true))
    }.getOrNull()

    @JvmStatic
    fun Looper.createHandler(async: Boolean): Handler =
        if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On P and later, the static createAsync(Looper) is looked up reflectively and
                // invoked with a null receiver.
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, this) as Handler
            } else {
                try {
                    // Below P, the hidden (Looper, Callback, Boolean) constructor is used with
                    // async true; only NoSuchMethodException is caught here.
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.java,
                    ).newInstance(this, null, true)
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent: fall back to a plain handler.
                    Handler(this)
                }
            }
        } else {
            Handler(this)
        }
}
