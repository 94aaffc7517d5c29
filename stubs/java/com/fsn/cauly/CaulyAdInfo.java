// Stand-in for the Cauly ad SDK's CaulyAdInfo: a native ad's settings. Ads are a service not
// rebuilt here, so nothing reads them. Not the library.
package com.fsn.cauly;

public class CaulyAdInfo {

    public enum Direction { CENTER }

    CaulyAdInfo() {
    }
}
