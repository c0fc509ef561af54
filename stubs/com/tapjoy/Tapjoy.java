package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/** Stand-in for the Tapjoy SDK's Tapjoy: static entry point that connects and hands out placements. */
public final class Tapjoy {

    /**
     * How long, in milliseconds, the stand-in's ad service takes to answer. Every answer to the
     * app (connect, placement and video callbacks) is posted to the main looper this long after
     * the call that asked for it. A test of timeouts sets it; 0 answers on the next looper turn.
     */
    public static long answerDelayMillis = 0;

    private static Activity activity;
    private static String userConsent;
    private static boolean belowConsentAge;
    private static boolean debugEnabled;
    private static boolean connected;
    private static boolean limitedConnected;

    private Tapjoy() {
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    public static void belowConsentAge(boolean isBelowConsentAge) {
        belowConsentAge = isBelowConsentAge;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Fixed text here; the SDK returns its own version.
     */
    public static String getVersion() {
        return "stand-in-1.0";
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        connect(sdkKey, listener, false);
    }

    public static void limitedConnect(Context context, String sdkKey, TJConnectListener listener) {
        connect(sdkKey, listener, true);
    }

    /** A usable key connects, fully or limited; the listener hears the outcome. */
    private static void connect(String sdkKey, final TJConnectListener listener, final boolean limited) {
        // Success rests only on a non-blank key, and the context and flags are ignored; the SDK
        // checks the key with its servers and can fail on network errors.
        final boolean success = sdkKey != null && !sdkKey.trim().isEmpty();
        answer(() -> {
            if (success && limited) {
                limitedConnected = true;
            } else if (success) {
                connected = true;
            }
            if (listener != null && success) {
                listener.onConnectSuccess();
            } else if (listener != null) {
                listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isLimitedConnected() {
        return limitedConnected;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static TJPlacement getLimitedPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    /** Posts an answer to the app, after answerDelayMillis. */
    static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, answerDelayMillis);
    }
}
