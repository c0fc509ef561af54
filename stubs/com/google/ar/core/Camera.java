package com.google.ar.core;

/** Stand-in for ARCore's Camera: reports a fixed tracking state. */
public class Camera {
    private final TrackingState trackingState;

    Camera(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
