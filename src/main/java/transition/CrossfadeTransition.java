/*
 * Builds a c_2 transition that wraps the target's current drawable and the result's a() value in
 * an M1.b_2 lasting durationMillis. It hands that drawable to target.d for r_2 results or target.i
 * for f_2 results. For each request, CrossfadeFactory picks either this class or the default
 * c_2.a_2.b factory. Both constructors reject durations of zero or less.
 */
package transition;

import G3.g_2;

import K1.h_2;

import T1.f_2;
import T1.i_2;
import T1.r_2;

import X1.c_2;

public final class CrossfadeTransition implements c_2 {
    private final Target target;
    private final i_2 source;
    private final int durationMillis;
    private final boolean fadeStart;

    public CrossfadeTransition(Target target, i_2 source, int durationMillis, boolean fadeStart) {
        this.target = target;
        this.source = source;
        this.durationMillis = durationMillis;
        this.fadeStart = fadeStart;

        // The fields are set first, but the exception still stops construction, so no instance
        // keeps a non-positive duration.
        if (durationMillis <= 0) {
            throw new IllegalArgumentException("durationMillis must be > 0.".toString());
        }
    }

    @Override
    public void a() {
        // The fifth argument is true unless the result is an r_2 whose d() returns true.
        M1.b_2 crossfadeDrawable = new M1.b_2(target.getDrawable(), this.source.a(), this.source.b().J(), durationMillis, !((source instanceof r_2) && ((r_2) source).d()), fadeStart);
        i_2 result = this.source;
        if (result instanceof r_2) {
            this.target.d(crossfadeDrawable);
        } else if (result instanceof f_2) {
            this.target.i(crossfadeDrawable);
        }
    }

    public static final class CrossfadeFactory implements c_2.a_2 {
        private final int durationMillis;
        private final boolean fadeStart;

        public CrossfadeFactory(int durationMillis, boolean fadeStart) {
            this.durationMillis = durationMillis;
            this.fadeStart = fadeStart;
            if (durationMillis <= 0) {
                throw new IllegalArgumentException("durationMillis must be > 0.".toString());
            }
        }

        // defaults: 100 ms, no fade of the start drawable
        public CrossfadeFactory(int durationMillis, boolean fadeStart, int defaultsMask, g_2 marker) {
            // Bit 1 of defaultsMask replaces the duration and bit 2 replaces fadeStart; marker is
            // ignored. For example, mask 3 yields CrossfadeFactory(100, false) whatever values
            // were passed.
            this((defaultsMask & 1) != 0 ? 100 : durationMillis, (defaultsMask & 2) != 0 ? false : fadeStart);
        }

        @Override
        public c_2 a(Target target, i_2 result) {
            // memory-cache hits and non-success results use the default transition
            return (!(result instanceof r_2) || ((r_2) result).c() == h_2.MEMORY_CACHE) ? c_2.a_2.b.a(target, result) : new CrossfadeTransition(target, result, this.durationMillis, this.fadeStart);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CrossfadeFactory)) {
                return false;
            }
            CrossfadeFactory crossfadeFactory = (CrossfadeFactory) other;
            return this.durationMillis == crossfadeFactory.durationMillis && this.fadeStart == crossfadeFactory.fadeStart;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal factories hash alike.
            return (this.durationMillis * 31) + Boolean.hashCode(this.fadeStart);
        }
    }
}
