package live;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import security.guard.AppIntegrityGuard;

import android.app.Application;
import android.os.Process;

/**
 * Check handed to VelleRixConfig. On an invalid signature it kills its own process, so returning
 * false depends on the process still running after that call.
 */
final class IntegrityCheck extends Lambda<Boolean> implements Function0<Boolean> {
    final Application application;

    IntegrityCheck(Application application) {
        super(0);
        this.application = application;
    }

    @Override
    public final Boolean invoke() {
        boolean valid = AppIntegrityGuard.INSTANCE.isSignatureValid(this.application);
        if (!valid) {
            // invalid signature: terminate the app process
            Process.killProcess(Process.myPid());
        }
        return valid;
    }
}
