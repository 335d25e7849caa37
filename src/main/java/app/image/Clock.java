/*
 * Supplies the current time in milliseconds through a replaceable function that now() invokes and
 * unboxes to a long.
 */
package app.image;

import kotlin.jvm.functions.Function0;

public final class Clock {

    public static final Clock instance = new Clock();
    private static Function0 nowProvider = CurrentTimeMillisReference.instance;

    private Clock() {
    }

    public final long now() {
        return ((Number) nowProvider.invoke()).longValue();
    }
}
