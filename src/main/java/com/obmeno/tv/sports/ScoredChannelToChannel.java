/*
 * Maps a scored triple from ChannelScorer back to its channel, its first element; matchChannels
 * applies it after sorting, so the returned list holds channels without score or brand priority.
 */
package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import com.obmeno.tv.network.Channel;

import kotlin.Triple;

final class ScoredChannelToChannel extends Lambda implements Function1 {
    public static final ScoredChannelToChannel INSTANCE = new ScoredChannelToChannel();

    public final Channel invoke(Triple it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return (Channel) it.getFirst();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Triple) o);
    }

    ScoredChannelToChannel() {
        super(1);
    }
}
