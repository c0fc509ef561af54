/*
 * Calls ARActivity.shareScreenshot with the activity and file reached through the task it was
 * given, so it keeps no state of its own.
 */
package jp.obnotia.vamp.ar;

/**
 * The share step passed to animateScreenshot. It shares the same file the task checked.
 */
final class ShareScreenshotCallback implements ARActivity.ShareCallback {
    private SavedScreenshotTask task;

    ShareScreenshotCallback(SavedScreenshotTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ARActivity.shareScreenshot(this.task.savedListener.flashListener.activity, this.task.file);
    }
}
