/*
 * Starts the screenshot save once the flash animation ends, with a saver for dir and a listener
 * that points back to this one. That chain of listeners gives the later steps their path to the
 * activity.
 */
package jp.obnotia.vamp.ar;

import android.view.View;
import android.view.animation.Animation;

/**
 * The screenshot flash: when it ends, the flash view goes and the scene view of the current mode
 * is saved under dir.
 */
final class ScreenshotFlashListener implements Animation.AnimationListener {
    final ARActivity activity;
    private final View flashView;
    private final String dir;

    ScreenshotFlashListener(ARActivity activity, View flashView, String dir) {
        this.activity = activity;
        this.flashView = flashView;
        this.dir = dir;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.rootLayout.removeView(flashView);
        ScreenshotSaver saver = new ScreenshotSaver(dir);
        saver.setListener(new ScreenshotSavedListener(this));
        // Any mode other than "AR" saves the model view's scene.
        saver.saveScreenshot("AR".equals(activity.modeButton.getMode())
                ? activity.arView.getArSceneView() : activity.modelView.getSceneView());
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
