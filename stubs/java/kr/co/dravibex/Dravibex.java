// Stand-in for the gapping ad SDK's base class Dravibex, with the fields and methods
// DravibexLoader uses. The ad service is not rebuilt: each load answers through the listener h on
// the main looper with "answer" (default NO_AD; null means an ad was received). Not the library.
package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;

public class Dravibex {

    /** What the ad server answers every load: null gives an ad, otherwise this error. */
    public AdError answer = AdError.NO_AD;

    /** Hears the answer of each load. */
    protected DravibexAdListener h;
    /** Zone id of the last load. */
    protected String c_3;
    /** Type of the last load. */
    protected DravibexConstans.DravibexType g;
    /** Where the ad shows (its align). */
    protected String w;
    /** The ad's view, made by a load; null before any load and after a(). */
    protected View b;
    /** The container a played ad shows in. */
    protected FrameLayout e;
    /** An ad was received and can be played. */
    protected boolean z;
    /** The ad has been played. */
    protected boolean q;
    /** A video ad starts by itself. */
    protected boolean B;
    /** The ad waits for its media download, so a failed answer leaves it in place. */
    protected boolean C;
    /** SDK state flags, cleared by the loader when it is made. */
    protected boolean t, s;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Dravibex(Context context) {
        this.context = context;
    }

    public Dravibex(Context context, FrameLayout container) {
        this(context);
        this.e = container;
    }

    public void setAdListener(DravibexAdListener listener) {
        h = listener;
    }

    /** No flicker: nothing is drawn by this stand-in. */
    public void addFlickerView(Context ctx) {
    }

    /** No media plays in this stand-in. */
    public void mediaMute(boolean enabled) {
    }

    /** No engine is served; the listener is not called. */
    public void downloadEngine(String fileName, DravibexDownloadListener l) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Asks for an ad of the zone and type; the answer comes through h unless a() runs first. */
    public void loadAd(String zone, DravibexConstans.DravibexType type) {
        c_3 = zone;
        g = type;
        z = false;
        if (b == null) b = new View(context);
        final AdError error = answer;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (b == null) return;
                if (error == null) {
                    z = true;
                    if (h != null) h.onReceiveAd();
                } else if (h != null) {
                    h.onFailedToReceiveAd(error);
                }
            }
        });
    }

    /** Shows or hides the ad's view. */
    protected void a(boolean show) {
        if (b != null) b.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Drops the ad: its view leaves the screen and a pending answer is not delivered. */
    protected void a() {
        detach();
        b = null;
        z = false;
        q = false;
    }

    /** Clears a failed ad from the screen. */
    protected void b() {
        detach();
        z = false;
    }

    /** Plays the received ad in the container e. */
    protected void c() {
        if (b == null || e == null) return;
        if (b.getParent() == null) e.addView(b);
        b.setVisibility(View.VISIBLE);
        q = true;
    }

    private void detach() {
        if (b != null && b.getParent() instanceof ViewGroup) ((ViewGroup) b.getParent()).removeView(b);
    }
}
