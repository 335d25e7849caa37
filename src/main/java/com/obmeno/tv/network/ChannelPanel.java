/*
 * Immutable holder for one channel panel: its key, display title and item list, each checked for
 * null when constructed.
 */
package com.obmeno.tv.network;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// Um painel de canais: chave, título e itens.
public final class ChannelPanel {

    @NotNull
    private final String key;
    @NotNull
    private final String title;
    @NotNull
    private final List<ChannelPanelItem> items;

    /**
     * A null argument throws before any field is set; the items list is kept as the same object
     * passed in, with no copy made here.
     */
    public ChannelPanel(@NotNull String key, @NotNull String title, @NotNull List<ChannelPanelItem> items) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(items, "items");
        this.key = key;
        this.title = title;
        this.items = items;
    }

    @NotNull
    public final List<ChannelPanelItem> getItems() {
        return this.items;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }
}
