package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's checker, which asks the store whether this app is
 * licensed. It always refuses: a(l) calls the callback's "not licensed" b().
 */
public class h {

    public h(Context context, u policy, String publicKey) {
    }

    /** Runs a check: the answer is always "not licensed". */
    public void a(l callback) {
        callback.b();
    }

    /** Tears the checker down; nothing is held. */
    public void a() {
    }
}
