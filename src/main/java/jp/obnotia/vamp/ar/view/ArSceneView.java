/*
 * Shows one 3D model inside a frame layout and drives the Sceneform scene view only through
 * reflection, so every library class and method is looked up by name at runtime. The constructor
 * creates the hidden scene view and hands its peek touches, through a dynamic proxy, to a gesture
 * detector and a scale detector. loadModel shows the view and either places an already loaded
 * renderable or starts a load behind a progress bar, placing the model 500 ms after a successful
 * load; placeModel adds the node and plays a one-second spin. Swipes then rotate the node and
 * pinches scale it, and removeModel takes it out and hides the view. The shared field node is null
 * while nothing is placed, and the scroll and scale handlers return false until it is set.
 */
package jp.obnotia.vamp.ar.view;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import jp.obnotia.vamp.ar.ARError;
import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.diagnostics.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** ARモデルを表示するフレームレイアウトです。 */
@TargetApi(Build.VERSION_CODES.N)
public final class ArSceneView
        extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

  private SurfaceView sceneView = null;  // Sceneformライブラリのインスタンス
  // 表示中のNodeのインスタンスを保持します。
  Object node = null;
  private GestureDetector gestureDetector;  // タッチ操作に使用
  private ScaleGestureDetector scaleDetector;  // ピンチ操作に使用
  /**
   * Stays NONE until the first scroll event of a gesture picks an axis, and goes back to NONE when
   * PeekTouchHandler sees a single-pointer ACTION_UP.
   */
  private int scrollMode = ScrollAxis.NONE;  // タッチのスワイプ操作を解釈した方向を格納する。
  // SDKの外部クラスのインスタンスを保持する用です。
  Object renderable;
  // 倍率を保持します。
  private float modelScale = 1.0f;

  /** コンストラクター */
  public ArSceneView(Context context, ARObject arObject)
          throws ClassNotFoundException,
          IllegalAccessException,
          InstantiationException,
          NoSuchMethodException,
          InvocationTargetException {
    super(context);
    // A null renderable sends the first loadModel call down the load path rather than straight to
    // placement.
    this.renderable = null;
    // シーンの準備
    Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
    // The nested listener interface is looked up by its binary name with '$', because
    // Class.forName needs that form.
    Class<?> onPeekTouchListenerClass = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
    Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
    // The (Context) constructor is called reflectively; the cast below needs the instance to be a
    // SurfaceView subclass.
    Object sceneViewInstance = sceneViewClass.getConstructor(Context.class).newInstance(context);
    this.sceneView = (SurfaceView) sceneViewInstance;
    this.sceneView.setBackgroundColor(Color.WHITE);
    this.addView(this.sceneView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
    );
    Method getScene = sceneViewClass.getMethod("getScene");
    Object scene = getScene.invoke(this.sceneView);
    // The listener interface is only known at runtime, so a dynamic proxy implements it and passes
    // each call to PeekTouchHandler.
    Object handler = Proxy.newProxyInstance(onPeekTouchListenerClass.getClassLoader(), new Class[]{onPeekTouchListenerClass}, new PeekTouchHandler());
    Method addOnPeekTouchListener = sceneClass.getMethod("addOnPeekTouchListener", onPeekTouchListenerClass);
    addOnPeekTouchListener.invoke(scene, handler);

    // Both detectors call back into this view, but they only see the events the proxy passes on.
    this.gestureDetector = new GestureDetector(context, this);
    this.scaleDetector = new ScaleGestureDetector(context, this);

    // The view stays hidden until loadModel shows it, and removeModel hides it again.
    this.sceneView.setVisibility(GONE);

    // 倍率をセット
    modelScale = arObject.getScale();
  }

  /** モデルを配置します。 */
  final void placeModel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    // Sceneformのクラスを取得する
    Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
    Class<?> renderableClass = Class.forName("com.google.ar.sceneform.rendering.Renderable");
    Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
    Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");
    Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
    Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
    Class.forName("com.google.ar.sceneform.Camera");
    Class<?> quaternionEvaluatorClass = Class.forName("com.google.ar.sceneform.math.QuaternionEvaluator");

    // ノードにobjを置く
    this.node = nodeClass.newInstance();
    // The node takes the cached renderable, so callers reach this only after loadModel has stored
    // a non-null model.
    Method setRenderable = nodeClass.getMethod("setRenderable", renderableClass);
    setRenderable.invoke(this.node, this.renderable);
    // 位置とサイズの調整
    Constructor constructor = vector3Class.getConstructor(float.class, float.class, float.class);
    // The model sits 0.15 below the world origin and 0.5 along negative z.
    Object position = constructor.newInstance(0f, -0.15f, -0.5f);
    Method setWorldPosition = nodeClass.getMethod("setWorldPosition", vector3Class);
    setWorldPosition.invoke(this.node, position);

    Method one = vector3Class.getMethod("one");
    Object oneVector = one.invoke(null);
    Method scaled = vector3Class.getMethod("scaled", float.class);
    // Scaling the unit vector gives a uniform scale; a modelScale of 2.0 yields (2, 2, 2).
    Object scaledVector = scaled.invoke(oneVector, modelScale);
    Method setWorldScale = nodeClass.getMethod("setWorldScale", vector3Class);
    setWorldScale.invoke(this.node, scaledVector);

    // シーンに作ったノードを配置する
    Method getScene = sceneViewClass.getMethod("getScene");
    Object scene = getScene.invoke(this.sceneView);
    Method addChild = sceneClass.getMethod("addChild", nodeClass);
    addChild.invoke(scene, this.node);

    Method axisAngle = quaternionClass.getMethod("axisAngle", vector3Class, float.class);
    // 回転アニメーションの定義
    Object startQ = axisAngle.invoke(null,constructor.newInstance(0f,1f,0f),0);
    // The keys at 0, 120, 240 and 360 degrees all turn about the y axis; 0 and 360 are the same
    // orientation, so the middle keys give each segment a definite 120-degree span around the full
    // circle.
    Object oneThirdQ = axisAngle.invoke(null,constructor.newInstance(0f,1f,0f),120);
    Object twoThirdsQ = axisAngle.invoke(null,constructor.newInstance(0f,1f,0f),240);
    Object fullTurnQ = axisAngle.invoke(null,constructor.newInstance(0f,1f,0f),360);

    // 初期化時の向き
    Method setWorldRotation = nodeClass.getMethod("setWorldRotation", quaternionClass);
    // The starting orientation equals the first key, so the model does not jump when the animation
    // starts.
    setWorldRotation.invoke(node, startQ);

    // 回転させる
    final ObjectAnimator animator = new ObjectAnimator();
    animator.setObjectValues(startQ,oneThirdQ,twoThirdsQ,fullTurnQ);
    // ObjectAnimator finds setWorldRotation on the node from this property name and calls it on
    // each frame.
    animator.setPropertyName("worldRotation");
    // The library's quaternion evaluator, cast to TypeEvaluator, blends between neighbouring keys.
    animator.setEvaluator((TypeEvaluator) quaternionEvaluatorClass.newInstance());
    // The animation plays once over 1000 ms, and the linear interpolator gives each 120-degree
    // segment about 333 ms.
    animator.setRepeatCount(0);
    animator.setInterpolator(new LinearInterpolator());
    animator.setDuration(1000);
    animator.setTarget(node);


    // The start waits 500 ms and runs on the main looper, where the animator and the node are
    // driven.
    new Handler(Looper.getMainLooper()).postDelayed(
            new Runnable() {
              @Override
              public void run() {
                animator.start();
              }
            },
            500
    );
  }

  /**
   * モデルの表示に使用するSurfaceViewを取得します。
   *
   * @return モデルの表示に使用するSurfaceView
   */
  public final SurfaceView getSceneView() {
    return this.sceneView;
  }

  /** モデルをダウンロードして読み込みます。 */
  public final void loadModel(ARObject arObject) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    this.sceneView.setVisibility(View.VISIBLE);
    // Renderableが読み込み済みなら設置するのみです。
    if (this.renderable != null) {
      // A model that is already placed stays, so removeModel can still remove it.
      if (this.node == null) {
        // Placement happens only while no node exists, so a second loadModel call does not add a
        // duplicate node.
        this.placeModel();
      }
    } else {  // 未読み込みならローダーを挟んで裏でダウンロードします。
      // A progress bar is centred over the scene while loading and is removed in onLoad or when
      // the load call throws.
      final ProgressBar loadingProgressBar = new ProgressBar(this.getContext());
      FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      // 中央に配置
      frameLayoutParams.gravity = Gravity.CENTER;
      this.addView(loadingProgressBar, frameLayoutParams);
      try {

        // The listener may run later; it stores the result and schedules placement instead of
        // placing the model here.
        arObject.loadModel(this.getContext(), new ARObject.ARObjectListener() {
          @Override
          public void onLoad(ARError error, Object model) {
            //　モデルの読み込み結果をLoggerに表示させます。
            if (error.getErrorCode() != ARError.ErrorCode.NO_ERROR) {
              Logger.error("ARObject build failed." + error.getMessage());
              Toast.makeText(getContext(), "Download Error", Toast.LENGTH_LONG).show();
            } else {
              Logger.info("ARObject build success.");
              // The model is stored even when it is null, and a null renderable makes the next
              // loadModel call try the load again.
              renderable = model;
              // 未配置ならメインスレッドで500ms後にモデルを配置します。
              if (model != null && ArSceneView.this.node == null) {
                try {
                  // Placement is deferred 500 ms on the main looper.
                  new Handler(Looper.getMainLooper()).postDelayed(
                          new Runnable() {
                            @Override
                            public void run() {
                              try {
                                // Reflection failures in this delayed placement surface only as a
                                // toast. A model that loadModel placed meanwhile stays the only one.
                                if (ArSceneView.this.node == null) {
                                  placeModel();
                                }
                              } catch (Exception e) {
                                Toast.makeText(
                                        getContext(),
                                        "Internal Error",
                                        Toast.LENGTH_LONG
                                ).show();
                              }
                            }
                          },
                          500
                  );
                } catch (Exception e) {
                  Logger.error(e.getMessage());
                  removeView(loadingProgressBar);
                  Toast.makeText(
                          getContext(),
                          "Internal Error",
                          Toast.LENGTH_LONG
                  ).show();
                }
              }
            }
            // The progress bar is removed on every onLoad call, whether the load failed or
            // succeeded.
            removeView(loadingProgressBar);
          }
        });
      } catch (Exception e) {
        Logger.error(e.getMessage());
        removeView(loadingProgressBar);
        // After logging and removing the progress bar, the exception goes back to the caller, so a
        // failure inside arObject.loadModel still reaches it.
        throw e;
      }
    }
  }

  /** モデルを削除します。 */
  public final void removeModel() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // リフレクションを定義
    Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
    Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
    Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");

    // A node is removed only when one is placed.
    if (this.node != null && this.sceneView != null) {
      Method getScene = sceneViewClass.getMethod("getScene");
      Object scene = getScene.invoke(this.sceneView);
      Method removeChild = sceneClass.getMethod("removeChild", nodeClass);
      removeChild.invoke(scene,this.node);
      // Clearing node lets a later loadModel call place the cached renderable again without
      // loading it.
      this.node = null;
    }
    // The view is hidden even when no model was placed.
    this.sceneView.setVisibility(View.GONE);
  }

  /** フレームレンダリングを一時停止させます。 */
  public final void pause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // pause, resume and destroy each look up SceneView and the method by name on every call and
    // forward the call to sceneView.
    Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
    Method pause = sceneViewClass.getMethod("pause");
    pause.invoke(this.sceneView);
  }

  /** フレームレンダリングを再開させます。 */
  public final void resume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
    Method resume = sceneViewClass.getMethod("resume");
    resume.invoke(this.sceneView);
  }

  /** フレームレンダリングを終了させます。 */
  public final void destroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.SceneView");
    Method destroy = sceneViewClass.getMethod("destroy");
    destroy.invoke(this.sceneView);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // PeekTouchHandler ignores what gestureDetector.onTouchEvent returns, so this false value does
    // not stop scroll detection.
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  /** ピンチ操作を行うとモデルを拡大縮小します。 */
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    boolean r = false;
    if (this.node == null) {
      return r;
    }
    try {
      Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
      Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
      Method getWorldScale = nodeClass.getMethod("getWorldScale");
      Object scale = getWorldScale.invoke(this.node);
      Method scaled = vector3Class.getMethod("scaled", float.class);
      // The current world scale is multiplied by the detector's factor for this event, so changes
      // build on one another: a factor of 1.1 applied to (2, 2, 2) gives (2.2, 2.2, 2.2).
      Object scaledVector = scaled.invoke(scale, detector.getScaleFactor());
      Method setWorldScale = nodeClass.getMethod("setWorldScale", vector3Class);
      setWorldScale.invoke(node, scaledVector);
    } catch (Exception e) {
      Logger.error(e.getMessage());
    }
    // True is returned even after a reflection failure, so the detector treats the factor as used
    // and measures the next one from the current span.
    r = true;
    return r;
  }

  /** ピンチ動作の開始時に呼ばれます。モデルがある時のみピンチ操作を受け付けます。 */
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    // Returning false while no model is placed makes the detector ignore the pinch.
    return this.node != null;
  }

  /** ピンチイン動作の終了時に実行されるべきメソッドです。ここではこの処理は行いません。 */
  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {

  }

  /** スクロール操作を行うとモデルを回転させます。 */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    boolean r = false;
    if (this.node == null) {
      return r;
    } else if (this.scrollMode == ScrollAxis.NONE) {
      // The first scroll event of a gesture only picks the axis and does not rotate; a tie goes to
      // horizontal, while distanceX 5 with distanceY -8 picks vertical.
      this.scrollMode = Math.abs(distanceX) >= Math.abs(distanceY) ? ScrollAxis.HORIZONTAL : ScrollAxis.VERTICAL;
      r = true;
    } else {
      try {
        Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
        Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
        Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");
        // The x and z fields of the quaternion are read reflectively later to measure the tilt.
        Field x = quaternionClass.getField("x");
        Field z = quaternionClass.getField("z");
        if (this.scrollMode == ScrollAxis.HORIZONTAL) {
          // ノードの現在の回転情報を得る
          Method getWorldRotation = nodeClass.getMethod("getWorldRotation");
          Object worldRotation = getWorldRotation.invoke(this.node);
          // インスタンスの自転方向の軸を取得する。
          Method getUp = vector3Class.getMethod("up");
          Object upVector = getUp.invoke(null);
          // 回転させるクォータニオンを作成する
          Method axisAngle = quaternionClass.getMethod("axisAngle", vector3Class, float.class);
          // The turn is -0.3 degrees per pixel of distanceX, so a distanceX of -20 turns the model
          // 6 degrees.
          Object instantRotate = axisAngle.invoke(null, upVector,-distanceX * 0.3f);
          // スクロールのキーとなっている軸に回転させるクォータニオンを作用させる。
          Method multiply = quaternionClass.getMethod("multiply", quaternionClass, quaternionClass);
          // 作用させた後のクォータニオンをモデルの回転に加える。
          // The whole current rotation is kept, so an earlier tilt stays when turning horizontally;
          // the turn is about the model's own up axis.
          Object calculatedRotate = multiply.invoke(null, worldRotation, instantRotate);
          Method setWorldRotation = nodeClass.getMethod("setWorldRotation", quaternionClass);
          setWorldRotation.invoke(this.node, calculatedRotate);
        } else if (this.scrollMode == ScrollAxis.VERTICAL) {
          // ノードの現在の回転情報を得る
          Method getWorldRotation = nodeClass.getMethod("getWorldRotation");
          Object worldRotation = getWorldRotation.invoke(this.node);
          // インスタンスの自転方向の軸を取得する。
          Method getRight = vector3Class.getMethod("right");
          Object rightVector = getRight.invoke(null);
          // 回転させるクォータニオンを作成する
          Method axisAngle = quaternionClass.getMethod("axisAngle", vector3Class, float.class);
          // The tilt is -0.3 degrees per pixel of distanceY, so a distanceY of 10 gives -3 degrees
          // about the right axis.
          Object instantRotate = axisAngle.invoke(null, rightVector, -distanceY * 0.3f);
          // スクロールのキーとなっている軸に回転させるクォータニオンを作用させる。
          Method multiply = quaternionClass.getMethod("multiply", quaternionClass, quaternionClass);
          // 作用させた後のクォータニオンをモデルの回転に加える。
          Method setWorldRotation = nodeClass.getMethod("setWorldRotation", quaternionClass);
          // The whole current rotation is kept, so an earlier turn stays when tilting vertically;
          // the tilt is about the world's right axis, so it is the left factor of the product.
          Object rotateTemp = multiply.invoke(null, instantRotate, worldRotation);
          setWorldRotation.invoke(node, rotateTemp);
          // For a unit quaternion, 1 − 2(x² + z²) is the y component of the rotated up vector, and
          // its arccos is the tilt; a pure 30-degree turn about the right axis has x ≈ 0.259,
          // which gives 0.866 and about 0.524 rad, under the limit.
          float rotX = x.getFloat(rotateTemp);
          float rotZ = z.getFloat(rotateTemp);

          // 回転角度を一定値におさめる
          // The tilt is the angle between the model's up axis and the world's. When this step
          // takes it past 0.9599311 rad (55 degrees), the rotation from before the step is set
          // again.
          double tilt = Math.acos(1 - 2 * (rotX * rotX + rotZ * rotZ));
          if (tilt > 0.9599311F) {
            setWorldRotation.invoke(this.node, worldRotation);
          }

        }
      } catch (Exception e) {
        // A reflection failure is only logged, and the method still returns true.
        Logger.error(e.getMessage());
      }
      r = true;
    }
    return r;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  /** Scene.OnPeekTouchListenerのプロキシとしてタッチイベントをジェスチャー検出に渡します。 */
  private final class PeekTouchHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      switch (method.getName()) {
        case "onPeekTouch":
          // Events are read from the second argument; calls without a MotionEvent there fall
          // through and get null.
          if (args.length < 2 || !(args[1] instanceof MotionEvent)) {
            break;
          }
          MotionEvent motionEvent = (MotionEvent) args[1];
          // Single-pointer events go to the gesture detector and multi-pointer events go to the
          // pinch detector.
          if (motionEvent.getPointerCount() == 1) {
            // The scroll axis resets when the finger lifts, so the next swipe chooses its own
            // axis.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
              scrollMode = ScrollAxis.NONE;
            }
            gestureDetector.onTouchEvent(motionEvent);
          } else {
            scaleDetector.onTouchEvent(motionEvent);
          }
        default:
      }
      // The proxy returns null for every method it receives.
      return null;
    }
  }
}
