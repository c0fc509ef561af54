package jp.obnotia.vamp.ar;

import android.widget.Toast;

import java.io.File;

import jp.obnotia.vamp.diagnostics.Logger;

/**
 * Runs once the screenshot should be on disk. It either animates and then shares the file, or
 * shows a toast when the file is absent.
 */
final class ARActivity$2$1$1 implements Runnable {
    final ARActivity$2$1 this$2;
    final File val$file;

    ARActivity$2$1$1(ARActivity$2$1 aRActivity$2$1, File file) {
        this.this$2 = aRActivity$2$1;
        this.val$file = file;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.val$file.exists()) {
            ARActivity.animateScreenshot(this.this$2.this$1.this$0, this.val$file, new ARActivity$2$1$1$1(this));
            return;
        }
        Logger.d("File not exists.");
        Toast.makeText(this.this$2.this$1.this$0.getApplicationContext(), "Failed to save screenshot", 1).show();
    }
}
