/*
 * Forms the last link of the flash, save and share chain. It reaches the activity through its
 * saved listener's flash listener, and passes itself to ShareScreenshotCallback, which later reads
 * the same file from it.
 */
package jp.obnotia.vamp.ar;

import android.widget.Toast;

import java.io.File;

import jp.obnotia.vamp.diagnostics.Logger;

/**
 * Runs once the screenshot should be on disk. It either animates and then shares the file, or
 * shows a toast when the file is absent.
 */
final class SavedScreenshotTask implements Runnable {
    final ScreenshotSavedListener savedListener;
    final File file;

    SavedScreenshotTask(ScreenshotSavedListener savedListener, File file) {
        this.savedListener = savedListener;
        this.file = file;
    }

    @Override
    public final void run() {
        if (this.file.exists()) {
            ARActivity.animateScreenshot(this.savedListener.flashListener.activity, this.file, new ShareScreenshotCallback(this));
            return;
        }
        Logger.d("File not exists.");
        Toast.makeText(this.savedListener.flashListener.activity.getApplicationContext(), "Failed to save screenshot", Toast.LENGTH_LONG).show();
    }
}
