/*
 * Kotlin lambda that turns one byte into two lowercase hex digits, used as the per-element
 * transform when joining a digest.
 */
package security.guard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Arrays;

final class HexFormatter extends Lambda implements Function1 {

    public static final HexFormatter instance = new HexFormatter();

    HexFormatter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // Generic entry point: unboxes the element and delegates to the byte overload.
        return invoke(((Number) obj).byteValue());
    }

    public final CharSequence invoke(byte b) {
        // Masking with 255 turns a signed byte such as -1 into 255, printed as ff rather than a
        // negative value.
        String hex = String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(b & 255)}, 1));
        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
        return hex;
    }
}
