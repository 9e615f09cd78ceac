// Stand-in for Facebook Audience Network (not served): the error an ad reports when it fails to load.
package com.facebook.ads;

public class d {
    public static final d NO_FILL = new d();
}
