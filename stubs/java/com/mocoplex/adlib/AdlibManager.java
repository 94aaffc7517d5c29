// Stand-in for the Adlib ad SDK's AdlibManager: the ad service is not rebuilt, so no interstitial
// is ever loaded and a full interstitial request answers "no ad" (what -1, then 8526 "all
// failed") on the handler it is given. Not the library.
package com.mocoplex.adlib;

import android.content.Context;
import android.os.Handler;

public class AdlibManager {

    static final int FAILED = -1;
    static final int ALL_FAILED = 8526;

    public AdlibManager(String apiKey) {
    }

    public void onCreate(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public boolean isLoadedInterstitial() {
        return false;
    }

    public void requestInterstitial() {
    }

    public void showInterstitial(Handler handler) {
        noAd(handler);
    }

    public void loadFullInterstitialAd(Context context, Handler handler) {
        noAd(handler);
    }

    private static void noAd(Handler handler) {
        if (handler == null) return;
        handler.sendMessage(handler.obtainMessage(FAILED, "no ad"));
        handler.sendMessage(handler.obtainMessage(ALL_FAILED, "no ad"));
    }
}
