package com.google.ar.core;

/** Stand-in for ARCore's TrackingState. */
public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
