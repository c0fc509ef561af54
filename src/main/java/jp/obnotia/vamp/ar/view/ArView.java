/*
 * Embeds a Sceneform AR scene view and shows one model that the user can turn by dragging and
 * resize by pinching, reaching every Sceneform and ARCore type only through reflection and dynamic
 * proxies. The constructor builds the scene view, stops detected planes from being drawn and
 * registers two proxies on the scene: one routes touches to a scroll detector or a pinch detector,
 * the other checks tracking on each frame. loadRenderable fetches the model into renderable; once
 * it is set and the camera is tracking, placeNode puts it in front of the camera as anchorNode.
 * removeAnchorNode takes it out so the next tracking frame can place it again, and the session
 * calls are forwarded as they are.
 */
package jp.obnotia.vamp.ar.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.obnotia.vamp.ar.ARError;
import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.diagnostics.Logger;

@TargetApi(Build.VERSION_CODES.N)
public final class ArView extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Null when the ARObject was null or the reflective constructor call failed; setupSession,
     * pause, resume and destroy then do nothing, and hasSession returns false.
     */
    private SurfaceView arSceneView;
    /**
     * Axis the current drag is locked to, chosen by the first scroll event of the drag and reset
     * to AXIS_NOT_DEFINED when a single-finger ACTION_UP arrives.
     */
    private int gestureMode = ScrollAxis.AXIS_NOT_DEFINED;
    /**
     * Uniform scale read from the ARObject at construction and given to all three axes in
     * placeNode; it stays 0 if the constructor fails before reading it.
     */
    private float nodeScale;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Loaded model, written by the loadModel callback; a non-null value is what lets the update
     * handler place the node.
     */
    Object renderable;
    /**
     * Sceneform Node holding the placed model, or null when nothing is placed; scroll and pinch
     * gestures do nothing while it is null.
     */
    private Object anchorNode;

    public ArView(final Context context, final ARObject object) {
        super(context);

        // With no ARObject the view stays empty and every field keeps its default, so arSceneView
        // and both detectors are null.
        if (object == null) {
            Logger.d("ARObject is null.");
            return;
        }

        // Any reflective failure below is only logged, and the fields assigned before it keep
        // their values; for example a missing Sceneform class leaves arSceneView null.
        try {
            final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
            final Class planeRendererClz = Class.forName("com.google.ar.sceneform.rendering.PlaneRenderer");
            final Class onPeekTouchListenerClz = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
            final Class onUpdateListenerClz = Class.forName("com.google.ar.sceneform.Scene$OnUpdateListener");
            final Class sceneClz = Class.forName("com.google.ar.sceneform.Scene");

            final Constructor constructor = arSceneViewClz.getConstructor(Context.class);
            arSceneView = (SurfaceView) constructor.newInstance(context);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // The scene view fills this layout; the progress bar added by loadRenderable later
            // sits centered on top of it.
            addView(arSceneView, params);
            arSceneView.setVisibility(GONE);

            // Both detectors call back into this view and are fed only by PeekTouchHandler, not by
            // this view's own touch handling.
            gestureDetector = new GestureDetector(context, this);
            scaleDetector = new ScaleGestureDetector(context, this);

            final Method getPlaneRenderer = arSceneViewClz.getMethod("getPlaneRenderer");
            final Object planeRenderer = getPlaneRenderer.invoke(arSceneView);

            final Method setEnabled = planeRendererClz.getMethod("setEnabled", boolean.class);
            // Turning the plane renderer off keeps detected surfaces from being drawn over the
            // camera image.
            setEnabled.invoke(planeRenderer, false);

            arSceneView.setVisibility(VISIBLE);

            final Method getScene = arSceneViewClz.getMethod("getScene");
            final Object scene = getScene.invoke(arSceneView);

            // The proxy implements Scene.OnPeekTouchListener at runtime and forwards each call on
            // it to PeekTouchHandler.invoke.
            final Object peekTouchListener = Proxy.newProxyInstance(
                    onPeekTouchListenerClz.getClassLoader(),
                    new Class[]{
                            onPeekTouchListenerClz
                    },
                    new PeekTouchHandler());

            final Method addOnPeekTouchListener =
                    sceneClz.getMethod("addOnPeekTouchListener", onPeekTouchListenerClz);
            addOnPeekTouchListener.invoke(scene, peekTouchListener);

            // Each scene frame calls onUpdate on this proxy, which runs SceneUpdateHandler.invoke.
            final Object updateListener = Proxy.newProxyInstance(
                    onUpdateListenerClz.getClassLoader(),
                    new Class[]{
                            onUpdateListenerClz
                    },
                    new SceneUpdateHandler());

            final Method addOnUpdateListener =
                    sceneClz.getMethod("addOnUpdateListener", onUpdateListenerClz);
            addOnUpdateListener.invoke(scene, updateListener);

            // Read last, so any earlier exception leaves nodeScale at 0.
            this.nodeScale = object.getScale();
        } catch (final Exception e) {
            Logger.d(e.getMessage());
        }
    }

    public final SurfaceView getArSceneView() {
        return arSceneView;
    }

    /**
     * Splits the touches the scene reports: one finger goes to the scroll detector, two or more to
     * the pinch detector.
     */
    final class PeekTouchHandler implements InvocationHandler {
        private ArView arView;

        private PeekTouchHandler() {
            arView = ArView.this;
        }

        @Override
        public final Object invoke(final Object proxy, final Method method, final Object[] args) {
            final String methodName = method.getName();
            switch (methodName) {
                case "onPeekTouch":
                    // The MotionEvent is expected as the second argument; a call without one is
                    // ignored.
                    if (args.length < 2 || !(args[1] instanceof MotionEvent)) {
                        break;
                    }

                    MotionEvent event = (MotionEvent) args[1];
                    if (event.getPointerCount() == 1) {
                        // Ending a one-finger drag clears the axis lock so the next drag picks its
                        // axis again.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            arView.gestureMode = ScrollAxis.AXIS_NOT_DEFINED;
                        }
                        arView.gestureDetector.onTouchEvent(event);
                    } else {
                        // Events with two or more pointers go only to the pinch detector, so a
                        // pinch never also rotates the model.
                        arView.scaleDetector.onTouchEvent(event);
                    }
                    break;
                default:
                    break;
            }
            // Returns null for every call, whatever method of the proxy was invoked.
            return null;
        }
    }

    /**
     * Runs once per scene frame. The model is placed on the first frame whose camera reports
     * TRACKING once the model has loaded, and only while no anchor node exists. The non-null
     * anchorNode keeps later frames from placing it again.
     */
    final class SceneUpdateHandler implements InvocationHandler {
        private ArView arView;

        private SceneUpdateHandler() {
            arView = ArView.this;
        }

        @Override
        public final Object invoke(final Object proxy, final Method method, final Object[] args) {
            final String methodName = method.getName();
            switch (methodName) {
                case "onUpdate":
                    try {
                        // The classes are looked up again on every frame; a failure in any step
                        // below is logged and the next frame tries again.
                        final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
                        final Class frameClz = Class.forName("com.google.ar.core.Frame");
                        final Class cameraClz = Class.forName("com.google.ar.core.Camera");

                        // Without a scene view there is no frame to read.
                        if (arView.arSceneView == null) {
                            break;
                        }

                        Method getArFrame = arSceneViewClz.getMethod("getArFrame");
                        Object frame = getArFrame.invoke(arView.arSceneView);
                        // A null frame or a null camera just skips this frame.
                        if (frame == null) {
                            break;
                        }
                        Method getCamera = frameClz.getMethod("getCamera");
                        Object camera = getCamera.invoke(frame);
                        if (camera == null) {
                            break;
                        }

                        final Method getTrackingState = cameraClz.getMethod("getTrackingState");
                        Object trackingState = getTrackingState.invoke(camera);
                        if (trackingState.toString().toUpperCase().equals("TRACKING") && arView.anchorNode == null
                                && arView.renderable != null) {
                            // placeNode sets anchorNode, which keeps later frames from reaching
                            // this call.
                            arView.placeNode();
                        }
                    } catch (final Exception e) {
                        Logger.d(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Hands the ARCore Session to the scene view; does nothing when the scene view was not
     * created.
     */
    public final void setupSession(final Object session) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (arSceneView != null) {
            final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
            final Class sessionClz = Class.forName("com.google.ar.core.Session");

            final Method setupSession = arSceneViewClz.getMethod("setupSession", sessionClz);
            setupSession.invoke(arSceneView, session);
        }
    }

    /**
     * Forwards to ArSceneView.pause; like resume and destroy, it is skipped when arSceneView is
     * null.
     */
    public final void pause() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        if (arSceneView != null) {
            final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
            final Method pause = arSceneViewClz.getMethod("pause");
            pause.invoke(arSceneView);
        }
    }

    public final void resume() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        if (arSceneView != null) {
            final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");

            final Method resume = arSceneViewClz.getMethod("resume");
            resume.invoke(arSceneView);
        }
    }

    public final void loadRenderable(final ARObject object) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // arSceneView must be non-null here; this also shows the view again after removeAnchorNode
        // hid it.
        arSceneView.setVisibility(VISIBLE);

        // Only a call made while renderable is null loads; later calls just make the view visible.
        // A second call before the first load returns starts another load with its own progress
        // bar.
        if (renderable == null) {
            // Show indicator while downloading an asset model.
            final ProgressBar progressBar = new ProgressBar(getContext());
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(progressBar, params);

            try {
                object.loadModel(getContext(),
                        new ARObject.ARObjectListener() {
                            @Override
                            public final void onLoad(ARError error, Object o) {
                                // The result is stored whatever error is reported; the next
                                // tracking frame places it if it is non-null.
                                renderable = o;
                                removeView(progressBar);
                            }
                        });
            } catch (final Exception e) {
                Logger.d(e.getMessage());

                // A synchronous failure takes the indicator down, shows a toast and passes the
                // exception on to the caller.
                removeView(progressBar);

                Toast.makeText(getContext(), "Download Error", Toast.LENGTH_LONG).show();
                throw e;
            }
        }
    }

    /**
     * Places the model at the camera position plus the camera rotation applied to (0, -0.15,
     * -0.7), so it sits 0.7 m ahead of the view and 0.15 m below it. Example: a camera at (1, 1.5,
     * 0) with no rotation gives (1, 1.35, -0.7). The new node replaces anchorNode; the update
     * handler calls this only while anchorNode is null.
     */
    public final void placeNode() throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
        final Class nodeClz = Class.forName("com.google.ar.sceneform.Node");
        final Class renderableClz = Class.forName("com.google.ar.sceneform.rendering.Renderable");
        final Class vector3Clz = Class.forName("com.google.ar.sceneform.math.Vector3");
        final Class nodeParentClz = Class.forName("com.google.ar.sceneform.NodeParent");
        final Class cameraClz = Class.forName("com.google.ar.sceneform.Camera");
        final Class sceneClz = Class.forName( "com.google.ar.sceneform.Scene");
        final Class quaternionClz = Class.forName("com.google.ar.sceneform.math.Quaternion");

        final Method getScene = arSceneViewClz.getMethod("getScene");
        final Object scene = getScene.invoke(arSceneView);

        // Compute a place on which the anchor node will be placed.
        final Method getCamera = sceneClz.getMethod("getCamera");
        final Object camera = getCamera.invoke(scene);
        final Method getWorldPosition = cameraClz.getMethod("getWorldPosition");
        final Object cameraPosition = getWorldPosition.invoke(camera);
        final Method getWorldRotation = cameraClz.getMethod("getWorldRotation");
        final Object cameraRotation = getWorldRotation.invoke(camera);
        final Constructor vector3Constructor = vector3Clz.getConstructor(new Class[]{
                float.class, float.class, float.class
        });
        final Object vector3 = vector3Constructor.newInstance(0, -0.15f, -0.7f);
        final Method rotateVector = quaternionClz.getMethod("rotateVector",
                new Class[]{
                        quaternionClz, vector3Clz
                });
        // rotateVector and add are static, so they are invoked with a null receiver.
        final Object rotateVector3 = rotateVector.invoke(null, cameraRotation, vector3);
        final Method add = vector3Clz.getMethod("add", new Class[]{
                vector3Clz, vector3Clz
        });
        final Object position = add.invoke(null, cameraPosition, rotateVector3);

        // Create a new node to hold the model
        anchorNode = nodeClz.newInstance();

        // Place the anchor node at a fixed distance from the camera.
        final Method setWorldPosition = nodeClz.getMethod("setWorldPosition", new Class[]{
                vector3Clz
        });
        setWorldPosition.invoke(anchorNode, position);

        // Attach the model to the anchor node.
        final Method setRenderable = nodeClz.getMethod("setRenderable", new Class[]{
                renderableClz
        });
        setRenderable.invoke(anchorNode, renderable);

        // Apply the object's scale to the model
        final Method setWorldScale = nodeClz.getMethod("setWorldScale", new Class[]{
                vector3Clz
        });
        // All three axes get nodeScale; 0.5 gives Vector3(0.5, 0.5, 0.5).
        final Object scale = vector3Constructor.newInstance(nodeScale, nodeScale, nodeScale);
        setWorldScale.invoke(anchorNode, scale);

        final Method setParent = nodeClz.getMethod("setParent", new Class[]{
                nodeParentClz
        });
        // Parenting to the scene is the step that puts the node into the scene graph.
        setParent.invoke(anchorNode, scene);
    }

    /**
     * Detaches the placed node and clears anchorNode, so if renderable is still set the next
     * tracking frame places a fresh node; the scene view is hidden in every case.
     */
    public final void removeAnchorNode() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
        final Class sceneClz = Class.forName( "com.google.ar.sceneform.Scene");

        if (anchorNode != null) {
            final Class nodeClz = Class.forName("com.google.ar.sceneform.Node");

            final Method getScene = arSceneViewClz.getMethod("getScene");
            final Object scene = getScene.invoke(arSceneView);
            final Method removeChild = sceneClz.getMethod("removeChild", new Class[]{
                    nodeClz
            });
            removeChild.invoke(scene, anchorNode);

            anchorNode = null;
        }
        arSceneView.setVisibility(GONE);
    }

    public final void destroy() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        if (arSceneView != null) {
            final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
            final Method destroy = arSceneViewClz.getMethod("destroy");
            destroy.invoke(arSceneView);
        }
    }

    public final boolean hasSession() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        final Class arSceneViewClz = Class.forName("com.google.ar.sceneform.ArSceneView");
        final Method getSession = arSceneViewClz.getMethod("getSession");

        // getSession is looked up before the null check, so a missing Sceneform class throws even
        // when arSceneView is null.
        return (arSceneView != null && getSession.invoke(arSceneView) != null);
    }

    /**
     * The values these gesture callbacks return only feed GestureDetector.onTouchEvent, whose
     * result the peek handler discards.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The first scroll event of a drag only picks the axis: the larger absolute distance wins and
     * a tie goes to X, so distanceX 6 with distanceY -4 locks X. Drags locked to Y are accepted
     * but change nothing.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (anchorNode == null) {
            return false;
        }

        if (gestureMode == ScrollAxis.AXIS_NOT_DEFINED) {
            gestureMode = Math.abs(distanceX) >= Math.abs(distanceY)
                    ? ScrollAxis.AXIS_X : ScrollAxis.AXIS_Y;
            return true;
        }

        final float rotationRateDegrees = 0.3f;

        try {
            final Class nodeClz = Class.forName("com.google.ar.sceneform.Node");
            final Class vector3Clz = Class.forName("com.google.ar.sceneform.math.Vector3");
            final Class quaternionClz = Class.forName("com.google.ar.sceneform.math.Quaternion");

            final Field quaternionY = quaternionClz.getField("y");
            final Field quaternionW = quaternionClz.getField("w");

            if (gestureMode == ScrollAxis.AXIS_X) {
                final Method getLocalRotation = nodeClz.getMethod("getLocalRotation");
                final Object rotation = getLocalRotation.invoke(anchorNode);

                final Method up = vector3Clz.getMethod("up");
                final Object upVector = up.invoke(null);

                final Constructor quaternionConstructor =
                        quaternionClz.getConstructor(new Class[]{
                                float.class, float.class, float.class, float.class
                        });
                // Only the y and w parts of the current rotation are kept, dropping its x and z
                // components before the new yaw is applied.
                final Object quaternion = quaternionConstructor.newInstance(
                        0.0f, quaternionY.getFloat(rotation), 0.0f, quaternionW.getFloat(rotation));

                final Method axisAngle =
                        quaternionClz.getMethod("axisAngle", new Class[]{
                                vector3Clz, float.class
                        });
                // distanceX is the previous x minus the current x, so a finger moving left by 10
                // px gives -10 * 0.3 = -3 degrees about the up axis.
                final Object rotationYaw = axisAngle.invoke(null,
                        new Object[]{upVector, -distanceX * rotationRateDegrees}
                );

                final Method multiply =
                        quaternionClz.getMethod("multiply", new Class[]{
                                quaternionClz, quaternionClz
                        });
                final Object multiplied = multiply.invoke(null,
                        new Object[]{quaternion, rotationYaw});

                final Method setLocalRotation =
                        nodeClz.getMethod("setLocalRotation", new Class[]{
                                quaternionClz
                        });
                setLocalRotation.invoke(anchorNode, multiplied);
            }
        } catch (final Exception e) {
            Logger.d(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Multiplies the node's local scale by the pinch factor and sets the result as world scale,
     * which match while the node's parent is the scene; 0.5 per axis times a factor of 1.2 gives
     * 0.6.
     */
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (anchorNode == null) {
            return false;
        }

        try {
            final Class nodeClz = Class.forName("com.google.ar.sceneform.Node");
            final Class vector3Clz = Class.forName("com.google.ar.sceneform.math.Vector3");

            final Method getLocalScale = nodeClz.getMethod("getLocalScale");
            final Object scale = getLocalScale.invoke(anchorNode);
            final Method scaled = vector3Clz.getMethod("scaled", new Class[]{
                    float.class
            });
            final Object scaledVector = scaled.invoke(scale, detector.getScaleFactor());
            final Method setWorldScale = nodeClz.getMethod("setWorldScale", new Class[]{
                    vector3Clz
            });
            setWorldScale.invoke(anchorNode, scaledVector);
        } catch (final Exception e) {
            Logger.d(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returning false while nothing is placed keeps the detector from starting a pinch, so onScale
     * is not called.
     */
    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return anchorNode != null;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
}
