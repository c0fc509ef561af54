package com.tapjoy;

/** Stand-in for the Tapjoy SDK's TJPlacementVideoListener: told how a placement's video plays. */
public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
