// Stand-in for the Cauly ad SDK's CaulyNativeAdViewListener: the answer to a native ad request.
// Not the library.
package com.fsn.cauly;

public interface CaulyNativeAdViewListener {

    void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd);

    void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errorCode, String errorMsg);
}
