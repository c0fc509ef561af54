package com.tapjoy;

/** Stand-in for the Tapjoy SDK's TJConnectListener: told whether a connect call succeeded. */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
