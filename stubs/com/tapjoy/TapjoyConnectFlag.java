package com.tapjoy;

/** Stand-in for the Tapjoy SDK's TapjoyConnectFlag: keys of the flags passed to connect. */
public final class TapjoyConnectFlag {
    public static final String ENABLE_LOGGING = "enable_logging";

    private TapjoyConnectFlag() {
    }
}
