// Stand-in for Facebook Audience Network (not served): a banner size.
package com.facebook.ads;

public class g {
    public static final g a = new g();
}
