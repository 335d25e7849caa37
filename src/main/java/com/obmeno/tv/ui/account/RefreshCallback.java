/*
 * One-argument callback handed to the recharge dialog that ignores its Boolean result and rebinds
 * the profile screen through refreshAll.
 */
package com.obmeno.tv.ui.account;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class RefreshCallback extends Lambda implements Function1 {
    final ProfileActivity activity;

    public final void onResult(boolean result) {
        ProfileActivity.refreshFromCallback(activity);
    }

    RefreshCallback(ProfileActivity profileActivity) {
        super(1);
        this.activity = profileActivity;
    }

    @Override
    public Object invoke(Object obj) {
        // The Boolean is unwrapped but never read, so any result triggers the refresh.
        onResult(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }
}
