// Stand-in for Facebook Audience Network (not served): an interstitial that never fills; a() (load) reports
// the failure to its listener on the main thread, b() (show) does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j implements b_2 {
    private a_2 listener;

    public j(Context context, String placementId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a(j.this, d.NO_FILL);
            }
        });
    }

    public void b() {
    }
}
