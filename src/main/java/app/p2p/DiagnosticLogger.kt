package app.p2p

import android.util.Log
import org.json.JSONObject

/**
 * Log de diagnostico do motor de reproducao (tag "VelleRix"). Os eventos de [logEvent] vao
 * tambem ao sink do app ([setListener], o diagSink da config) como (tipo, JSON).
 */
object DiagnosticLogger {
    private const val TAG = "VelleRix"

    @Volatile private var listener: ((type: String, payloadJson: String) -> Unit)? = null

    /** Troca o sink dos eventos; null desliga. */
    fun setListener(sink: ((type: String, payloadJson: String) -> Unit)?) {
        listener = sink
    }

    fun log(message: String) = logInfo(message)

    fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    fun logInfo(message: String) {
        Log.i(TAG, message)
    }

    fun logWarn(message: String) {
        Log.w(TAG, message)
    }

    fun logWarning(message: String) = logWarn(message)

    /**
     * Evento "tipo" com pares "chave=valor" separados por espaco; o sink recebe os pares como um
     * objeto JSON. Uma falha do sink nao chega ao motor.
     */
    fun logEvent(type: String, kv: String) {
        Log.i(TAG, "evento $type $kv")
        val sink = listener ?: return
        val json = JSONObject()
        for (pair in kv.split(' ')) {
            val eq = pair.indexOf('=')
            if (eq > 0) json.put(pair.substring(0, eq), pair.substring(eq + 1))
        }
        try {
            sink(type, json.toString())
        } catch (e: Throwable) {
            Log.w(TAG, "sink de diagnostico lancou ${e.javaClass.simpleName}")
        }
    }

    /** URL para o log: mantem esquema, host, porta e caminho; os valores da query viram "***". */
    fun redact(url: String): String {
        val q = url.indexOf('?')
        if (q < 0) return url
        val query = url.substring(q + 1).split('&').joinToString("&") { it.substringBefore('=') + "=***" }
        return url.substring(0, q) + "?" + query
    }
}
