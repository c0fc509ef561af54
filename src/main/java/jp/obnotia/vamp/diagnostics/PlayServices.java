/*
 * Wraps the Play services advertising-id client. isAvailable probes for the client class by name,
 * so the library still runs when that dependency is absent. loadAdId runs the blocking lookup on a
 * new thread and stores the result in a volatile static before it tells the listener on the main
 * thread, so getLastInfo reflects the latest finished lookup.
 */
package jp.obnotia.vamp.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google Play services ads-identifier SDK: whether it is there, and the advertising id.
 */
public final class PlayServices {

    public interface AdIdListener {
        void onLoaded(@Nullable AdvertisingIdClient.Info info);
    }

    private static volatile AdvertisingIdClient.Info lastInfo;

    private PlayServices() {
    }

    public static boolean isAvailable() {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The last advertising id info obtained, or null.
     */
    @Nullable
    public static AdvertisingIdClient.Info getLastInfo() {
        return lastInfo;
    }

    /**
     * Asks Play services for the advertising id off the main thread; the listener gets it, or null
     * on any failure, on the main thread.
     */
    public static void loadAdId(final Context context, final AdIdListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    Logger.info("Advertising id not available: " + e);
                }
                final AdvertisingIdClient.Info result = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before the listener runs, so code that the listener starts
                        // already sees the new value; a failed lookup replaces an earlier result
                        // with null.
                        lastInfo = result;
                        listener.onLoaded(result);
                    }
                });
            }
        }).start();
    }
}
