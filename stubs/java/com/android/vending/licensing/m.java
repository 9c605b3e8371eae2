package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's error codes: six distinct values 1..6, and a() lists them.
 */
public final class m {

    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 3;
    public static final int d = 4;
    public static final int e = 5;
    public static final int f = 6;

    private m() {}

    public static int[] a() {
        return new int[] { a, b, c, d, e, f };
    }
}
