/*
 * Holds the app's privacy choices in static volatile fields, so they are global to the process and
 * a value set on one thread is seen by loads on any other. requestConsent reports the stored
 * consent at once, on the caller's thread and before it returns, so the consent step of a load
 * never waits for the user.
 */
package jp.obnotia.vamp;

import android.app.Activity;

/**
 * The user's privacy choices that the app has set; they go with every mediation request and to
 * the ad networks.
 */
public final class VAMPPrivacySettings {

    public enum ConsentStatus {
        UNKNOWN, ACCEPTED, DENIED
    }

    public enum UnderAgeOfConsent {
        UNKNOWN, TRUE, FALSE
    }

    public interface ConsentCallback {
        void onCompleted(ConsentStatus status);
    }

    /**
     * Defaults hold until the app calls a setter: consent and under-age are UNKNOWN, and the app
     * is not child-directed.
     */
    private static volatile ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private static volatile boolean childDirected = false;
    private static volatile UnderAgeOfConsent underAgeOfConsent = UnderAgeOfConsent.UNKNOWN;

    private VAMPPrivacySettings() {
    }

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public static boolean isChildDirected() {
        return childDirected;
    }

    public static void setChildDirected(boolean childDirected) {
        VAMPPrivacySettings.childDirected = childDirected;
    }

    public static UnderAgeOfConsent underAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static void setUnderAgeOfConsent(UnderAgeOfConsent underAge) {
        underAgeOfConsent = underAge;
    }

    /**
     * There is no consent screen: the callback gets the status that the app has set.
     */
    static void requestConsent(Activity activity, ConsentCallback callback) {
        callback.onCompleted(consentStatus);
    }
}
