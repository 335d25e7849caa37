/*
 * Connects Android memory and configuration callbacks, and a monitor's a(boolean) callback, to an
 * image loader that is held only through a weak reference. register() attaches the callbacks to
 * the loader's context. onTrimMemory and onLowMemory forward trim levels to the loader, and the
 * monitor callback updates the enabled flag that isEnabled() reports after lazily creating the
 * monitor. Each callback, register() and isEnabled() first check that the loader is still
 * reachable, and call release() once it has been collected. release() unregisters the callbacks,
 * shuts the monitor down and clears the reference, and does this work at most once.
 */
package app.image;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MemoryTrimCallbacks implements ComponentCallbacks2, S1.e_2.a_2 {

    public static final Companion companion = new Companion(null);
    private Context context;
    /**
     * Weak so this callback object does not keep the loader alive; a cleared reference sends every
     * entry point to release().
     */
    private final WeakReference callbackRef;
    /**
     * Starts true, is overwritten by the monitor's initial a() result, and later by a(boolean)
     * callbacks.
     */
    private boolean enabled;
    private S1.e_2 loader;
    /**
     * Guards release() so that unregistering and shutdown happen only once.
     */
    private boolean closed;

    public MemoryTrimCallbacks(I1.i_2 imageLoader) {
        callbackRef = new WeakReference<>(imageLoader);
        enabled = true;
    }

    /**
     * Creates the monitor only on the first call made while the loader is live. If the loader's
     * k().f() is true, it asks S1.f_2.a for one bound to this listener; otherwise it uses S1.c_2.
     * The enabled flag is then seeded from monitor.a().
     */
    private final synchronized void ensureLoader() {
        Object callback = callbackRef.get();
        Unit unit = null;
        if (callback != null) {
            I1.i_2 imageLoaderComponent = (I1.i_2) callback;
            if (loader == null) {
                S1.e_2 monitor;
                if (imageLoaderComponent.k().f()) {
                    Context loaderContext = imageLoaderComponent.h();
                    imageLoaderComponent.j();
                    monitor = S1.f_2.a(loaderContext, this, null);
                } else {
                    monitor = new S1.c_2();
                }
                loader = monitor;
                enabled = monitor.a();
            }
            unit = Unit.INSTANCE;
        }
        // unit stays null only when the weak reference is empty, which selects the release path.
        if (unit == null) {
            release();
        }
    }

    @Override
    public synchronized void onConfigurationChanged(Configuration newConfig) {
        Unit unit = null;
        if (callbackRef.get() != null) {
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            release();
        }
    }

    @Override
    public synchronized void onLowMemory() {
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE, so low memory is handled as the most
        // severe trim level.
        onTrimMemory(80);
    }

    @Override
    public synchronized void onTrimMemory(int level) {
        Unit unit = null;
        Object callback = callbackRef.get();
        if (callback != null) {
            I1.i_2 imageLoaderComponent = (I1.i_2) callback;
            imageLoaderComponent.j();
            // Passes the raw trim level on to the loader unchanged.
            imageLoaderComponent.o(level);
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            release();
        }
    }

    @Override
    public synchronized void a(boolean isConnected) {
        Object callback = callbackRef.get();
        Unit unit = null;
        if (callback != null) {
            I1.i_2 imageLoaderComponent = (I1.i_2) callback;
            imageLoaderComponent.j();
            this.enabled = isConnected;
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            release();
        }
    }

    /**
     * Creates the monitor on demand before reading the flag, so the first call can return a value
     * other than the constructor default of true.
     */
    public final synchronized boolean isEnabled() {
        ensureLoader();
        return this.enabled;
    }

    /**
     * Registers at most once: the stored context marks registration as done and is also the
     * context release() unregisters from.
     */
    public final synchronized void register() {
        Object callback = callbackRef.get();
        Unit unit = null;
        if (callback != null) {
            I1.i_2 imageLoaderComponent = (I1.i_2) callback;
            if (this.context == null) {
                Context loaderContext = imageLoaderComponent.h();
                this.context = loaderContext;
                loaderContext.registerComponentCallbacks(this);
            }
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            release();
        }
    }

    /**
     * After this the reference is cleared, so every later callback also finds null, calls back
     * here and returns at once.
     */
    public final synchronized void release() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        Context registeredContext = this.context;
        if (registeredContext != null) {
            registeredContext.unregisterComponentCallbacks(this);
        }
        S1.e_2 networkMonitor = this.loader;
        if (networkMonitor != null) {
            networkMonitor.shutdown();
        }
        callbackRef.clear();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
