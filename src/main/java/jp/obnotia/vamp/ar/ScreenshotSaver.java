/*
 * Captures the current pixels of a SurfaceView into a PNG file in a fixed directory, after first
 * clearing that directory so only the newest screenshot is left. The copy runs through PixelCopy,
 * with its callback on a HandlerThread started for that one call. The callback writes the file,
 * reports to the listener and then stops the thread. The listener is read when the callback runs,
 * and it is called on that background thread rather than on the caller's.
 */
package jp.obnotia.vamp.ar;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obnotia.vamp.diagnostics.Logger;

public final class ScreenshotSaver {

    public interface ScreenshotListener {
        void onSaved(File path);
        void onError();
    }

    private String directory;

    private ScreenshotListener listener;

    public ScreenshotSaver(String directory) {
        this.directory = directory;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void saveScreenshot(final SurfaceView view) {

        File dir = new File(this.directory);
        // An existing directory is reused. One that cannot be created ends the call with no
        // listener callback.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.debug("Failed to make directory to save screenshot.");
            return;
        }

        // Delete files.
        for (File file : dir.listFiles()) {
            // Each entry directly inside the directory is deleted. File.delete does not remove a
            // subdirectory that still has content.
            file.delete();
        }

        // A view with zero width or height makes createBitmap throw here, before any thread is
        // started.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final HandlerThread handlerThread = new HandlerThread("vamp_ar_screenshot");
        handlerThread.start();
        Handler threadHandler = new Handler(handlerThread.getLooper());
        try {
            PixelCopy.request(view, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        FileOutputStream fos = null;
                        ByteArrayOutputStream os = null;
                        try {
                            // The file name carries the current time in milliseconds after the
                            // "screenshot_" prefix.
                            String path = directory + File.separator + "screenshot_" + System.currentTimeMillis() + ".png";
                            fos = new FileOutputStream(path);
                            os = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect. The
                            // image is compressed into memory first and then written to the file
                            // in one go.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.writeTo(fos);
                            fos.flush();
                            if (listener != null) {
                                listener.onSaved(new File(path));
                            }
                        } catch (Exception e) {
                            Logger.debug(e.getMessage());
                            if (listener != null) {
                                listener.onError();
                            }
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    Logger.debug(e.getMessage());
                                }
                            }
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    Logger.debug(e.getMessage());
                                }
                            }
                        }
                    } else {
                        Logger.debug("Failed to save screenshot. " + copyResult);
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                    // Quitting after the result is handled lets any queued work finish and ends
                    // the thread made for this call.
                    handlerThread.quitSafely();
                }
            }, threadHandler);
        } catch (IllegalArgumentException e) {
            // No callback comes for a surface that is not valid, so the thread is stopped here.
            handlerThread.quitSafely();
            throw e;
        }
    }

    public final void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }
}
