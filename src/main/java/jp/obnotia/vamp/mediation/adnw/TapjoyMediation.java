/*
 * Connects the mediation base class to the Tapjoy rewarded-video SDK, reaching every SDK class and
 * method by reflection, so the adapter loads even when the SDK is absent and isAdnwAvailable
 * reports whether it can be used. setup must run first: it stores the trimmed SDK key and
 * placement name and picks a limited or a simple connector. load passes the activity and privacy
 * settings to the SDK, then either connects, with the connect callback requesting content, or
 * requests content directly. SDK callbacks arrive through listener proxies whose handlers turn
 * placement, connect and video events into AdEvent notifications. Each connector caches one
 * placement that readiness checks, show and content requests all share.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.AdEvent;
import jp.obnotia.vamp.diagnostics.ErrorDetail;
import jp.obnotia.vamp.diagnostics.Logger;

import org.json.JSONObject;

public class TapjoyMediation extends RewardedAd {

    /**
     * Hides the two connection modes behind one interface. Each implementation resolves its SDK
     * calls by reflection and passes reflection failures to the caller. getPlacement builds its
     * placement on the first call and returns the cached object after that.
     */
    interface ITapjoyConnector {
        void connect() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException;
        boolean isConnected() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException;
        Object getPlacement() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException;
    }

    // ---- Member variables ---- //
    private ITapjoyConnector connector;
    /**
     * Unit id from setup, trimmed. It is passed as the key argument to the SDK connect call.
     */
    private String sdkKey;
    /**
     * Trimmed placement name. It is used both to obtain the placement and to ignore any callback
     * whose placement reports a different name.
     */
    private String placementName;

    @Override
    final boolean isOsSupported() {
        // ICE_CREAM_SANDWICH is API level 14, so any earlier device is reported as unsupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    final boolean isAdnwAvailable() {
        boolean isAvailable = true;
        // Probes every SDK class that the rest of the adapter resolves later. The first missing
        // class jumps to the catch, so one absent class makes the whole network unavailable.
        try {
            Class.forName("com.tapjoy.Tapjoy");
            Class.forName("com.tapjoy.TapjoyConnectFlag");
            Class.forName("com.tapjoy.TJPlacementVideoListener");
            Class.forName("com.tapjoy.TJConnectListener");
            Class.forName("com.tapjoy.TJPlacement");
            Class.forName("com.tapjoy.TJPlacementListener");
            Class.forName("com.tapjoy.TJError");
        } catch (ClassNotFoundException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    final void setup(String unitId, JSONObject parameters) {
        // setup has to run before load, show or readiness checks, because those methods all
        // dereference the connector chosen below.
        sdkKey = unitId;
        // optString returns an empty string rather than null when the "placement" key is missing.
        placementName = parameters.optString("placement");

        if (sdkKey != null) {
            sdkKey = sdkKey.trim();
        }
        if (placementName != null) {
            placementName = placementName.trim();
        }

        // optBoolean is false when the key is absent, so simple connect is the default.
        if (parameters.optBoolean("limitedConnect")) {
            log("LimitedConnect.", (Object[]) null);
            connector = new TapjoyLimitedConnector();
        } else {
            log("SimpleConnect.", (Object[]) null);
            connector = new TapjoySimpleConnector();
        }

        // Must come after the connector is assigned, because getAdapterName picks its label from
        // the connector's type.
        Logger.info(getAdapterName() + " SDK ver." + getSdkVersion());
    }

    @Override
    final boolean load() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {

        // The current activity is handed to the SDK first, so the SDK has it before any connect or
        // content request below. activity is inherited from the base class.
        Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
        final Method setActivityMethod = tapjoyClass.getMethod("setActivity", Activity.class);
        setActivityMethod.invoke(null, activity);

        // Consent is forwarded only when it is known. ACCEPTED sends "1" and any other known
        // status sends "0". Errors are only logged, so a privacy call that fails does not stop the
        // load.
        if (VAMPPrivacySettings.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            try {
                final Method setUserConsentMethod = tapjoyClass.getMethod("setUserConsent", String.class);
                if (VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED) {
                    setUserConsentMethod.invoke(null, "1");
                    log("setUserConsent(1)", (Object[]) null);
                } else {
                    setUserConsentMethod.invoke(null, "0");
                    log("setUserConsent(0)", (Object[]) null);
                }
            } catch (Exception e) {
                Logger.error(log(e.getMessage(), (Object[]) null));
            }
        }

        // belowConsentAge is attempted on both branches. A known under-age status maps TRUE to
        // true and anything else to false. When the status is UNKNOWN, the child-directed flag is
        // sent instead.
        if (VAMPPrivacySettings.underAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
            try {
                final Method belowConsentAgeMethod = tapjoyClass.getMethod("belowConsentAge", boolean.class);
                final boolean isUnderAgeConsent = VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE;
                belowConsentAgeMethod.invoke(null, isUnderAgeConsent);
                log("belowConsentAge(" + isUnderAgeConsent + ")", (Object[]) null);
            } catch (Exception e) {
                Logger.error(log(e.getMessage(), (Object[]) null));
            }
        } else {
            try {
                final Method belowConsentAgeMethod = tapjoyClass.getMethod("belowConsentAge", boolean.class);
                final boolean isChildDirected = VAMPPrivacySettings.isChildDirected();
                belowConsentAgeMethod.invoke(null, isChildDirected);
                log("belowConsentAge(" + isChildDirected + ")", (Object[]) null);
            } catch (Exception e) {
                Logger.error(log(e.getMessage(), (Object[]) null));
            }
        }

        // Two paths. If the SDK is already connected, content is requested only when the placement
        // has none, so loaded content is not fetched again. If it is not connected, connect()
        // runs, and its onConnectSuccess callback requests the content. Either way the result
        // arrives later through listener events.
        if (isConnectorConnected()) {
            log("isConnected:true", (Object[]) null);
            if (!hasContentAvailable()) {
                log("isContentAvailable:false", (Object[]) null);
                requestPlacementContent();
            }
        } else {
            connector.connect();
        }

        // Returns true whenever no reflection exception escapes. Failures of the actual ad request
        // are reported asynchronously as events.
        return true;
    }

    @Override
    final boolean isAdnwReady() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Ready only when all three checks pass: connected, content available, and isContentReady.
        // For example, connected with content available but not yet ready gives false.
        boolean isFullReady = false;
        if (isConnectorConnected() && hasContentAvailable()) {
            // check is ready
            boolean isReady = false;

            // Calling getPlacement may create the placement and register its listener proxy if
            // this is the first access.
            final Object placement = connector.getPlacement();

            if (placement != null) {
                Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                final Method isContentReadyMethod = placementClass.getMethod("isContentReady");
                isReady = (Boolean) isContentReadyMethod.invoke(placement);
            } else {
                Logger.info(log("current placement is null.", (Object[]) null));
            }

            isFullReady = isReady;
        }
        return isFullReady;
    }

    @Override
    final void show() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
        final Class placementVideoListenerClass = Class.forName("com.tapjoy.TJPlacementVideoListener");
        final Object placement = connector.getPlacement();
        // A fresh video listener handler is attached on every show, before showContent. This
        // ensures that start, error and complete callbacks for this showing reach the handler.
        final Method setVideoListenerMethod = placementClass.getMethod("setVideoListener", placementVideoListenerClass);

        setVideoListenerMethod.invoke(placement, createProxy(placementVideoListenerClass, new TJPlacementVideoListenerHandler()));

        final Method showContentMethod = placementClass.getMethod("showContent");
        // Any reflection failure, including a missing placement method, is thrown to the caller
        // rather than reported as an event.
        showContentMethod.invoke(placement);
    }

    @Override
    final void release() {
    }

    @Override
    public final String getAdapterName() {
        // Returns "Tapjoy_c" only for the limited connector. Before setup the connector is null,
        // and instanceof then yields "Tapjoy".
        return connector instanceof TapjoyLimitedConnector ? "Tapjoy_c" : "Tapjoy";
    }

    @Override
    public final String getSdkVersion() {
        // Stays empty when the version lookup fails. The exception is only logged.
        String version = "";
        try {
            Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            final Method getVersionMethod = tapjoyClass.getMethod("getVersion");
            version = (String) getVersionMethod.invoke(null);
        } catch (Exception e) {
            log(e.getMessage(), (Object[]) null);
        }

        return version;
    }

    private boolean isConnectorConnected() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return connector.isConnected();
    }

    /**
     * Returns false when no placement could be obtained, so callers treat a missing placement as
     * "no content".
     */
    private boolean hasContentAvailable() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        boolean hasContentAvailable = false;

        final Object placement = connector.getPlacement();

        if (placement != null) {
            Class placementClass = Class.forName("com.tapjoy.TJPlacement");
            final Method isContentAvailableMethod = placementClass.getMethod("isContentAvailable");
            hasContentAvailable = (Boolean) isContentAvailableMethod.invoke(placement);
        } else {
            Logger.info(log("current placement is null.", (Object[]) null));
        }

        return hasContentAvailable;
    }

    /**
     * When there is no placement, an error is logged and nothing is thrown. The load then simply
     * never produces a content event.
     */
    private void requestPlacementContent() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        final Object placement = connector.getPlacement();
        if (placement != null) {
            Class placementClass = Class.forName("com.tapjoy.TJPlacement");
            final Method requestContentMethod = placementClass.getMethod("requestContent");
            requestContentMethod.invoke(placement);
        } else {
            Logger.error(log("request error. placement is null.", (Object[]) null));
        }
    }

    /**
     * Handles the video listener callbacks. Each case first reads the placement's name through
     * getName. A name mismatch ends handling silently, and a reflection failure reports
     * ADNETWORK_ERROR, logs it and ends handling. Either way, no event is notified.
     */
    @SuppressWarnings("unused")
    class TJPlacementVideoListenerHandler implements InvocationHandler {
        // ---- Member variables ---- //
        private TapjoyMediation mediation = TapjoyMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Dispatch is by method name. Callbacks not listed below are only logged, and every
            // call returns null.
            final String name = method.getName();
            Logger.info(mediation.log(String.format("%s called.", name), args));

            switch (name) {
                case "onVideoStart": {
                    try {

                        // The SDK passes the placement as the first argument. Its name identifies
                        // which placement the callback belongs to.
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            // Inside the try, break leaves the whole switch, not just the try, so
                            // this callback ends here.
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    // initialVideoStart is a one-shot flag from the base class. The first start
                    // clears it, calls onVideoStarted and notifies event 64. Any later start only
                    // reports an error, so a single showing cannot produce two start events.
                    if (mediation.initialVideoStart) {
                        mediation.initialVideoStart = false;
                        onVideoStarted();
                        notifyEvent(
                                new AdEvent(64, mediation.getAdapterName()));
                    } else {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "",
                                "initialVideoStart is false.");
                        log("initialVideoStart is false.", (Object[]) null);
                    }
                    break;
                }
                case "onVideoError": {
                    try {
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    // The error detail joins the SDK's message in args[1] with the current state
                    // of both one-shot flags. The event type depends on isRewardable: 16 when it
                    // is true, 256 when it is false.
                    final VAMPError vampError = VAMPError.ADNETWORK_ERROR;
                    reportError(name, vampError, "",
                            (String) args[1] + "initialVideoStart:" + mediation.initialVideoStart +
                            " initialVideoComplete:" + mediation.initialVideoComplete);
                    final int eventType =
                            isRewardable() ? 16 : 256;
                    notifyEvent(new AdEvent(eventType, mediation.getAdapterName(), vampError));
                    break;
                }
                case "onVideoComplete": {
                    try {
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    // Mirrors the start case. The first completion clears initialVideoComplete,
                    // calls onVideoCompleted and notifies event 4. Repeated completions are
                    // reported as errors instead.
                    if (mediation.initialVideoComplete) {
                        mediation.initialVideoComplete = false;
                        onVideoCompleted();
                        notifyEvent(
                                new AdEvent(4, mediation.getAdapterName()));
                    } else {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "",
                                "initialVideoComplete is false.");
                        log("initialVideoComplete is false.", (Object[]) null);
                    }
                    break;
                }
            }
            return null;
        }
    }
    /**
     * Handles the placement listener callbacks for the proxy created in getPlacement. It uses the
     * same name filter as the video handler before any event is notified.
     */
    @SuppressWarnings("unused")
    class TJPlacementListenerHandler implements InvocationHandler {
        // ---- Member variables ---- //
        private TapjoyMediation mediation = TapjoyMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            final String name = method.getName();
            Logger.info(mediation.log(String.format("%s called.", name), args));

            switch (name) {
                case "onRequestSuccess": {
                    try {
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    // A successful request does not guarantee an ad, so availability is checked
                    // here. If nothing is available, NO_ADSTOCK is reported with event 256.
                    // Otherwise nothing is notified, and readiness is signalled later by
                    // onContentReady.
                    if (!hasContentAvailable()) {
                        // No ad impression.
                        log("isContentAvailable is false.", (Object[]) null);
                        reportError(name, VAMPError.NO_ADSTOCK, "", "isContentAvailable is false.");
                        notifyEvent(new AdEvent(256, mediation.getAdapterName(),
                                VAMPError.NO_ADSTOCK));
                    }
                    break;
                }
                case "onRequestFailure": {
                    // The defaults 0 and "" stay in place when the error object cannot be read, so
                    // the event below is still sent.
                    int errCode = 0;
                    String errMessage = "";
                    try {
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    try {
                        Class tjErrorClass = Class.forName("com.tapjoy.TJError");
                        final Object tjError = args[1];

                        // The public fields code and message are read only when the class check
                        // passes. A reflection failure is just logged and leaves the defaults.
                        if (tjError.getClass().isAssignableFrom(tjErrorClass)) {
                            final Field codeField = tjErrorClass.getField("code");
                            final Field messageField = tjErrorClass.getField("message");
                            errCode = codeField.getInt(tjError);
                            errMessage = (String) messageField.get(tjError);
                        }
                    } catch (Exception e) {
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                    }

                    Logger.info(mediation.log("Tapjoy error code:" + errCode + " error message:" + errMessage, (Object[]) null));
                    // The code is sent as a string, and the detail takes the form "(code)message".
                    // For example, code 3 with message "x" gives "(3)x". If the error could not be
                    // read, the detail is just "(0)".
                    reportError(name, VAMPError.ADNETWORK_ERROR, String.valueOf(errCode), errMessage);
                    notifyEvent(new AdEvent(256, mediation.getAdapterName(),
                            VAMPError.ADNETWORK_ERROR,
                            new ErrorDetail().format("(" + errCode + ")" + errMessage)));
                    break;
                }
                case "onContentReady": {
                    try {
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    // The placement's content is ready, so event 128 is notified. This is the
                    // point at which isAdnwReady can start returning true.
                    notifyEvent(new AdEvent(128, mediation.getAdapterName()));
                    break;
                }
                case "onContentDismiss": {
                    try {
                        final Object placement = args[0];
                        Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                        final Method getNameMethod = placementClass.getMethod("getName");
                        final String pName = (String) getNameMethod.invoke(placement);
                        if (!pName.equals(mediation.placementName)) {
                            log("pName:" + pName + " placementName:" + mediation.placementName + " not equal.", (Object[]) null);
                            break;
                        }
                    } catch (Exception e) {
                        reportError(name, VAMPError.ADNETWORK_ERROR, "", e.getMessage());
                        Logger.error(mediation.log(e.getMessage(), (Object[]) null));
                        break;
                    }
                    // The user closed the content, so event 8 is notified.
                    notifyEvent(new AdEvent(8, mediation.getAdapterName()));
                    break;
                }
                case "onContentShow": {
                    // onContentShow, onPurchaseRequest and onRewardRequest are only logged by the
                    // line above the switch. No event is notified for them.
                    break;
                }
                case "onPurchaseRequest": {
                    break;
                }
                case "onRewardRequest": {
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Receives the SDK connect result for both connectors. Success moves straight on to requesting
     * placement content. Failure reports ADNETWORK_ERROR and notifies event 16 or 256, depending
     * on isRewardable.
     */
    class TJConnectListenerHandler implements InvocationHandler {
        // ---- Member variables ---- //
        private TapjoyMediation mediation = TapjoyMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException, InvocationTargetException {

            final String name = method.getName();
            Logger.info(mediation.log(String.format("%s called.", name), args));

            switch (name) {
                case "onConnectSuccess": {
                    // This is the second half of the not-connected path in load. Calling it may
                    // create the placement on the way.
                    requestPlacementContent();
                    break;
                }
                case "onConnectFailure": {
                    final int eventType =
                            isRewardable() ? 16 : 256;
                    final VAMPError vampError = VAMPError.ADNETWORK_ERROR;
                    reportError(name, vampError, "", "");
                    notifyEvent(new AdEvent(eventType, mediation.getAdapterName(), vampError));
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Uses the SDK's limited variants throughout: limitedConnect, isLimitedConnected and
     * getLimitedPlacement. It is chosen by the limitedConnect parameter in setup.
     */
    class TapjoyLimitedConnector implements ITapjoyConnector {

        // ---- Member variables ---- //
        private TapjoyMediation mediation = TapjoyMediation.this;
        /**
         * Cached placement. It is created once per connector instance and reused for every later
         * load, readiness check and show.
         */
        private Object placement;

        @Override
        public final void connect()
                throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            final Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            final Class tjConnectListenerClass = Class.forName("com.tapjoy.TJConnectListener");
            // Debug logging is switched on through a separate static call, and only when it is
            // enabled. The simple connector passes the same flag inside its connect options
            // instead.
            if (mediation.debugEnabled) {
                final Method setDebugEnabledMethod = tapjoyClass.getMethod("setDebugEnabled",
                        boolean.class);
                setDebugEnabledMethod.invoke(null, mediation.debugEnabled);
                mediation.log("setDebugEnabled(" + mediation.debugEnabled + ")", (Object[]) null);
            }

            mediation.log("call limitedConnect.", (Object[]) null);
            final Method connectMethod = tapjoyClass
                    .getMethod("limitedConnect", Context.class, String.class,
                               tjConnectListenerClass);
            // Passes the activity, the trimmed SDK key and a new connect listener proxy. The
            // result arrives in TJConnectListenerHandler.
            connectMethod.invoke(null, mediation.activity, mediation.sdkKey,
                                 createProxy(tjConnectListenerClass, mediation.new TJConnectListenerHandler()));
        }

        @Override
        public final boolean isConnected() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            final Method isConnectedMethod = tapjoyClass.getMethod("isLimitedConnected");
            // The reflective result is unboxed, so the SDK's boolean comes back as a primitive.
            return (Boolean) isConnectedMethod.invoke(null);
        }

        @Override
        public final Object getPlacement() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");

            // Built only on the first call, so the placement listener proxy is bound once per
            // connector. The placement is then tagged with a mediation name and with VAMP's SDK
            // version as the adapter version. A failure in any of these steps is thrown to the
            // caller.
            if (placement == null) {
                Class placementListenerClass = Class.forName("com.tapjoy.TJPlacementListener");
                final Method getPlacementMethod = tapjoyClass.getMethod("getLimitedPlacement", String.class, placementListenerClass);
                placement = getPlacementMethod.invoke(null, mediation.placementName, createProxy(placementListenerClass, mediation.new TJPlacementListenerHandler()));

                Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                final Method setMedNameMethod = placementClass.getMethod("setMediationName", String.class);
                setMedNameMethod.invoke(placement, "ad-generation");
                mediation.log("setMediationName(ad-generation)", (Object[]) null);

                final Method setAdapterVersionMethod = placementClass.getMethod("setAdapterVersion", String.class);
                setAdapterVersionMethod.invoke(placement, VAMP.SDKVersion());
                mediation.log("setAdapterVersion(" + VAMP.SDKVersion() + ")", (Object[]) null);
            }

            return placement;
        }
    }

    /**
     * Uses the SDK's regular connect, isConnected and getPlacement calls. This is the default when
     * limitedConnect is false or absent.
     */
    class TapjoySimpleConnector implements ITapjoyConnector {

        // ---- Member variables ---- //
        private TapjoyMediation mediation = TapjoyMediation.this;
        /**
         * Cached placement for this connector. It follows the same create-once rule as the limited
         * connector.
         */
        private Object placement;

        @Override
        public final void connect() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
                InvocationTargetException {
            final Class tapjoyConnectFlagClass = Class.forName("com.tapjoy.TapjoyConnectFlag");
            final Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            final Class tjConnectListenerClass = Class.forName("com.tapjoy.TJConnectListener");

            // The option key is read from the SDK's ENABLE_LOGGING constant rather than written
            // out. Its value is "true" or "false", depending on debugEnabled.
            final Field enableLoggingField = tapjoyConnectFlagClass.getField("ENABLE_LOGGING");
            final String enableLoggingKey = (String) enableLoggingField.get(null);
            final Hashtable<String, String> connectFlags = new Hashtable<>();
            connectFlags.put(enableLoggingKey, Boolean.toString(mediation.debugEnabled));

            // This overload takes the context, SDK key, options table and connect listener. The
            // listener proxy sends the outcome to TJConnectListenerHandler.
            final Method connectMethod = tapjoyClass.getMethod("connect", Context.class, String.class, Hashtable.class, tjConnectListenerClass);
            mediation.log("call connect.", (Object[]) null);
            connectMethod.invoke(null, mediation.activity, mediation.sdkKey, connectFlags, createProxy(tjConnectListenerClass, mediation.new TJConnectListenerHandler()));
        }

        @Override
        public final boolean isConnected() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
            final Method isConnectedMethod = tapjoyClass.getMethod("isConnected");
            return (Boolean) isConnectedMethod.invoke(null);
        }

        @Override
        public final Object getPlacement() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            Class tapjoyClass = Class.forName("com.tapjoy.Tapjoy");

            // Created lazily on the first call and tagged with the same mediation name and adapter
            // version as in the limited connector. Every later call returns the same object.
            if (placement == null) {
                Class placementListenerClass = Class.forName("com.tapjoy.TJPlacementListener");
                final Method getPlacementMethod = tapjoyClass.getMethod("getPlacement", String.class, placementListenerClass);
                placement = getPlacementMethod.invoke(null, mediation.placementName, createProxy(placementListenerClass, mediation.new TJPlacementListenerHandler()));

                Class placementClass = Class.forName("com.tapjoy.TJPlacement");
                final Method setMedNameMethod = placementClass.getMethod("setMediationName", String.class);
                setMedNameMethod.invoke(placement, "ad-generation");
                mediation.log("setMediationName(ad-generation)", (Object[]) null);

                final Method setAdapterVersionMethod = placementClass.getMethod("setAdapterVersion", String.class);
                setAdapterVersionMethod.invoke(placement, VAMP.SDKVersion());
                mediation.log("setAdapterVersion(" + VAMP.SDKVersion() + ")", (Object[]) null);
            }

            return placement;
        }
    }
}
