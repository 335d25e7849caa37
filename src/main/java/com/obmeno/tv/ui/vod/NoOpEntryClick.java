/*
 * Shared one-argument function object: invoke hands the entry to the empty onEntryClicked, which
 * ignores it, and returns Unit.INSTANCE. VodShelfAdapter passes INSTANCE when no continue-click
 * callback is supplied.
 */
package com.obmeno.tv.ui.vod;

import com.obmeno.tv.vod.ContinueWatchingEntry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default no-op for the adapter's onContinueClicked callback.
final class NoOpEntryClick extends Lambda<Unit> implements Function1<ContinueWatchingEntry, Unit> {

    public static final NoOpEntryClick INSTANCE = new NoOpEntryClick();

    public void onEntryClicked(ContinueWatchingEntry it) {
    }

    NoOpEntryClick() {
        super(1);
    }
    @Override
    public Unit invoke(ContinueWatchingEntry p1) {
        onEntryClicked(p1);
        return Unit.INSTANCE;
    }
}
