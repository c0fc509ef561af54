/*
 * Receives the saver's result, possibly off the UI thread, and moves both outcomes onto the
 * activity's UI thread: a saved file goes to SavedScreenshotTask and an error shows a toast.
 */
package jp.obnotia.vamp.ar;

import android.widget.Toast;

import java.io.File;

/**
 * Hands the saved screenshot back to the UI thread.
 */
final class ScreenshotSavedListener implements ScreenshotSaver.ScreenshotListener {
    final ScreenshotFlashListener flashListener;

    ScreenshotSavedListener(ScreenshotFlashListener listener) {
        this.flashListener = listener;
    }

    @Override
    public final void onSaved(File path) {
        flashListener.activity.runOnUiThread(new SavedScreenshotTask(this, path));
    }

    @Override
    public final void onError() {
        final ARActivity activity = flashListener.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), "Failed to save screenshot", Toast.LENGTH_LONG).show();
            }
        });
    }
}
