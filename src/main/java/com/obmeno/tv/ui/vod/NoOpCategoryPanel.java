/*
 * Shared zero-argument function object: invoke runs the empty doNothing and returns Unit.INSTANCE,
 * and VodShelfAdapter passes INSTANCE when no category-panel callback is supplied.
 */
package com.obmeno.tv.ui.vod;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Default no-op for the adapter's onRequestCategoryPanel callback.
final class NoOpCategoryPanel extends Lambda<Unit> implements Function0<Unit> {

    public static final NoOpCategoryPanel INSTANCE = new NoOpCategoryPanel();

    public void doNothing() {
    }

    NoOpCategoryPanel() {
        super(0);
    }
    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
