package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

/** Stand-in for Sceneform's ArSceneView: runs the session and a ~30 fps update loop. */
public class ArSceneView extends SceneView {
    private static final long FRAME_MS = 33;

    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            getScene().dispatchUpdate();
            if (running) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };
    private Session session;
    private boolean running;

    public ArSceneView(Context context) {
        super(context);
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Calls session.update on every call, so each call gives a fresh frame; Sceneform returns the
     * frame of the last scene update without updating again.
     */
    public Frame getArFrame() {
        return session == null ? null : session.update();
    }

    /**
     * Unlike Sceneform, this never throws CameraNotAvailableException.
     */
    @Override
    public void resume() {
        super.resume();
        if (session != null) {
            session.resume();
        }
        if (!running) {
            running = true;
            handler.postDelayed(frameLoop, FRAME_MS);
        }
    }

    @Override
    public void pause() {
        running = false;
        handler.removeCallbacks(frameLoop);
        if (session != null) {
            session.pause();
        }
        super.pause();
    }

    @Override
    public void destroy() {
        pause();
        super.destroy();
    }
}
