package com.google.ar.core;

/** Stand-in for ARCore's Config: keeps the update mode set on it. */
public class Config {
    public enum UpdateMode {
        BLOCKING, LATEST_CAMERA_IMAGE
    }

    private final Session session;
    private UpdateMode updateMode = UpdateMode.BLOCKING;

    public Config(Session session) {
        this.session = session;
    }

    /**
     * Only stored, and nothing here reads it; in ARCore this mode decides whether Session.update
     * blocks until a new camera image.
     */
    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }
}
