// Stand-in for AdMob (not served): an interstitial that never fills; a(request) reports the failure to
// its listener on the main thread, a() (show) does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    private a_2 listener;

    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a(a_2.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void a() {
    }
}
