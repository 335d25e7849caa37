/*
 * Applies a result to a Target at once, with no animation. r_2 results go to target.d and f_2
 * results to target.i, each with the value of the result's a().
 */
package transition;

import T1.f_2;
import T1.i_2;
import T1.r_2;

import X1.c_2;

public final class ImmediateTransition implements c_2 {
    private final Target target;
    private final i_2 source;

    public ImmediateTransition(Target target, i_2 source) {
        this.target = target;
        this.source = source;
    }

    @Override
    public void a() {
        // Results of any other type set nothing on the target.
        i_2 result = this.source;
        if (result instanceof r_2) {
            this.target.d(((r_2) result).a());
        } else if (result instanceof f_2) {
            this.target.i(result.a());
        }
    }

    public static final class ImmediateFactory implements c_2.a_2 {
        @Override
        public c_2 a(Target target, i_2 result) {
            return new ImmediateTransition(target, result);
        }

        @Override
        public boolean equals(Object other) {
            // ImmediateFactory holds no state, so any two instances are equal and share one hash.
            return other instanceof ImmediateFactory;
        }

        @Override
        public int hashCode() {
            return ImmediateFactory.class.hashCode();
        }
    }
}
