/*
 * One-argument callback handed to the pairing dialog that ignores its Boolean result and sends the
 * profile screen to the splash screen.
 */
package com.obmeno.tv.ui.account;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class LogoutCallback extends Lambda implements Function1 {
    final ProfileActivity activity;

    public final void onResult(boolean result) {
        ProfileActivity.logoutFromCallback(activity);
    }

    LogoutCallback(ProfileActivity profileActivity) {
        super(1);
        this.activity = profileActivity;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast to Boolean but its value is never used.
        onResult(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }
}
