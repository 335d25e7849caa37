package live;

import G3.k_2;

import O3.m_2;

import A2.h_2;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.p_2;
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

import t3.n;
import t3.v_2;

import u3.o_2;

import x3.d_2;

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
    private final synchronized boolean ensureInitialized(Application app) {
        String apiBase = getApiBase();
        if (apiBase == null) return false;
        String p2pKeys = resolveP2pKeys();
        String key = apiBase + "|" + p2pKeys;
        // already initialized with the same api base and keys
        if (k_2.a(key, initKey)) return true;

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
                        !m_2.p(p2pKeys),
                        null,
                        new IntegrityCheck(app),
                        null,
                        2560,
                        null
                )
        );
        // Recorded only after init returns, so an init that throws leaves initKey unchanged and
        // the next call retries.
        initKey = key;
        return true;
    }

    /**
     * Any exception while reading the keys yields "" instead of propagating. A value for which
     * m_2.p holds is then replaced by the literal "YOUR_P2P_KEY".
     */
    private final String resolveP2pKeys() {
        GatewayConfig config = SessionHolder.INSTANCE.getConfig();
        h_2 p2pKeys = config != null ? config.getP2pKeys() : null;
        Object result;
        try {
            n.a_2 companion = n.f;
            String keys;
            if (p2pKeys != null && !p2pKeys.f()) {
                if (p2pKeys.e()) {
                    // array form: trimmed string entries, empty ones dropped, joined with commas
                    List<String> trimmedKeys = new ArrayList<>();
                    for (h_2 element : (Iterable<h_2>) p2pKeys.a()) {
                        String value = element.h() ? element.d() : null;
                        String trimmed = value != null ? m_2.K0(value).toString() : null;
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
                    keys = o_2.Z(nonEmptyKeys, ",", null, null, 0, null, null, 62, null);
                } else if (p2pKeys.h()) {
                    keys = m_2.K0(p2pKeys.d()).toString();
                } else {
                    keys = "";
                }
            } else {
                keys = "";
            }
            result = n.b(keys);
        } catch (Throwable th) {
            n.a_2 companion = n.f;
            result = n.b(t3.o_2.a(th));
        }
        String str = (String) (!n.f(result) ? result : "");
        return m_2.p(str) ? "YOUR_P2P_KEY" : str;
    }

    /**
     * The config's apiDomain wins and is returned without any scheme or host check. Otherwise the
     * result is derived from the auth service's chUrl, keeping only scheme, host and port. Returns
     * null when chUrl is missing, unparsable, hostless or not http/https.
     */
    public final String getApiBase() {
        String chUrl;
        GatewayConfig config = SessionHolder.INSTANCE.getConfig();
        String apiDomain = config != null ? config.getApiDomain() : null;
        String trimmedDomain = apiDomain != null ? m_2.K0(apiDomain).toString() : null;
        String domain = trimmedDomain != null ? !m_2.p(trimmedDomain) ? trimmedDomain : null : null;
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
        Object parsed;
        try {
            n.a_2 companion = n.f;
            // A null chUrl is parsed as "". That URI has no host, so the method returns null
            // below.
            parsed = n.b(new URI(m_2.K0(chUrl != null ? chUrl : "").toString()));
        } catch (Throwable th) {
            n.a_2 companion = n.f;
            parsed = n.b(t3.o_2.a(th));
        }
        Object obj = n.f(parsed) ? null : parsed;
        if (obj == null) {
            return null;
        }
        URI uri = (URI) obj;
        String scheme = uri.getScheme();
        // Locale.ROOT keeps lowercasing independent of the device locale, so "HTTPS" still
        // matches.
        String lowerCase = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        String host = uri.getHost();
        if (host == null || m_2.p(host)) {
            return null;
        }
        boolean isHttp = k_2.a(lowerCase, "https") || k_2.a(lowerCase, "http");
        if (!isHttp) {
            return null;
        }
        return lowerCase + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    /**
     * Searches the top-level channels first, then the channels held by the catalog's variants. The
     * first match wins; returns null if there is no match or the catalog is null.
     */
    public final Channel findChannel(ChannelCatalog catalog, int chid) {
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
        Iterator it2 = N3.m_2.g(o_2.G(catalog.getVariantsByChid().values())).iterator();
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
     * A null catalog, channel or tag list swaps the tags for o_2.j(). Empty tags return false
     * before the catalog is read. Otherwise returns true if any tag id is in the catalog's adult
     * tag ids.
     */
    public final boolean hasAdultTag(ChannelCatalog catalog, Channel channel) {
        List<ChannelTag> tags;
        if (catalog == null || channel == null || (tags = channel.getTags()) == null) {
            tags = o_2.j();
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

    public final boolean isVodAddress(String address) {
        k_2.e(address, "address");
        return m_2.x(m_2.K0(address).toString(), "vod://", true);
    }

    /**
     * Returns the first non-null source address that passes the m_2.p check, or null when none
     * does. A null source list is replaced by o_2.j().
     */
    public final String getFirstSourceAddress(Channel channel) {
        Object next;
        k_2.e(channel, "channel");
        Iterable<ChannelSource> sources = channel.getSources();
        if (sources == null) {
            sources = o_2.j();
        }
        Iterator<ChannelSource> it = sources.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            String address = ((ChannelSource) next).getAddress();
            if (address != null && !m_2.p(address)) {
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
    public final VelleRixSession openChannel(Application app, String channelKey, ExoPlayer player, VelleRixListener listener, p_2 lifecycleOwner, boolean startMuted, boolean legacyTranscode) {
        String token;
        k_2.e(app, "app");
        k_2.e(channelKey, "channelKey");
        k_2.e(player, "player");
        k_2.e(listener, "listener");

        AuthResponse authResponse = SessionHolder.INSTANCE.getAuthResponse();
        AuthService service = authResponse != null ? authResponse.getService() : null;
        if (service != null) {
            token = service.getToken();
        } else {
            token = null;
        }

        if (token == null || m_2.p(token) || !ensureInitialized(app)) {
            // Only presence flags are logged, never the token or the api base itself.
            Log.w("LiveEngine", "sem sess\u00e3o para abrir o canal (token=" + (!(token == null || m_2.p(token))) + ", apiBase=" + (getApiBase() != null) + ")");
            return null;
        }
        // Note the argument order: legacyTranscode comes before startMuted here, the reverse of
        // this method's parameters.
        return VelleRix.open(channelKey, token, player, listener, lifecycleOwner, new VelleRixOptions(null, legacyTranscode, startMuted, 1, null));
    }

    /**
     * Initializes on demand. Throws an AUTH VelleRixException when no api base resolves; otherwise
     * the result arrives through the continuation.
     */
    public final Object resolveVod(Application app, String url, String userAgent, d_2 continuation) throws VelleRixException {
        if (!ensureInitialized(app)) {
            throw new VelleRixException(new GwError(GwErrorKind.AUTH, null, "sem_sessao"));
        }
        return VelleRix.resolveVod(url, userAgent, continuation);
    }

    /**
     * Shares the lock with ensureInitialized, so shutdown and init never interleave.
     * VelleRix.shutdown runs only if initialized, and its failure is logged by exception class name
     * only.
     */
    public final synchronized void shutdown(long timeoutMs) {
        Object result;
        try {
            n.a_2 companion = n.f;
            if (initKey != null) {
                VelleRix.shutdown(timeoutMs);
            }
            result = n.b(v_2.a);
        } catch (Throwable th) {
            n.a_2 companion = n.f;
            result = n.b(t3.o_2.a(th));
        }
        Throwable error = n.d(result);
        if (error != null) {
            Log.w("LiveEngine", "shutdown falhou: " + error.getClass().getSimpleName());
        }
        // Cleared even when shutdown fails, so the next open initializes again.
        initKey = null;
    }
}
