package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's check callback: a() licensed, b() not licensed,
 * a(int) an error code from m.
 */
public interface l {

    void a();

    void b();

    void a(int errorCode);
}
