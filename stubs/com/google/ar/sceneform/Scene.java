package com.google.ar.sceneform;

import android.view.MotionEvent;
import java.util.ArrayList;

/** Stand-in for Sceneform's Scene: holds the camera and hands touches and updates to listeners. */
public class Scene extends NodeParent {
    public interface OnPeekTouchListener {
        /** The hit test result is always null in this stand-in. */
        void onPeekTouch(Object hitTestResult, MotionEvent motionEvent);
    }

    public interface OnUpdateListener {
        /**
         * Takes no argument here; Sceneform passes a FrameTime with the frame's timing.
         */
        void onUpdate();
    }

    private final Camera camera = new Camera();
    private final ArrayList<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private final ArrayList<OnUpdateListener> updateListeners = new ArrayList<>();

    public Scene() {
    }

    public Camera getCamera() {
        return camera;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void dispatchTouchEvent(MotionEvent motionEvent) {
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(null, motionEvent);
        }
    }

    public void dispatchUpdate() {
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate();
        }
    }
}
