// Stand-in for the Cauly ad SDK's CaulyNativeAdView: the ad service is not rebuilt, so every
// request answers "no ad" through onFailedToReceiveNativeAd on the main looper. Not the library.
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class CaulyNativeAdView extends FrameLayout {

    /** The code and message of an answer without an ad. */
    static final int NO_FILL = 200;
    static final String NO_FILL_MSG = "No filled AD";

    private CaulyNativeAdViewListener listener;

    public CaulyNativeAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setAdViewListener(CaulyNativeAdViewListener listener) {
        this.listener = listener;
    }

    public void request() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceiveNativeAd(CaulyNativeAdView.this, NO_FILL, NO_FILL_MSG);
            }
        });
    }
}
