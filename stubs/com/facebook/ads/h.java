// Stand-in for Facebook Audience Network (not served): a banner view that never fills; loading reports
// the failure to its listener on the main thread, so the caller's fallback runs.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class h extends View implements b_2 {
    private e listener;

    public h(Context context, String placementId, g size) {
        super(context);
    }

    /** An ad that never fills takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(e listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a(h.this, d.NO_FILL);
            }
        });
    }
}
