// Stand-in for Facebook Audience Network (not served): a banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize();
}
