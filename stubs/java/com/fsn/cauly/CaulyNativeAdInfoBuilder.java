// Stand-in for the Cauly ad SDK's CaulyNativeAdInfoBuilder: takes the app's settings and builds a
// CaulyAdInfo; the settings only matter to an ad, which is never served here. Not the library.
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder {

    public CaulyNativeAdInfoBuilder(String appCode) {
    }

    public CaulyNativeAdInfoBuilder layoutID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder mainImageID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder titleID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder textID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder adRatio(String ratio) {
        return this;
    }

    public CaulyNativeAdInfoBuilder sponsorPosition(int id, CaulyAdInfo.Direction direction) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
