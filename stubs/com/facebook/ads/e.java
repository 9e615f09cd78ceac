// Stand-in for Facebook Audience Network (not served): the banner's listener
// (a(ad) loaded, b(ad) clicked, a(ad, error) failed).
package com.facebook.ads;

public interface e {
    void a(b_2 ad);

    void b(b_2 ad);

    void a(b_2 ad, d adError);
}
