package jp.obnotia.vamp.ar;

import android.widget.Toast;

import java.io.File;

/**
 * Hands the saved screenshot back to the UI thread.
 */
final class ARActivity$2$1 implements ScreenshotSaver.ScreenshotListener {
    final ARActivity$2 this$1;

    ARActivity$2$1(ARActivity$2 listener) {
        this.this$1 = listener;
    }

    @Override
    public final void onSaved(File path) {
        this$1.this$0.runOnUiThread(new ARActivity$2$1$1(this, path));
    }

    @Override
    public final void onError() {
        final ARActivity activity = this$1.this$0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), "Failed to save screenshot", 1).show();
            }
        });
    }
}
