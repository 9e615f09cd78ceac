// Stand-in for Facebook Audience Network (not served): the interstitial's listener with empty defaults
// (a(ad, error) failed, a(ad) loaded, b(ad) displayed).
package com.facebook.ads;

public class a_2 {
    public void a(b_2 ad, d adError) {
    }

    public void a(b_2 ad) {
    }

    public void b(b_2 ad) {
    }
}
