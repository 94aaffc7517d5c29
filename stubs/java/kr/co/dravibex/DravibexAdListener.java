// Stand-in for the gapping ad SDK's DravibexAdListener: what an ad load tells its listener.
// Not the library.
package kr.co.dravibex;

import com.mocoplex.adlib.AdError;

public interface DravibexAdListener {

    void onReceiveAd();

    void onFailedToReceiveAd(AdError error);

    void onReceivedInteraction(String url);

    void onChangeStatus(DravibexConstans.AdStatus status);

    void onReceiveEvent(DravibexConstans.AdEvent event);
}
