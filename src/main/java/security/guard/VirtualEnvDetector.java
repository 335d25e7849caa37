/*
 * Detects whether the app runs inside a container or app-cloning environment. It probes the
 * classpath for known virtualization classes, then checks that the data directory has the standard
 * layout for this package. The first answer from isVirtualized is cached in a volatile field for
 * the life of the process, and a positive result is logged when computed.
 */
package security.guard;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VirtualEnvDetector {

    /**
     * Null until first computed; volatile so other threads see the stored answer. Threads racing
     * on the first call may each compute and store a result.
     */
    private static volatile Boolean cachedResult;

    public static final VirtualEnvDetector instance = new VirtualEnvDetector();

    /**
     * Fully qualified names probed with Class.forName; any one that loads counts as a hit.
     */
    private static final List knownVirtualizerClasses = CollectionsKt.listOf(
            "top.niunaijun.blackbox.BlackBoxCore",
            "top.niunaijun.blackbox.core.system.ServiceManager",
            "com.lody.virtual.client.core.VirtualCore",
            "com.lody.virtual.os.VUserHandle",
            "com.excelliance.dualaid.VClient",
            "com.lbe.parallel.core.VClient",
            "io.va.exposed.VirtualCore",
            "com.asustek.virtualapp.VClient"
    );

    private VirtualEnvDetector() {
    }

    public final boolean isVirtualized(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Boolean cached = cachedResult;
        if (cached != null) {
            return cached.booleanValue();
        }
        // Short-circuits, so the data directory is checked only when no listed class loads.
        boolean result = hasVirtualizerClass() || hasVirtualDataDir(context);
        cachedResult = Boolean.valueOf(result);
        if (result) {
            Log.w("VirtualizationDetector", "motor de virtualiza\u00e7\u00e3o detectado no processo");
        }
        return result;
    }

    private final boolean hasVirtualizerClass() {
        Iterable classNames = knownVirtualizerClasses;
        if ((classNames instanceof Collection) && ((Collection) classNames).isEmpty()) {
            return false;
        }
        for (Object className : classNames) {
            try {
                // forName also initializes a class it finds; any Throwable, not only
                // ClassNotFoundException, is treated as absent.
                Class.forName((String) className);
                return true;
            } catch (Throwable e) {
                // Class not present; try the next one.
            }
        }
        return false;
    }

    // A data directory outside /data/data or /data/user/N for this package points to a container app.
    private final boolean hasVirtualDataDir(Context context) {
        boolean result;
        try {
            String dataDir = context.getApplicationInfo().dataDir;
            // A missing data directory is reported as not virtualized.
            if (dataDir == null) {
                return false;
            }
            // Example: for package a.b, /data/user/0/a.b and /data/data/a.b match and give false,
            // while /data/user/0/x/data/a.b gives true. The package name is escaped so its dots
            // match literally.
            result = !new Regex("^/data/(user/\\d+|data)/" + Regex.Companion.escape(context.getPackageName()) + "$").containsMatchIn(dataDir);
        } catch (Throwable e) {
            // A failure while reading the directory is treated as not virtualized.
            result = false;
        }
        return result;
    }
}
