/*
 * Key selector that returns a channel's chid; matchChannels passes it to distinctBy, so when
 * several catalog channels share an id only the first one in catalog order is scored.
 */
package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import com.obmeno.tv.network.Channel;

final class ChannelIdOf extends Lambda implements Function1 {
    public static final ChannelIdOf INSTANCE = new ChannelIdOf();

    public final Integer invoke(Channel it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getChid();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Channel) o);
    }

    ChannelIdOf() {
        super(1);
    }
}
