package jp.obnotia.vamp.ar;

import android.view.View;
import android.view.animation.Animation;

/**
 * The screenshot flash: when it ends, the flash view goes and the scene view of the current mode
 * is saved under dir.
 */
final class ARActivity$2 implements Animation.AnimationListener {
    final ARActivity this$0;
    private final View flashView;
    private final String dir;

    ARActivity$2(ARActivity activity, View flashView, String dir) {
        this.this$0 = activity;
        this.flashView = flashView;
        this.dir = dir;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this$0.rootLayout.removeView(flashView);
        ScreenshotSaver saver = new ScreenshotSaver(dir);
        saver.setListener(new ARActivity$2$1(this));
        saver.saveScreenshot("AR".equals(this$0.modeButton.getMode())
                ? this$0.arView.getArSceneView() : this$0.modelView.getSceneView());
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
