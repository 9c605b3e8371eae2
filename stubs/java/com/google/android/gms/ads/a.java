package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener: a() ad loaded, a(int) load failed, c() and d() the ad
 * closed or finished. The stand-in SDK never calls it.
 */
public class a {

    public a() {
    }

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }
}
