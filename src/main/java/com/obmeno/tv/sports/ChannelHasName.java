/*
 * Predicate over catalog channels that is true when the channel's name, read through
 * GameChannelMatch.channelName, has any non-blank character; matchChannels uses it to drop unnamed
 * channels before they are deduplicated and scored.
 */
package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import com.obmeno.tv.network.Channel;

import kotlin.jvm.functions.Function1;

final class ChannelHasName extends Lambda implements Function1 {
    public static final ChannelHasName INSTANCE = new ChannelHasName();

    public final Boolean invoke(Channel it) {
        Intrinsics.checkNotNullParameter(it, "it");
        boolean hasName = !StringsKt.isBlank(GameChannelMatch.INSTANCE.channelName(it));
        return hasName;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Channel) o);
    }

    ChannelHasName() {
        super(1);
    }
}
