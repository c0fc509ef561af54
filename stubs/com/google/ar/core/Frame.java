package com.google.ar.core;

/** Stand-in for ARCore's Frame: holds the camera of one update. */
public class Frame {
    private final Camera camera;

    Frame(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
