package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy, which answers with the last licence response.
 * It always refuses: b() is NOT_LICENSED.
 */
public class u {

    public u(Context context, a params) {
    }

    /** The licence response: always NOT_LICENSED. */
    public r b() {
        return r.NOT_LICENSED;
    }
}
