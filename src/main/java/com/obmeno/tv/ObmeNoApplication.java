/*
 * Runs once when the app process starts and initializes four app-wide singletons with the
 * application context, in a fixed order: gateway hosts, integrity guard, channel catalog, then
 * event hub.
 */
package com.obmeno.tv;

import app.resources.AppEventHub;

import security.guard.AppIntegrityGuard;

import android.app.Application;

import com.obmeno.tv.network.ChannelCatalogStore;
import com.obmeno.tv.network.GatewayHosts;

public final class ObmeNoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GatewayHosts.INSTANCE.init(this);
        AppIntegrityGuard.INSTANCE.initialize(this);
        ChannelCatalogStore.INSTANCE.init(this);
        AppEventHub.INSTANCE.init(this);
    }
}
