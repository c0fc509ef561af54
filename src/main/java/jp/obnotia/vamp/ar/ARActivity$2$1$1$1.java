package jp.obnotia.vamp.ar;

/**
 * The share step passed to animateScreenshot. It shares the same file the runnable checked.
 */
final class ARActivity$2$1$1$1 implements ARActivity.ShareCallback {
    private ARActivity$2$1$1 runnable;

    ARActivity$2$1$1$1(ARActivity$2$1$1 runnable) {
        this.runnable = runnable;
    }

    @Override // jp.obnotia.vamp.ar.ARActivity.ShareCallback
    public final void run() {
        ARActivity.shareScreenshot(this.runnable.this$2.this$1.this$0, this.runnable.val$file);
    }
}
