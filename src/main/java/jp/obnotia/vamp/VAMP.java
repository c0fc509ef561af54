/*
 * Serves as the public entry point: each instance wraps a VAMPManager for one activity, relays the
 * manager's callbacks to the app's Listener and forwards load and show to it. The static methods
 * forward timeout and frequency-cap settings and clearing to VAMPManager's static methods rather
 * than to this instance's manager. Test mode is kept here in a volatile flag that any thread can
 * read.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.Context;

/**
 * The library's door: a rewarded ad for an activity and a placement, and the settings that all
 * placements share.
 */
public final class VAMP {

    /**
     * Every callback gets the placement id that the manager reports, and onStateChanged gets state
     * names as strings, so apps never see VAMPManager's state type.
     */
    public interface Listener {
        void onStartLoading(String placementId, AdEvent event);

        void onLoaded(String placementId, AdEvent event, boolean success);

        void onFailed(String placementId, AdEvent event);

        void onCompleted(String placementId, AdEvent event);

        void onClosed(String placementId, AdEvent event);

        void onExpired(String placementId, AdEvent event);

        void onStateChanged(String oldState, String newState);
    }

    private static volatile boolean testMode = false;

    private final VAMPManager manager;

    public VAMP(Activity activity, String placementId, final Listener listener) {
        // The listener is not checked here; a null one throws only when the first callback
        // arrives.
        manager = new VAMPManager(activity, new VAMPManager.VAMPManagerListener() {
            @Override
            public void onStartLoading(String placementId, AdEvent event) {
                listener.onStartLoading(placementId, event);
            }

            @Override
            public void onLoaded(String placementId, AdEvent event, boolean status) {
                listener.onLoaded(placementId, event, status);
            }

            @Override
            public void onFailed(String placementId, AdEvent event) {
                listener.onFailed(placementId, event);
            }

            @Override
            public void onCompleted(String placementId, AdEvent event) {
                listener.onCompleted(placementId, event);
            }

            @Override
            public void onClosed(String placementId, AdEvent event) {
                listener.onClosed(placementId, event);
            }

            @Override
            public void onExpired(String placementId, AdEvent event) {
                listener.onExpired(placementId, event);
            }

            @Override
            public void onStateChanged(VAMPManager.VAMPState oldState, VAMPManager.VAMPState newState) {
                // States reach the app as their enum constant names.
                listener.onStateChanged(oldState.name(), newState.name());
            }
        });
        // The placement id is set right after the manager is made, before any load can run.
        manager.setLocationId(placementId);
    }

    public void load() {
        manager.load();
    }

    /**
     * True when the show was scheduled; its outcome comes to the listener.
     */
    public boolean show() {
        return manager.show();
    }

    public static int SupportedOSVersion() {
        return 16;
    }

    public static String SDKVersion() {
        return "1.0.0";
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        // Volatile, so a change made on one thread is seen by the next read on any other thread.
        VAMP.testMode = testMode;
    }

    public static void setTimeoutSeconds(int seconds) {
        VAMPManager.setTimeoutSeconds(seconds);
    }

    public static void setFrequencyCap(String placementId, int impressions, int minutes) {
        VAMPManager.setFrequencyCap(placementId, impressions, minutes);
    }

    public static VAMPFrequencyCappedStatus getFrequencyCappedStatus(String placementId) {
        return VAMPManager.getFrequencyCappedStatus(placementId);
    }

    public static void resetImpressions(String placementId) {
        VAMPManager.resetImpressions(placementId);
    }

    public static void clearFrequencyCap(Context context, String placementId) {
        VAMPManager.clearFrequencyCap(context, placementId);
    }

    public static void clearAll(Context context) {
        VAMPManager.clearAll(context);
    }
}
