/*
 * Serves as the base of the per-network adapters. Builder finds a subclass by name through
 * reflection, gives it the activity, listener and timeout, and then calls setup. isLoadStarted
 * starts the load once and arms a main-thread timeout, show marks the ad as showing and calls the
 * subclass, and destroy cancels the timeout and releases the ad. Every outcome reaches the
 * listener through notifyEvent, which also disarms the timeout.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import jp.obnotia.vamp.AdEvent;
import jp.obnotia.vamp.Clock;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.diagnostics.Logger;

/**
 * The base of the ad-network adapters: one ad of a mediation item. Subclasses drive their
 * network's SDK; this class starts the load once, times it out and hands events on.
 */
public abstract class RewardedAd {

    public interface Listener {
        void onEvent(AdEvent event);
    }

    public static final class BuildErrorException extends Exception {
        BuildErrorException(String message) {
            super(message);
        }
    }

    /**
     * Makes the adapter that a mediation item names: {adnetwork}Mediation in this package.
     */
    public static final class Builder {
        private final Activity activity;
        private final Clock item;
        private Listener listener;
        /**
         * Passed straight to postDelayed, so it is in milliseconds; left at 0, the timeout fires
         * on the next main-loop turn after a load starts.
         */
        private long timeout;

        public Builder(Activity activity, Clock item) {
            this.activity = activity;
            this.item = item;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public RewardedAd build() throws BuildErrorException {
            RewardedAd ad;
            try {
                // Adnetwork "Foo" loads jp.obnotia.vamp.mediation.adnw.FooMediation, which must be
                // a RewardedAd subclass with an accessible no-argument constructor.
                ad = Class.forName(RewardedAd.class.getPackage().getName() + "." + item.getAdnetwork() + "Mediation")
                        .asSubclass(RewardedAd.class).newInstance();
            } catch (Exception e) {
                // Any reflection failure, including a class that is not a RewardedAd, becomes a
                // BuildErrorException that names the network.
                throw new BuildErrorException("No adapter for " + item.getAdnetwork() + ": " + e);
            }
            ad.activity = activity;
            ad.listener = listener;
            ad.timeout = timeout;
            // setup runs last, so the activity, listener and timeout are already set when it runs.
            ad.setup(item.getUnitId(), item.getParameters());
            return ad;
        }
    }

    protected Activity activity;
    protected boolean debugEnabled;
    protected boolean initialVideoStart;
    protected boolean initialVideoComplete;

    private Listener listener;
    private long timeout;
    private boolean loadStarted;
    private boolean showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports a MEDIATION_TIMEOUT load failure unless a loaded or load-failed event removes it
     * first.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyEvent(new AdEvent(256, getName(), VAMPError.MEDIATION_TIMEOUT));
        }
    };

    abstract boolean isOsSupported();

    /**
     * Whether the network's SDK is there.
     */
    abstract boolean isAdnwAvailable();

    abstract void setup(String unitId, JSONObject parameters);

    /**
     * True counts as a started load and arms the timeout, false leaves the ad unstarted, and a
     * throw becomes an ADNETWORK_ERROR load failure.
     */
    abstract boolean load() throws Exception;

    /**
     * Whether the network has an ad ready to show.
     */
    abstract boolean isAdnwReady() throws Exception;

    abstract void show() throws Exception;

    abstract void release();

    public abstract String getAdapterName();

    public abstract String getSdkVersion();

    public final String getName() {
        return getAdapterName();
    }

    public final boolean isAvailable() {
        return isAdnwAvailable();
    }

    public final boolean isReady() {
        try {
            // Any exception from the network's check counts as not ready, after it is logged.
            return isAdnwReady();
        } catch (Exception e) {
            Logger.error(log("isReady failed.", e), e);
            return false;
        }
    }

    /**
     * Starts the network's load the first time; its outcome, or a timeout, comes as an event.
     */
    public final boolean isLoadStarted() {
        if (loadStarted) {
            return true;
        }
        // Checks run in the order OS, SDK, then the load; each failure is logged and sent as a
        // load-failed event (256), and loadStarted stays false, so calling again tries again.
        if (!isOsSupported()) {
            reportError("load", VAMPError.NOT_SUPPORTED_OS_VERSION, "", "OS not supported.");
            notifyEvent(new AdEvent(256, getName(), VAMPError.NOT_SUPPORTED_OS_VERSION));
            return false;
        }
        if (!isAdnwAvailable()) {
            reportError("load", VAMPError.SETTING_ERROR, "", "SDK not found.");
            notifyEvent(new AdEvent(256, getName(), VAMPError.SETTING_ERROR));
            return false;
        }
        try {
            loadStarted = load();
        } catch (Exception e) {
            reportError("load", VAMPError.ADNETWORK_ERROR, "", String.valueOf(e));
            notifyEvent(new AdEvent(256, getName(), VAMPError.ADNETWORK_ERROR));
            return false;
        }
        if (loadStarted) {
            handler.postDelayed(timeoutTask, timeout);
        }
        return loadStarted;
    }

    public final void show(Activity activity) {
        this.activity = activity;
        // Nothing in this class resets showing, so any later failure counts against the show
        // (isRewardable).
        showing = true;
        initialVideoStart = true;
        initialVideoComplete = true;
        try {
            show();
        } catch (Exception e) {
            reportError("show", VAMPError.ADNETWORK_ERROR, "", String.valueOf(e));
            // A throw from the subclass becomes a failed event (16), not a load failure, and does
            // not reach the caller.
            notifyEvent(new AdEvent(16, getName(), VAMPError.ADNETWORK_ERROR));
        }
    }

    public final void destroy() {
        // Removing the pending timeout first means that a destroyed ad sends no timeout event.
        handler.removeCallbacks(timeoutTask);
        release();
    }

    /**
     * A failure while the ad is being shown fails the show; before that it fails the load.
     */
    final boolean isRewardable() {
        return showing;
    }

    final void onVideoStarted() {
        Logger.info(log("video started.", (Object[]) null));
    }

    final void onVideoCompleted() {
        Logger.info(log("video completed.", (Object[]) null));
    }

    /**
     * Hands the event on; a load's outcome ends its timeout.
     */
    final void notifyEvent(AdEvent event) {
        if (event.isLoaded() || event.isLoadFailed()) {
            handler.removeCallbacks(timeoutTask);
        }
        // With no listener set, the event is dropped, though the timeout is still cleared.
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    final void reportError(String method, VAMPError error, String code, String message) {
        Logger.error(log(method + " " + error + " code:" + code + " message:" + message, (Object[]) null));
    }

    /**
     * Logs the line, with the adapter's name and any arguments, and returns it.
     */
    final String log(String message, Object... args) {
        // Passing (Object[]) null leaves the argument list off, while a call with no arguments
        // appends " []"; the line is returned so that callers can log it again at error level.
        String line = "[" + getAdapterName() + "] " + message + (args == null ? "" : " " + Arrays.toString(args));
        Logger.debug(line);
        return line;
    }

    static Object createProxy(Class type, InvocationHandler handler) {
        // The proxy implements only the given type, which must be an interface, and every call on
        // it goes to the handler.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }
}
