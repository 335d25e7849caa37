package live

import android.app.Application
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import com.google.gson.JsonElement
import com.vellerix.GwError
import com.vellerix.GwErrorKind
import com.vellerix.VelleRix
import com.vellerix.VelleRixConfig
import com.vellerix.VelleRixException
import com.vellerix.VelleRixListener
import com.vellerix.VelleRixOptions
import com.vellerix.VelleRixSession
import com.vellerix.VodResolved
import com.obmeno.tv.network.Channel
import com.obmeno.tv.network.ChannelCatalog
import com.obmeno.tv.network.SessionHolder
import java.net.URI
import java.util.Locale

/**
 * Process-wide singleton. initKey is static, so its initialization state is shared by every
 * caller.
 */
object LiveEngine {

    /**
     * The api base and P2P keys last passed to VelleRix.init, joined by "|". Null means not
     * initialized, or shut down since.
     */
    private var initKey: String? = null

    /**
     * Synchronized so concurrent callers cannot run VelleRix.init at the same time. Returns false
     * only when no api base resolves. Calls init again whenever the api base or the keys change.
     */
    @Synchronized
    private fun ensureInitialized(app: Application): Boolean {
        val apiBase = apiBase ?: return false
        val p2pKeys = resolveP2pKeys()
        val key = "$apiBase|$p2pKeys"
        // already initialized with the same api base and keys
        if (key == initKey) return true

        VelleRix.init(
            app,
            VelleRixConfig(
                apiBase,
                p2pKeys,
                true,
                10000,
                true,
                6,
                6,
                6000,
                !p2pKeys.isBlank(),
                integrityCheck = IntegrityCheck(app),
            ),
        )
        // Recorded only after init returns, so an init that throws leaves initKey unchanged and
        // the next call retries.
        initKey = key
        return true
    }

    /**
     * Any exception while reading the keys yields "" instead of propagating. A blank value is
     * then replaced by the literal "YOUR_P2P_KEY".
     */
    private fun resolveP2pKeys(): String {
        val p2pKeys: JsonElement? = SessionHolder.config?.p2pKeys
        val str = runCatching {
            if (p2pKeys != null && !p2pKeys.isJsonNull) {
                if (p2pKeys.isJsonArray) {
                    // array form: trimmed string entries, empty ones dropped, joined with commas
                    p2pKeys.asJsonArray
                        .mapNotNull { element -> (if (element.isJsonPrimitive) element.asString else null)?.trim() }
                        // Example: entries "a", "" and "b" give "a,b", because the empty entry is
                        // dropped here.
                        .filter { it.isNotEmpty() }
                        .joinToString(",")
                } else if (p2pKeys.isJsonPrimitive) {
                    p2pKeys.asString.trim()
                } else {
                    ""
                }
            } else {
                ""
            }
        }.getOrDefault("")
        return if (str.isBlank()) "YOUR_P2P_KEY" else str
    }

    /**
     * The config's apiDomain wins and is returned without any scheme or host check. Otherwise the
     * result is derived from the auth service's chUrl, keeping only scheme, host and port. Returns
     * null when chUrl is missing, unparsable, hostless or not http/https.
     */
    val apiBase: String?
        get() {
            val domain = SessionHolder.config?.apiDomain?.trim()?.takeIf { !it.isBlank() }
            if (domain != null) {
                return domain
            }
            val chUrl = SessionHolder.authResponse?.service?.chUrl
            // A null chUrl is parsed as "". That URI has no host, so the method returns null
            // below.
            val uri = runCatching { URI((chUrl ?: "").trim()) }.getOrNull() ?: return null
            // Locale.ROOT keeps lowercasing independent of the device locale, so "HTTPS" still
            // matches.
            val lowerCase = uri.scheme?.lowercase(Locale.ROOT)
            val host = uri.host
            if (host == null || host.isBlank()) {
                return null
            }
            val isHttp = lowerCase == "https" || lowerCase == "http"
            if (!isHttp) {
                return null
            }
            return lowerCase + "://" + uri.host + (if (uri.port > 0) ":" + uri.port else "")
        }

    /**
     * Searches the top-level channels first, then the channels held by the catalog's variants. The
     * first match wins; returns null if there is no match or the catalog is null.
     */
    fun findChannel(catalog: ChannelCatalog?, chid: Int): Channel? {
        if (catalog == null) {
            return null
        }
        val channel = catalog.channels.firstOrNull { it.chid == chid }
        if (channel != null) {
            return channel
        }
        // fall back to the channels of the variants
        val variant = catalog.variantsByChid.values.asSequence().flatten().firstOrNull { it.channel.chid == chid }
        if (variant != null) {
            return variant.channel
        }
        return null
    }

    /**
     * A null catalog, channel or tag list swaps the tags for emptyList(). Empty tags return false
     * before the catalog is read. Otherwise returns true if any tag id is in the catalog's adult
     * tag ids.
     */
    fun hasAdultTag(catalog: ChannelCatalog?, channel: Channel?): Boolean {
        val tags = (if (catalog == null || channel == null) null else channel.tags) ?: emptyList()
        if (tags.isEmpty()) {
            return false
        }
        return tags.any { catalog!!.adultTagIds.contains(it.id) }
    }

    fun isVodAddress(address: String): Boolean = address.trim().startsWith("vod://", ignoreCase = true)

    /**
     * Returns the first non-null source address that is not blank, or null when none does. A
     * null source list is replaced by emptyList().
     */
    fun getFirstSourceAddress(channel: Channel): String? {
        val source = (channel.sources ?: emptyList()).firstOrNull { val address = it.address; address != null && !address.isBlank() }
        if (source != null) {
            return source.address
        }
        return null
    }

    /**
     * Returns null without opening when the token is missing or no api base resolves. The token is
     * checked first, so VelleRix.init is skipped without a token.
     */
    fun openChannel(app: Application, channelKey: String, player: ExoPlayer, listener: VelleRixListener, lifecycleOwner: LifecycleOwner?, p2pAllowed: Boolean, openingCover: Boolean): VelleRixSession? {
        val token = SessionHolder.authResponse?.service?.token

        if (token == null || token.isBlank() || !ensureInitialized(app)) {
            // Only presence flags are logged, never the token or the api base itself.
            Log.w("LiveEngine", "sem sess\u00e3o para abrir o canal (token=" + (!(token == null || token.isBlank())) + ", apiBase=" + (apiBase != null) + ")")
            return null
        }
        // P2P is allowed unless the caller says otherwise (adult channels); the cover is shown
        // on the player screen and not on the preview.
        return VelleRix.open(channelKey, token, player, listener, lifecycleOwner, VelleRixOptions(openingCover = openingCover, p2pAllowed = p2pAllowed))
    }

    /**
     * Initializes on demand. Throws an AUTH VelleRixException when no api base resolves; otherwise
     * resolves the VOD key with the service token.
     */
    suspend fun resolveVod(app: Application, key: String, serviceToken: String): VodResolved {
        if (!ensureInitialized(app)) {
            throw VelleRixException(GwError(GwErrorKind.AUTH, null, "sem_sessao"))
        }
        return VelleRix.resolveVod(key, serviceToken)
    }

    /**
     * Shares the lock with ensureInitialized, so shutdown and init never interleave.
     * VelleRix.shutdown runs only if initialized, and its failure is logged by exception class name
     * only.
     */
    @Synchronized
    fun shutdown(timeoutMs: Long) {
        val error = runCatching {
            if (initKey != null) {
                VelleRix.shutdown(timeoutMs)
            }
        }.exceptionOrNull()
        if (error != null) {
            Log.w("LiveEngine", "shutdown falhou: " + error.javaClass.simpleName)
        }
        // Cleared even when shutdown fails, so the next open initializes again.
        initKey = null
    }
}
