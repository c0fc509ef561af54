package com.google.ar.core;

import android.content.Context;

/** Stand-in for ARCore's Session: tracks while resumed. */
public class Session {
    private Config config;
    private boolean resumed;

    public Session(Context context) {
    }

    public void configure(Config config) {
        this.config = config;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    /**
     * Gives null while paused; ARCore throws SessionPausedException instead.
     */
    public Frame update() {
        return resumed ? new Frame(new Camera(TrackingState.TRACKING)) : null;
    }
}
