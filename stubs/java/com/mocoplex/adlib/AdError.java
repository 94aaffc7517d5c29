// Stand-in for the Adlib ad SDK's AdError: the errors DravibexLoader names. Not the library.
package com.mocoplex.adlib;

public enum AdError {
    /** No ad to give. */
    NO_AD,
    /** The ad server could not be reached. */
    NETWORK_ERROR,
    /** The gapping ad's package (its media) is missing. */
    DRAVIBEX_NO_PAK,
    /** play was called before an ad was received. */
    DRAVIBEX_NOT_READY_FOR_PLAY
}
