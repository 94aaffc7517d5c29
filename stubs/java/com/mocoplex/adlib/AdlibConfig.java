// Stand-in for the Adlib ad SDK's AdlibConfig: takes the ad platforms the app binds and loads
// none, as ads are a service not rebuilt here. Not the library.
package com.mocoplex.adlib;

public class AdlibConfig {

    private static final AdlibConfig INSTANCE = new AdlibConfig();

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(String name, String className) {
    }
}
