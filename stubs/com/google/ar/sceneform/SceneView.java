package com.google.ar.sceneform;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

/** Stand-in for Sceneform's SceneView: a surface view with a scene that records its state. */
public class SceneView extends SurfaceView {
    private final Scene scene = new Scene();
    private boolean resumed;
    private boolean destroyed;

    public SceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Only sets a flag here; Sceneform's resume also starts rendering frames.
     */
    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
        destroyed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getScene().dispatchTouchEvent(event);
        return true;
    }
}
