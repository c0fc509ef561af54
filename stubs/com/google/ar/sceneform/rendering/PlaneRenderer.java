package com.google.ar.sceneform.rendering;

/** Stand-in for Sceneform's PlaneRenderer: keeps the enabled flag set on it. */
public class PlaneRenderer {
    private boolean enabled = true;

    /**
     * Only stored, since nothing is drawn here; in Sceneform it shows or hides the detected
     * planes.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
