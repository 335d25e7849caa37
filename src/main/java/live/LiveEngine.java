package live;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import com.google.gson.JsonElement;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.media3.exoplayer.ExoPlayer;

import com.vellerix.GwError;
import com.vellerix.GwErrorKind;
import com.vellerix.VelleRix;
import com.vellerix.VelleRixConfig;
import com.vellerix.VelleRixException;
import com.vellerix.VelleRixListener;
import com.vellerix.VelleRixOptions;
import com.vellerix.VelleRixSession;
import com.obmeno.tv.network.AuthResponse;
import com.obmeno.tv.network.AuthService;
import com.obmeno.tv.network.Channel;
import com.obmeno.tv.network.ChannelCatalog;
import com.obmeno.tv.network.ChannelSource;
import com.obmeno.tv.network.ChannelTag;
import com.obmeno.tv.network.ChannelVariant;
import com.obmeno.tv.network.GatewayConfig;
import com.obmeno.tv.network.SessionHolder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.sequences.SequencesKt;

/**
 * Process-wide singleton. initKey is static, so its initialization state is shared by every
 * caller.
 */
public final class LiveEngine {

    public static final LiveEngine INSTANCE = new LiveEngine();

    /**
     * The api base and P2P keys last passed to VelleRix.init, joined by "|". Null means not
     * initialized, or shut down since.
     */
    private static String initKey;

    private LiveEngine() {}

    /**
     * Synchronized so concurrent callers cannot run VelleRix.init at the same time. Returns false
     * only when no api base resolves. Calls init again whenever the api base or the keys change.
     */
    private static synchronized boolean ensureInitialized(Application app) {
        String apiBase = getApiBase();
        if (apiBase == null) return false;
        String p2pKeys = resolveP2pKeys();
        String key = apiBase + "|" + p2pKeys;
        // already initialized with the same api base and keys
        if (Intrinsics.areEqual(key, initKey)) return true;

        VelleRix.init(
                app,
                new VelleRixConfig(
                        apiBase,
                        p2pKeys,
                        true,
                        10000,
                        true,
                        6,
                        6,
                        6000,
                        !StringsKt.isBlank(p2pKeys),
                        CollectionsKt.emptyList(),
                        new IntegrityCheck(app),
                        null
                )
        );
        // Recorded only after init returns, so an init that throws leaves initKey unchanged and
        // the next call retries.
        initKey = key;
        return true;
    }

    /**
     * Any exception while reading the keys yields "" instead of propagating. A blank result is
     * returned as is, so P2P stays disabled when no keys are configured.
     */
    private static String resolveP2pKeys() {
        GatewayConfig config = SessionHolder.INSTANCE.getConfig();
        JsonElement p2pKeys = config != null ? config.getP2pKeys() : null;
        String keys;
        try {
            if (p2pKeys != null && !p2pKeys.isJsonNull()) {
                if (p2pKeys.isJsonArray()) {
                    // array form: trimmed string entries, empty ones dropped, joined with commas
                    List<String> trimmedKeys = new ArrayList<>();
                    for (JsonElement element : p2pKeys.getAsJsonArray()) {
                        String value = element.isJsonPrimitive() ? element.getAsString() : null;
                        String trimmed = value != null ? StringsKt.trim(value).toString() : null;
                        if (trimmed != null) {
                            trimmedKeys.add(trimmed);
                        }
                    }
                    Collection<String> nonEmptyKeys = new ArrayList<>();
                    for (String trimmed : trimmedKeys) {
                        // Example: entries "a", "" and "b" give "a,b", because the empty entry is
                        // dropped here.
                        if (trimmed.length() > 0) {
                            nonEmptyKeys.add(trimmed);
                        }
                    }
                    keys = String.join(",", nonEmptyKeys);
                } else if (p2pKeys.isJsonPrimitive()) {
                    keys = StringsKt.trim(p2pKeys.getAsString()).toString();
                } else {
                    keys = "";
                }
            } else {
                keys = "";
            }
        } catch (Throwable th) {
            keys = "";
        }
        return keys;
    }

    /**
     * The config's apiDomain wins and is returned without any scheme or host check. Otherwise the
     * result is derived from the auth service's chUrl, keeping only scheme, host and port. Returns
     * null when chUrl is missing, unparsable, hostless or not http/https.
     */
    public static String getApiBase() {
        String chUrl;
        GatewayConfig config = SessionHolder.INSTANCE.getConfig();
        String apiDomain = config != null ? config.getApiDomain() : null;
        String trimmedDomain = apiDomain != null ? StringsKt.trim(apiDomain).toString() : null;
        String domain = trimmedDomain != null ? !StringsKt.isBlank(trimmedDomain) ? trimmedDomain : null : null;
        if (domain != null) {
            return domain;
        }
        AuthResponse authResponse = SessionHolder.INSTANCE.getAuthResponse();
        AuthService service = authResponse != null ? authResponse.getService() : null;
        if (service != null) {
            chUrl = service.getChUrl();
        } else {
            chUrl = null;
        }
        Object obj;
        try {
            // A null chUrl is parsed as "". That URI has no host, so the method returns null
            // below.
            obj = new URI(StringsKt.trim(chUrl != null ? chUrl : "").toString());
        } catch (Throwable th) {
            obj = null;
        }
        if (obj == null) {
            return null;
        }
        URI uri = (URI) obj;
        String scheme = uri.getScheme();
        // Locale.ROOT keeps lowercasing independent of the device locale, so "HTTPS" still
        // matches.
        String lowerCase = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        String host = uri.getHost();
        if (host == null || StringsKt.isBlank(host)) {
            return null;
        }
        boolean isHttp = Intrinsics.areEqual(lowerCase, "https") || Intrinsics.areEqual(lowerCase, "http");
        if (!isHttp) {
            return null;
        }
        return lowerCase + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    /**
     * Searches the top-level channels first, then the channels held by the catalog's variants. The
     * first match wins; returns null if there is no match or the catalog is null.
     */
    public static Channel findChannel(ChannelCatalog catalog, int chid) {
        if (catalog == null) {
            return null;
        }
        Channel next = null;
        Iterator<Channel> it = catalog.getChannels().iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            Channel candidate = it.next();
            if (candidate.getChid() == chid) {
                next = candidate;
                break;
            }
        }
        Channel channel = next;
        if (channel != null) {
            return channel;
        }
        // fall back to the channels of the variants
        Iterator it2 = SequencesKt.flattenSequenceOfIterable(CollectionsKt.asSequence(catalog.getVariantsByChid().values())).iterator();
        ChannelVariant variant;
        while (true) {
            if (!it2.hasNext()) {
                variant = null;
                break;
            }
            ChannelVariant candidate = (ChannelVariant) it2.next();
            if (candidate.getChannel().getChid() == chid) {
                variant = candidate;
                break;
            }
        }
        if (variant != null) {
            return variant.getChannel();
        }
        return null;
    }

    /**
     * A null catalog, channel or tag list swaps the tags for CollectionsKt.emptyList(). Empty tags return false
     * before the catalog is read. Otherwise returns true if any tag id is in the catalog's adult
     * tag ids.
     */
    public static boolean hasAdultTag(ChannelCatalog catalog, Channel channel) {
        List<ChannelTag> tags;
        if (catalog == null || channel == null || (tags = channel.getTags()) == null) {
            tags = CollectionsKt.emptyList();
        }
        if ((tags instanceof Collection) && tags.isEmpty()) {
            return false;
        }
        Iterator<ChannelTag> it = tags.iterator();
        while (it.hasNext()) {
            if (catalog.getAdultTagIds().contains(it.next().getId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVodAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        return StringsKt.startsWith(StringsKt.trim(address).toString(), "vod://", true);
    }

    /**
     * Returns the first non-null source address that passes the StringsKt.p check, or null when none
     * does. A null source list is replaced by CollectionsKt.emptyList().
     */
    public static String getFirstSourceAddress(Channel channel) {
        Object next;
        Intrinsics.checkNotNullParameter(channel, "channel");
        Iterable<ChannelSource> sources = channel.getSources();
        if (sources == null) {
            sources = CollectionsKt.emptyList();
        }
        Iterator<ChannelSource> it = sources.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            String address = ((ChannelSource) next).getAddress();
            if (address != null && !StringsKt.isBlank(address)) {
                break;
            }
        }
        ChannelSource source = (ChannelSource) next;
        if (source != null) {
            return source.getAddress();
        }
        return null;
    }

    /**
     * Returns null without opening when the token is missing or no api base resolves. The token is
     * checked first, so VelleRix.init is skipped without a token.
     */
    public static VelleRixSession openChannel(Application app, String channelKey, ExoPlayer player, VelleRixListener listener, LifecycleOwner lifecycleOwner, boolean p2pAllowed, boolean openingCover) {
        String token;
        Intrinsics.checkNotNullParameter(app, "app");
        Intrinsics.checkNotNullParameter(channelKey, "channelKey");
        Intrinsics.checkNotNullParameter(player, "player");
        Intrinsics.checkNotNullParameter(listener, "listener");

        AuthResponse authResponse = SessionHolder.INSTANCE.getAuthResponse();
        AuthService service = authResponse != null ? authResponse.getService() : null;
        if (service != null) {
            token = service.getToken();
        } else {
            token = null;
        }

        if (token == null || StringsKt.isBlank(token) || !ensureInitialized(app)) {
            // Only presence flags are logged, never the token or the api base itself.
            Log.w("LiveEngine", "sem sess\u00e3o para abrir o canal (token=" + (!(token == null || StringsKt.isBlank(token))) + ", apiBase=" + (getApiBase() != null) + ")");
            return null;
        }
        return VelleRix.open(channelKey, token, player, listener, lifecycleOwner, new VelleRixOptions(CollectionsKt.emptyList(), openingCover, p2pAllowed));
    }

    /**
     * Initializes on demand. Throws an AUTH VelleRixException when no api base resolves; otherwise
     * the result arrives through the continuation.
     */
    public static Object resolveVod(Application app, String key, String serviceToken, Continuation continuation) throws VelleRixException {
        if (!ensureInitialized(app)) {
            throw new VelleRixException(new GwError(GwErrorKind.AUTH, null, "sem_sessao"));
        }
        return VelleRix.resolveVod(key, serviceToken, continuation);
    }

    /**
     * Shares the lock with ensureInitialized, so shutdown and init never interleave.
     * VelleRix.shutdown runs only if initialized, and its failure is logged by exception class name
     * only.
     */
    public static synchronized void shutdown(long timeoutMs) {
        Throwable error = null;
        try {
            if (initKey != null) {
                VelleRix.shutdown(timeoutMs);
            }
        } catch (Throwable th) {
            error = th;
        }
        if (error != null) {
            Log.w("LiveEngine", "shutdown falhou: " + error.getClass().getSimpleName());
        }
        // Cleared even when shutdown fails, so the next open initializes again.
        initKey = null;
    }
}
