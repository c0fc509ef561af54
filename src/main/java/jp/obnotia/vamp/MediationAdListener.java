/*
 * Passes every adapter event to its manager's handleEvent, always by posting to the main looper,
 * so the manager sees events on one thread and in posting order even when an adapter calls from
 * another thread.
 */
package jp.obnotia.vamp;

import android.os.Handler;
import android.os.Looper;

import jp.obnotia.vamp.mediation.adnw.RewardedAd;

/**
 * startMediation's listener of every ad: hands each event to the manager on the main thread.
 */
class MediationAdListener implements RewardedAd.Listener {

    private final VAMPManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MediationAdListener(VAMPManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(final AdEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.handleEvent(event);
            }
        });
    }
}
