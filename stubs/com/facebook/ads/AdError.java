// Stand-in for Facebook Audience Network (not served): the error an ad reports when it fails to load.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
