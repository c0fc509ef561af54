/*
 * Drives one rewarded-ad placement through load, show and teardown, and keeps per-placement
 * frequency caps shared by every instance. load() checks the device and settings and hands off to
 * a consent request. requestAd() sends the mediation request, and startMediation() turns a
 * MediationResponse into RewardedAd objects and loads the first one. Every ad or internal outcome
 * is routed through handleEvent(), which notifies the listener, moves the
 * IDLE→LOADING→LOADED→SHOWING state machine and falls through to the next ad on load failure.
 * Frequency caps live in a static map guarded by lock and are mirrored in the "jp.obnotia.vamp"
 * SharedPreferences file under keys built by joinKey.
 */
package jp.obnotia.vamp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.obnotia.vamp.ar.ARCoreSupport;
import jp.obnotia.vamp.diagnostics.ErrorDetail;
import jp.obnotia.vamp.diagnostics.HttpRequest;
import jp.obnotia.vamp.diagnostics.Logger;
import jp.obnotia.vamp.diagnostics.PlayServices;
import jp.obnotia.vamp.mediation.adnw.RewardedAd;

class VAMPManager {

    /**
     * States are ordered by ordinal, and changeState depends on that order: moves are only one
     * step forward or back to IDLE.
     */
    enum VAMPState {
        IDLE, LOADING, LOADED, SHOWING
    }

    interface VAMPManagerListener {
        void onStartLoading(String placementId, AdEvent event);
        void onLoaded(String placementId, AdEvent event, boolean status);
        void onFailed(String placementId, AdEvent event);
        void onCompleted(String placementId, AdEvent event);
        void onClosed(String placementId, AdEvent event);
        void onExpired(String placementId, AdEvent event);
        void onStateChanged(VAMPState oldState, VAMPState newState);
    }

    /**
     * Guards mutation of frequencyCaps and of the FrequencyCap objects in it. It is static because
     * the cap map is shared by all managers.
     */
    static final Object lock = new Object();

    // Android activity instance.
    Activity activity;

    VAMPState state;
    private VAMPManagerListener listener;
    /**
     * Never null. It holds the ads built from the latest mediation response, in response order,
     * minus any whose builder threw.
     */
    @NonNull ArrayList<RewardedAd> ads;
    /**
     * Position in ads of the ad currently being loaded or shown. startMediation sets it to 0, and
     * handleEvent advances it on load failure.
     */
    int adIndex;
    private Timer timer;
    private ExpirationTimerTask expirationTask;
    /**
     * Trimmed placement id set by setLocationId. It is also the key into frequencyCaps and the
     * suffix of the preference keys.
     */
    String locationId;

    /**
     * Per-ad load timeout in seconds, converted to milliseconds in startMediation.
     * setTimeoutSeconds keeps it within 5..60.
     */
    static int timeoutSeconds = 15;
    /**
     * Read only by requestAd. When true, it sends DENIED consent and may switch to the fixed
     * per-location URL.
     */
    static boolean consentDenied = false;

    // FrequencyCaps
    private static HashMap<String, FrequencyCap> frequencyCaps = new HashMap<>();

    /**
     * Builds a preference key as key + "." + placementId, for example ("impression", "abc") gives
     * "impression.abc".
     */
    private static String joinKey(String key, String placementId) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(".").append(placementId);
        return sb.toString();
    }

    /**
     * A new manager starts IDLE with no ads and no timers. locationId stays null until
     * setLocationId runs, so load() fails validation before that call.
     */
    VAMPManager(Activity activity, @Nullable VAMPManagerListener listener) {
        state = VAMPState.IDLE;
        ads = new ArrayList<>();
        adIndex = 0;
        timer = null;
        expirationTask = null;

        this.activity = activity;
        this.listener = listener;
    }

    // [Clean up]

    // Clean up preference store.
    static void clearAll(Context context) {
        if (context == null) {
            Logger.error("context is null.");
            return;
        }

        final SharedPreferences sp = context.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Clean up.
        Map<String, ?> keyMap = sp.getAll();
        // An empty store skips the editor commit entirely.
        if (keyMap.size() > 0) {
            for (String k : keyMap.keySet()) {
                editor.remove(k);
            }
            editor.apply();
        }

        synchronized (lock) {
            frequencyCaps.clear();
        }
    }

    // Clean up frequency cap preference store.
    static void clearFrequencyCap(Context context, String placementId) {
        if (context == null) {
            Logger.error("context is null");
            return;
        }

        if (placementId == null) {
            Logger.error("placementId is null.");
            return;
        }

        placementId = placementId.trim();

        if (placementId.isEmpty()) {
            Logger.error("placementId is empty.");
            return;
        }

        final SharedPreferences sp = context.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.remove(joinKey("frequencycap/impressions", placementId));
        editor.remove(joinKey("frequencycap/timelimit", placementId));
        editor.remove(joinKey("frequencycap/starttime", placementId));
        editor.remove(joinKey("impression", placementId));
        editor.apply();

        synchronized (lock) {
            frequencyCaps.remove(placementId);
        }
    }

    /**
     * Validates and stores a cap in memory only. The values reach SharedPreferences the next time
     * show() runs for this placement with the cap set. For example, (" p1 ", 3, 60) stores a limit
     * of 3 impressions per 60 minutes under "p1".
     */
    static void setFrequencyCap(String placementId, int impressions, int minutes) {
        if (placementId == null) {
            Logger.error("placementId is null.");
            return;
        }
        placementId = placementId.trim();
        if (placementId.isEmpty()) {
            Logger.error("placementId is empty.");
            return;
        }
        if (impressions <= 0) {
            Logger.error("impressions must not be less than 1.");
            return;
        }
        // Limits the window to 1..1440 minutes. For example, 0 or 1441 is rejected with no change.
        if (minutes <= 0 || minutes > 1440) {
            Logger.error("minutes must be an integer between 1 and 1440.");
            return;
        }

        FrequencyCap fc = frequencyCaps.get(placementId);

        // An existing entry is reused only while its recorded impression count is 0. Otherwise the
        // call is refused and the old cap stays as it is.
        if (fc != null) {
            if (fc.getImpressions() > 0) {
                Logger.error("FrequencyCap has already been set. Please call clearFrequencyCap method before call this method.");
                return;
            }
        } else {
            fc = new FrequencyCap();
        }

        synchronized (lock) {
            fc.setImpressionLimit(impressions);
            fc.setTimeLimit(minutes);

            frequencyCaps.put(placementId, fc);
        }
    }

    private static boolean isLoading(VAMPState state) {
        return state == VAMPState.LOADING;
    }

    // Reset impression count.
    static void resetImpressions(String placementId) {
        if (placementId == null) {
            Logger.error("placementId is null.");
            return;
        }
        placementId = placementId.trim();
        if (placementId.isEmpty()) {
            Logger.error("placementId is empty.");
            return;
        }

        FrequencyCap fc = frequencyCaps.get(placementId);

        synchronized (lock) {
            if (fc != null) {
                fc.setImpressions(0);
                fc.setStartTime(0L);
            }
        }
    }

    /**
     * Returns null only for a null id. An unknown or unset cap yields all zeros and not capped. An
     * empty id is not rejected; it just finds no cap.
     */
    static VAMPFrequencyCappedStatus getFrequencyCappedStatus(String placementId) {
        if (placementId == null) {
            Logger.error("placementId is null.");
            return null;
        }

        placementId = placementId.trim();

        FrequencyCap fc = frequencyCaps.get(placementId);
        boolean capped = false;
        int impressionCount = 0;
        int impressionLimit = 0;
        int timeLimit = 0;
        int remainingTime = 0;
        if (fc != null && fc.isSet()) {
            capped = fc.isCapped();
            impressionCount = fc.getImpressions();
            impressionLimit = fc.getImpressionLimit();
            timeLimit = fc.getTimeLimit();
            remainingTime = fc.getRemainingTime();
            // Once the window has elapsed, the count is reported as 0 to match what show() will
            // reset it to, while the stored count is left as it is.
            if (remainingTime <= 0) {
                impressionCount = 0;
            }
        }

        return new VAMPFrequencyCappedStatus(capped, impressionCount, impressionLimit, timeLimit, remainingTime);
    }

    static void setTimeoutSeconds(int timeoutSeconds) {
        // Clamps to 5..60. For example, 3 becomes 5, 90 becomes 60 and 20 stays 20.
        VAMPManager.timeoutSeconds = Math.min(Math.max(5, timeoutSeconds), 60);
    }

    // [Private processes]

    // Data clean up.
    private void reset() {
        changeState(VAMPState.IDLE);
        releaseAds();
        cancelTimers();
    }

    // Ad clean up.
    final void releaseAds() {
        // Each ad is destroyed before the list is cleared, so a reload never keeps stale ad
        // objects.
        for (RewardedAd ad: ads) {
            ad.destroy();
        }
        ads.clear();
    }

    // Timer clean up.
    private void cancelTimers() {
        // Both the Timer and its task are nulled, so handleEvent's Clock.ensureTimer receives null
        // when it restarts expiration.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (expirationTask != null) {
            expirationTask.cancel();
            expirationTask = null;
        }
    }

    // Change VAMPManager state
    private void changeState(VAMPState state) {
        // Only one-step forward moves or a reset to IDLE are accepted, and anything else is
        // silently ignored. For example, LOADED (2) to SHOWING (3) passes, while IDLE (0) to
        // LOADED (2) or SHOWING back to LOADED is dropped. The listener sees the old and new state
        // before the field changes.
        if (state != this.state &&
                (state == VAMPState.IDLE || state.ordinal() == this.state.ordinal() + 1)) {
            if (listener != null) {
                listener.onStateChanged(this.state, state);
            }
            this.state = state;
        }
    }

    // [Private load processes]

    // Load ad.
    private boolean loadAd(int index) {
        if (index >= ads.size()) {
            return false;
        }
        // Mediation request.
        RewardedAd ad = ads.get(index);
        String adnwName = ad.getName();
        Logger.debug(String.format("Start loading %s. [%s]",
                adnwName, ad.isReady() ? "READY" : "NOT READY"));
        handleEvent(new AdEvent(1, adnwName));
        // Complete load when ready.
        if (ad.isReady()) {
            handleEvent(new AdEvent(128, adnwName));
        } else {
            boolean started = ad.isLoadStarted();
            Logger.info(String.format("Load %s. [%s]", adnwName, started));
        }
        return true;
    }

    /**
     * Ignored while LOADING or SHOWING. From LOADED it drops back to IDLE, keeping the built ads
     * until startMediation releases them.
     */
    final void load() {
        if (state == VAMPState.LOADING) {
            Logger.debug("Loading has already been called. The current vampState is LOADING.");
        } else if (state == VAMPState.SHOWING) {
            Logger.debug("Loading has already been called. The current vampState is SHOWING.");
        } else {
            changeState(VAMPState.IDLE);

            Activity activity = this.activity;
            String locationId = this.locationId;

            // Validation for mediation request.
            boolean isValid = true;
            // The checks run in order and only the first failure is reported, each through
            // handleEvent with its own VAMPError and message. Consent is requested only when every
            // check passes.
            if (Build.VERSION.SDK_INT < VAMP.SupportedOSVersion()) {
                String message = "Supported API is " + VAMP.SupportedOSVersion() + " or higher.";
                Logger.error(message);
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.NOT_SUPPORTED_OS_VERSION, new ErrorDetail().setMessage(message)));
                isValid = false;
            } else if (activity == null) {
                Logger.error("VAMP must have activity instance.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.INVALID_PARAMETER, new ErrorDetail().setMessage("VAMP must have activity instance.")));
                isValid = false;
            } else if (activity.isFinishing()) {
                Logger.error("Parent activity of VAMP have finished.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.INVALID_PARAMETER, new ErrorDetail().setMessage("Parent activity of VAMP have finished.")));
                isValid = false;
            } else if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                Logger.error("android.permission.INTERNET or android.permission.ACCESS_NETWORK_STATE " +
                        "missing in AndroidManifest.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.SETTING_ERROR, new ErrorDetail().setMessage("android.permission.INTERNET or " +
                        "android.permission.ACCESS_NETWORK_STATE missing in AndroidManifest.")));
                isValid = false;
            } else if (!ARCoreSupport.isNetworkConnected(activity)) {
                Logger.error("Need network connection.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.NEED_CONNECTION, new ErrorDetail().setMessage("Need network connection.")));
                isValid = false;
            } else if (!PlayServices.isAvailable()) {
                Logger.error("Please get the Google Play services SDK to show ads.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.SETTING_ERROR, new ErrorDetail().setMessage("Please get the Google Play services " +
                        "SDK to show ads.")));
                isValid = false;
            } else if (locationId == null || locationId.isEmpty()) {
                Logger.error("locationId is not set.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.INVALID_PARAMETER, new ErrorDetail().setMessage("locationId is not set.")));
                isValid = false;
            }

            if (isValid) {
                // If validation is success, request user consent.
                VAMPPrivacySettings.requestConsent(activity, new ConsentResultCallback(this));
            }
        }
    }

    // Build the mediation request URL and send the request.
    static void requestAd(VAMPManager manager) {
        // Change VAMPManager state.
        Logger.info("Start requestAd.");
        manager.changeState(VAMPState.LOADING);

        boolean isTest = VAMP.isTestMode();
        String orientation = "";
        int screenWidth = 0;
        int screenHeight = 0;
        if (manager.activity != null) {
            Resources res = manager.activity.getResources();
            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            // Converts pixels to density-independent units rounded to nearest. For example, 1080
            // px at density 3.0 gives 360.5, which truncates to 360.
            screenWidth = (int)(displayMetrics.widthPixels / displayMetrics.density + 0.5f);
            screenHeight = (int)(displayMetrics.heightPixels / displayMetrics.density + 0.5f);
            // Any orientation other than landscape or portrait leaves the string empty.
            switch (res.getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientation = "landscape";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    orientation = "portrait";
                    break;
                default:
                    break;
            }
        }
        VAMPPrivacySettings.ConsentStatus consentStatus =
                consentDenied ? VAMPPrivacySettings.ConsentStatus.DENIED : VAMPPrivacySettings.ConsentStatus.UNKNOWN;
        boolean forChild = VAMPPrivacySettings.isChildDirected();
        // An explicit under-age setting overrides the child-directed flag. For example,
        // child-directed true with under-age FALSE sends forChild false.
        if (VAMPPrivacySettings.underAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
            forChild = VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE;
        }

        // Build mediation request URL.
        String url = null;
        // The fixed per-location URL is used only when consent is denied and Clock reports an ad
        // id available for this location. Otherwise the full request URL is built.
        if (consentDenied && Clock.isAdIdAvailable(manager.locationId, manager.activity)) {
            url = String.format("https://cdn.adserver.example/adid/%s.json", manager.locationId);
        } else {
            try {
                url = Clock.buildRequestUrl(manager.activity, manager.locationId, null, null, isTest,
                        consentStatus, forChild, screenWidth, screenHeight, orientation);
            } catch (Exception ex) {
                manager.handleEvent(new AdEvent(16, "VAMP", VAMPError.UNKNOWN));
                return;
            }
        }

        // Send request.
        Clock.sendRequest(new HttpRequest(url, new MediationRequestCallback(manager)), new String[]{});
    }

    // Create the ads of the mediation response and load the first one.
    static void startMediation(VAMPManager manager, MediationResponse mediation) {
        // Releases ads from any previous response before building new ones, and restarts the index
        // at 0.
        manager.releaseAds();

        ArrayList<Clock> adStock = mediation.getAdList();
        manager.adIndex = 0;
        // For example, with the default 15 seconds each ad gets a 15000 ms timeout.
        long timeout = timeoutSeconds * 1000;

        MediationAdListener adListener = new MediationAdListener(manager);

        ArrayList<String> adNames = new ArrayList<>(adStock.size());
        ArrayList<String> itemKeys = new ArrayList<>(adStock.size());
        for (Clock item: adStock) {
            RewardedAd ad;
            try {
                ad = new RewardedAd.Builder(manager.activity, item)
                        .setListener(adListener)
                        .setTimeout(timeout)
                        .build();
            } catch (RewardedAd.BuildErrorException e) {
                // A network whose builder throws is skipped, so ads can be shorter than adStock
                // and indexes refer to ads, not to adStock.
                Logger.error(e.getMessage());
                continue;
            }
            String adnwName = ad.getName();
            itemKeys.add(Clock.makeItemKey(adnwName, item.getId()));
            // Log entries look like "(name weight:3 ready:true)", joined with commas and no
            // trailing separator.
            adNames.add("(" + adnwName + " weight:" +
                    item.getWeight() + " ready:" + ad.isReady() + ")");
            manager.ads.add(ad);
        }

        // Output log.
        StringBuilder sb = new StringBuilder();
        int size = adNames.size();
        for (int i = 0; i < size; i++) {
            sb.append(adNames.get(i));
            if (i < size - 1) {
                sb.append(",");
            }
        }
        Logger.info(sb.toString());

        // Load first ad.
        if (!manager.loadAd(manager.adIndex)) {
            manager.handleEvent(new AdEvent(16, "VAMP",
                    VAMPError.NO_ADSTOCK, new ErrorDetail().setMessage("startMediation failed.")));
        }
    }

    /**
     * Trims and stores the placement. With an activity present, it ensures a cap entry exists and
     * then loads any persisted cap values into it. A null id is logged and leaves the previous
     * locationId unchanged.
     */
    final void setLocationId(String locationId) {
        if (locationId == null) {
            Logger.error("locationId is null.");
        } else {
            locationId = locationId.trim();
            this.locationId = locationId;

            if (activity != null) {
                FrequencyCap fc = frequencyCaps.get(locationId);
                SharedPreferences sp = activity.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);

                synchronized (lock) {
                    if (fc == null) {
                        fc = new FrequencyCap();
                        frequencyCaps.put(locationId, fc);
                    }
                    if (sp != null) {
                        // Stored values replace the in-memory ones; a missing key keeps the in-memory
                        // value, which is 0 for a new cap.
                        fc.setImpressionLimit(sp.getInt(joinKey("frequencycap/impressions", locationId), fc.getImpressionLimit()));
                        fc.setTimeLimit(sp.getInt(joinKey("frequencycap/timelimit", locationId), fc.getTimeLimit()));
                        fc.setImpressions(sp.getInt(joinKey("impression", locationId), fc.getImpressions()));
                        fc.setStartTime(sp.getLong(joinKey("frequencycap/starttime", locationId), fc.getStartTime()));
                    }
                }
            }
        }
    }

    /**
     * Several branches can run for one event, in the order written. The load-failure and closed
     * branches return early, so later checks are not reached for those events. Listener calls for
     * start and load are made only while LOADING, so late callbacks after a reset are not
     * reported.
     */
    final void handleEvent(AdEvent event) {
        // Call StartLoad.
        if (event.isStartLoading() && listener != null && isLoading(state)) {
            listener.onStartLoading(locationId, event);
        }

        // Call Loaded.
        if (event.isLoaded()) {
            if (listener != null && isLoading(state)) {
                listener.onLoaded(locationId, event, true);
            }
            // The listener is told before the state moves to LOADED, so onLoaded still passes the
            // LOADING check.
            changeState(VAMPState.LOADED);

            // Start expiration timer.
            cancelTimers();
            timer = Clock.ensureTimer(timer);
            expirationTask = new ExpirationTimerTask(this);
            // Schedules expiration 55 minutes after load (55 * 60 * 1000 = 3,300,000 ms). Any
            // earlier expiration task is cancelled just above, so only one is pending.
            timer.schedule(expirationTask, 55 * 60 * 1000);
        }

        // Call LoadFailed.
        if (event.isLoadFailed()) {
            if (listener != null && isLoading(state)) {
                listener.onLoaded(locationId, event, false);
            }
            // On a timeout, only later ads that report isAvailable are tried. For example, with
            // adIndex 0 and three ads where ad 1 is unavailable and ad 2 is available, ad 2 is
            // loaded next. If none remain, a MEDIATION_TIMEOUT error event is dispatched.
            if (event.getError() == VAMPError.MEDIATION_TIMEOUT) {
                // Get next Ad.
                int index = -1;
                for (int i = adIndex + 1; i < ads.size(); i++) {
                    if (ads.get(i).isAvailable()) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    adIndex = index;
                    loadAd(adIndex);
                    return;
                }
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.MEDIATION_TIMEOUT));
                return;
            }
            // Other load failures step to the very next ad without checking availability, and only
            // while LOADING. Running off the end reports NO_ADSTOCK.
            if (state != VAMPState.LOADING) {
                Logger.info("LoadFailed called. The current vampState is not LOADING.");
            } else if (!loadAd(++adIndex)) {
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.NO_ADSTOCK, new ErrorDetail().setMessage("Failed to all adnetwork.")));
            }
            return;
        }

        // Call Failed.
        if (event.isFailed()) {
            if (listener != null) {
                listener.onFailed(locationId, event);
            }
            // Resetting after the listener call returns the manager to IDLE and destroys all ads,
            // so a new load() starts from scratch.
            reset();
        }

        // Call Completed.
        if (event.isCompleted()) {
            // Completion is reported while SHOWING, or in IDLE in case the manager was already
            // reset.
            if (listener != null && (state == VAMPState.SHOWING || state == VAMPState.IDLE)) {
                listener.onCompleted(locationId, event);
            }
        }

        // Call Closed.
        if (event.isClosed()) {
            if (listener != null) {
                listener.onClosed(locationId, event);
            }
            // Return here so a closed event never reaches the impression branch below.
            reset();
            return;
        }

        // Expire ad stock.
        if (event.isExpired()) {
            // Only a loaded, not yet shown ad is reported as expired, but the reset happens in any
            // state.
            if (listener != null && state == VAMPState.LOADED) {
                listener.onExpired(locationId, event);
            }
            reset();
        }

        // Display success.
        if (event.isImpression()) {
            // Impressions are counted only for a placement with a cap set. The first impression of
            // a window records its start time, and both values are persisted at once.
            FrequencyCap fc = frequencyCaps.get(locationId);
            if (fc != null && fc.isSet()) {
                synchronized (lock) {
                    int impressions = fc.getImpressions() + 1;
                    fc.setImpressions(impressions);
                    Logger.info("FrequencyCap " + impressions);
                    if (impressions == 1) { fc.setStartTime(System.currentTimeMillis()); }
                }

                if (activity != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE).edit();
                    if (editor != null) {
                        editor.putInt(joinKey("impression", locationId), fc.getImpressions());
                        editor.putLong(joinKey("frequencycap/starttime", locationId), fc.getStartTime());
                        editor.apply();
                    }
                }
            }
        }
    }

    // Display ad.
    final boolean show() {
        if (state != VAMPState.LOADED) {
            // Request to display unloaded ad
            handleEvent(new AdEvent(16, "VAMP", VAMPError.NOT_LOADED_AD));
            return false;
        } else if (activity == null || activity.isFinishing()) {
            Logger.error("activity is null or finishing.");
            handleEvent(new AdEvent(16, "VAMP", VAMPError.INVALID_PARAMETER,
                    new ErrorDetail().setMessage("activity is null or finishing.")));
            return false;
        } else {
            FrequencyCap fc = frequencyCaps.get(locationId);

            // An elapsed window resets the count and start time before the cap check. All four cap
            // values are then written to preferences, which is the only place setFrequencyCap's
            // limits are persisted.
            if (fc != null && fc.isSet()) {
                int remain = 0;

                synchronized (lock) {
                    remain = fc.getRemainingTime();
                    if (remain <= 0) {
                        fc.setImpressions(0);
                        fc.setStartTime(0L);
                    }
                }

                if (activity != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE).edit();
                    if (editor != null) {
                        editor.putInt(joinKey("impression", locationId), fc.getImpressions());
                        editor.putInt(joinKey("frequencycap/timelimit", locationId), fc.getTimeLimit());
                        editor.putInt(joinKey("frequencycap/impressions", locationId), fc.getImpressionLimit());
                        editor.putLong(joinKey("frequencycap/starttime", locationId), fc.getStartTime());
                        editor.apply();
                    }
                }

                if (fc.isCapped()) {
                    Logger.info("Frequency capped.");
                    handleEvent(new AdEvent(16, "VAMP", VAMPError.FREQUENCY_CAPPED,
                            new ErrorDetail().setMessage("Frequency capped.")));
                    return false;
                }
            }

            // The state moves to SHOWING before the network check, so a missing connection is
            // reported while SHOWING.
            changeState(VAMPState.SHOWING);

            // Before display.
            if (!ARCoreSupport.isNetworkConnected(activity)) {
                Logger.error("Need network connection.");
                handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.NEED_CONNECTION, new ErrorDetail().setMessage("Need network connection.")));
                return false;
            } else {
                // The show runs on the main looper. It re-checks adIndex because ads may have been
                // released before the post runs, and cancels the expiration timer so a shown ad
                // cannot expire.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adIndex < ads.size()) {
                            cancelTimers();
                            ads.get(adIndex).show(activity);
                        }
                    }
                });
                return true;
            }
        }
    }

    // Task class for Expire notification.
    static class ExpirationTimerTask extends TimerTask {
        private WeakReference<VAMPManager> managerRef;
        private Handler handler = new Handler();

        ExpirationTimerTask(VAMPManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        /**
         * Runs on the Timer thread and posts back to the handler's thread, so handleEvent runs
         * there rather than on the timer's worker. The task cancels itself after its single run,
         * or whenever the manager is gone.
         */
        @Override
        public void run() {
            final ExpirationTimerTask task = this;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    VAMPManager manager = task.managerRef.get();
                    if (manager == null) {
                        task.cancel();
                    } else {
                        Logger.info("Expired.");
                        manager.handleEvent(new AdEvent(32, "VAMP"));
                        task.cancel();
                    }
                }
            });
        }
    }

}
