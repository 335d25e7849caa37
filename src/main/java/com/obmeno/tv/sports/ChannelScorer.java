/*
 * Scores one catalog channel against a game's normalized labels for matchChannels, combining the
 * best name score from GameChannelMatch.score with a flat bonus for a matching tag. The result
 * triple carries the brand priority of the normalized name so callers can break ties, and a null
 * result removes the channel from the sequence.
 */
package com.obmeno.tv.sports;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import com.obmeno.tv.network.Channel;
import com.obmeno.tv.network.ChannelTag;
import com.obmeno.tv.network.ChannelTagName;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

import kotlin.Triple;

import kotlin.collections.CollectionsKt;

final class ChannelScorer extends Lambda implements Function1 {
    /**
     * Normalized labels from parseLabels; this list must not be empty, since invoke reads the
     * first label unconditionally.
     */
    final List<String> labels;

    ChannelScorer(List<String> labels) {
        super(1);
        this.labels = labels;
    }

    // Returns (channel, score, brand priority), or null when the channel does not match.
    public final Triple invoke(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        GameChannelMatch match = GameChannelMatch.INSTANCE;
        String cn = match.normalize(match.channelName(channel));
        // Names shorter than two characters after normalization cannot match any label, because
        // every label is also at least two characters long.
        if (cn.length() < 2) {
            return null;
        }

        Iterator<String> iterator = this.labels.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        int best = match.score(cn, iterator.next());
        while (iterator.hasNext()) {
            String label = iterator.next();
            int score = GameChannelMatch.INSTANCE.score(cn, label);
            if (best < score) {
                best = score;
            }
        }

        List tags = channel.getTags();
        if (tags == null) {
            tags = CollectionsKt.emptyList();
        }

        // A tag containing one of the labels gives a bonus.
        int total = 0;
        tagLoop:
        for (Object element : tags) {
            ChannelTag tag = (ChannelTag) element;
            ChannelTagName name = tag.getName();
            String init = name != null ? name.getInit() : null;
            if (init == null) {
                init = "";
            }
            String normalizedTag = GameChannelMatch.INSTANCE.normalize(init);
            if (normalizedTag.length() >= 2) {
                for (String label : this.labels) {
                    if (StringsKt.contains(normalizedTag, label, false)) {
                        total = 300;
                        break tagLoop;
                    }
                }
            }
        }

        // A failed name match costs one point: with the 300 tag bonus the channel still survives
        // at 299, but without it the total drops to -1 and the channel is rejected. A name score
        // of 650 gives 650 with no bonus and 950 with it.
        if (best < 0) {
            total--;
        } else {
            total += best;
        }

        return total >= 0
                ? new Triple(channel, Integer.valueOf(total), Integer.valueOf(GameChannelMatch.INSTANCE.priorityRank(cn))) : null;
    }

    @Override
    public Object invoke(Object p1) {
        return this.invoke((Channel) p1);
    }
}
