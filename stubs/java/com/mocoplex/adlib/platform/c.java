// Stand-in for the Adlib ad SDK's obfuscated platform class c, reduced to what DravibexLoader
// reads: the shared instance (a()) and its settings (h_2), whose z() gives the minutes between
// virtual-ad reloads. Not the library.
package com.mocoplex.adlib.platform;

public class c {

    private static final c INSTANCE = new c();

    /** The settings the ad server gave the SDK. */
    public final Settings h_2 = new Settings();

    public static c a() {
        return INSTANCE;
    }

    public static class Settings {

        /** Minutes between virtual-ad reloads; 0 when the server gave none. */
        public int reloadMinutes;

        public int z() {
            return reloadMinutes;
        }
    }
}
