/*
 * Provides static entry points that forward each call unchanged to M_2 or N_2. The file, stream
 * and socket variants that return Z_2 or b0_2 come from M_2. Wrapping a Z_2 into an f_2, wrapping
 * a b0_2 into a g_2 and creating a bare Z_2 go through N_2.
 */
package o4;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class L_2 {
    public static final Z_2 a(File file) {
        return M_2.b(file);
    }

    public static final Z_2 b() {
        return N_2.a();
    }

    public static final f_2 c(Z_2 sink) {
        return N_2.b(sink);
    }

    public static final g_2 d(b0_2 source) {
        return N_2.c(source);
    }

    public static final boolean e(AssertionError e) {
        return M_2.c(e);
    }

    public static final Z_2 f(File file, boolean append) {
        return M_2.d(file, append);
    }

    public static final Z_2 g(OutputStream stream) {
        return M_2.e(stream);
    }

    public static final Z_2 h(Socket socket) throws IOException {
        return M_2.f(socket);
    }

    /**
     * mask and marker are passed straight to M_2.g without being read here.
     */
    public static Z_2 i(File file, boolean append, int mask, Object marker) {
        return M_2.g(file, append, mask, marker);
    }

    public static final b0_2 j(File file) {
        return M_2.h(file);
    }

    public static final b0_2 k(InputStream stream) {
        return M_2.i(stream);
    }

    public static final b0_2 l(Socket socket) throws IOException {
        return M_2.j(socket);
    }
}
