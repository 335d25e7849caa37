/*
 * Lazy initializer that rebuilds the expected signature hash string from an integer array each
 * time it is invoked. AppIntegrityGuard wraps it in a lazy delegate so that it runs once.
 */
package security.guard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SignatureHashProvider extends Lambda implements Function0 {

    public static final SignatureHashProvider instance = new SignatureHashProvider();

    SignatureHashProvider() {
        super(0);
    }

    @Override
    public final String invoke() {
        int[] encoded = {104, 107, 107, 60, 58, 104, 106, 106, 96, 55, 96, 97, 100, 97, 109, 100, 127, 126, 42, 122, 43, 43, 40, 125, 33, 38, 113, 35, 119, 33, 116, 117, 24, 66, 30, 31, 24, 70, 69, 31, 69, 64, 71, 16, 66, 78, 65, 64, 94, 83, 13, 10, 15, 11, 88, 91, 6, 86, 83, 2, 83, 81, 6, 92};
        StringBuilder sb = new StringBuilder(encoded.length);
        for (int i = 0; i < encoded.length; i++) {
            // Each character is its array value XORed with 90 and with the low byte of its index,
            // then masked to 0..255; index 1, for example, uses 90 and 1. The result has 64
            // characters, one per array entry.
            char c = (char) ((encoded[i] ^ 90 ^ (i & 255)) & 255);
            sb.append(c);
        }
        String decoded = sb.toString();
        Intrinsics.checkNotNullExpressionValue(decoded, "toString(...)");
        return decoded;
    }
}
