// Stand-in for AdMob (not served): an ad request; its builder collects test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public final List<String> testDevices;

    c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        public a_2 b(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
