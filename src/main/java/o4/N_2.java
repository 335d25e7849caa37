/*
 * Creates a new d_2, or wraps a given Z_2 in a U_2 or a b0_2 in a V_2.
 */
package o4;

abstract class N_2 {
    public static final Z_2 a() {
        return new d_2();
    }

    public static final f_2 b(Z_2 sink) {
        G3.k_2.e(sink, "<this>");
        return new U_2(sink);
    }

    public static final g_2 c(b0_2 source) {
        G3.k_2.e(source, "<this>");
        return new V_2(source);
    }
}
