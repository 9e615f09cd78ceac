// Stand-in for Facebook Audience Network (not served): an ad, the type every listener receives.
package com.facebook.ads;

public interface Ad {
}
