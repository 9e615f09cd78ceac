// Stand-in for AdMob (not served): the ad listener with empty defaults
// (a(code) failed to load, b() loaded, c() closed, d() opened).
package com.google.android.gms.ads;

public class a_2 {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
