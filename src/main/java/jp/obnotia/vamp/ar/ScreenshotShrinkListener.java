/*
 * Listens to the screenshot's shrink animator and, only when it ends, removes the image view from
 * the activity's root layout before running the share callback, so sharing begins after the image
 * is gone.
 */
package jp.obnotia.vamp.ar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

/**
 * Ends the screenshot's shrink: the image goes and the share step runs.
 */
final class ScreenshotShrinkListener extends AnimatorListenerAdapter {
    private final ARActivity activity;
    private final ImageView imageView;
    private final ARActivity.ShareCallback callback;

    ScreenshotShrinkListener(ARActivity activity, ImageView imageView, ARActivity.ShareCallback callback) {
        this.activity = activity;
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.rootLayout.removeView(imageView);
        callback.run();
    }
}
