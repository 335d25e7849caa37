/*
 * Wraps System.currentTimeMillis as a zero-argument Kotlin function reference, which Clock holds
 * as its default time source.
 */
package app.image;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class CurrentTimeMillisReference extends FunctionReferenceImpl implements Function0 {

    public static final CurrentTimeMillisReference instance = new CurrentTimeMillisReference();

    CurrentTimeMillisReference() {
        // Arity 0, plus the owner, name and JVM descriptor of the referenced static method.
        super(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
    }

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }
}
