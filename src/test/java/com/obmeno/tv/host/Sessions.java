package com.obmeno.tv.host;

import android.app.Application;
import android.content.Intent;

/** Puts a signed-in session in place and names the screen to start at (the start developer fills it). */
final class Sessions {
    private Sessions() {
    }

    static Intent startAt(Application app, String name) {
        throw new IllegalArgumentException("unknown screen: " + name);
    }
}
