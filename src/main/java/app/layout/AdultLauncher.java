/*
 * Wraps the start of AdultActivity as a Kotlin zero-argument function, so that NavBarController
 * can hand it to PinEntryDialog. Invoking it starts AdultActivity from the stored activity and
 * returns Unit.
 */
package app.layout;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import android.app.Activity;

import com.obmeno.tv.ui.adult.AdultActivity;

import kotlin.Unit;

final class AdultLauncher extends Lambda implements Function0 {
    final Activity activity;

    AdultLauncher(Activity activity) {
        super(0);
        this.activity = activity;
    }

    public final void launchAdultActivity() {
        AdultActivity.Companion.start(this.activity);
    }

    @Override
    public Object invoke() {
        launchAdultActivity();
        return Unit.INSTANCE;
    }
}
