/*
 * Holds one mediation item read from JSON, and gathers the static helpers that the loading path
 * uses in turn: building the mediation URL, sending it as a GET on a background task, parsing the
 * body, and making keys, timers and timestamps. Items are read-only once built, and the helpers
 * keep no state of their own. isAdIdAvailable reads what PlayServices stored last, so it reflects
 * only a lookup that has already completed.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

import jp.obnotia.vamp.diagnostics.HttpRequest;
import jp.obnotia.vamp.diagnostics.Logger;
import jp.obnotia.vamp.diagnostics.PlayServices;
import jp.obnotia.vamp.network.HttpRequestTask;

/**
 * The library's shared helpers: time, links, HTTP tasks and the mediation request. An instance is
 * one item of a mediation response: an ad network to try, with its unit id and parameters.
 */
public class Clock {
    /**
     * The setting that holds the mediation server's base address.
     */
    public static final String SERVER_SETTING = "jp.obnotia.vamp.server";

    /**
     * adnetwork also picks the adapter class that RewardedAd.Builder loads by name.
     */
    private final String id;
    private final int weight;
    private final String adnetwork;
    private final String unitId;
    private final JSONObject parameters;

    /**
     * Missing keys fall back to the defaults of optString and optInt instead of throwing, so an
     * item without "weight" gets weight 0.
     */
    Clock(JSONObject item) {
        id = item.optString("id");
        weight = item.optInt("weight");
        adnetwork = item.optString("adnetwork");
        unitId = item.optString("unitId");
        JSONObject params = item.optJSONObject("params");
        // A missing or non-object "params" becomes an empty object, so getParameters never returns
        // null and adapters can read from it without a null check.
        parameters = params != null ? params : new JSONObject();
    }

    public final String getId() {
        return id;
    }

    public final int getWeight() {
        return weight;
    }

    public final String getAdnetwork() {
        return adnetwork;
    }

    public final String getUnitId() {
        return unitId;
    }

    public final JSONObject getParameters() {
        return parameters;
    }

    /**
     * The response as a JSONObject, or null when it is not one.
     */
    static Object parseResponse(String body) {
        // Any body that is not a JSON object, such as a truncated one or an array, yields null,
        // which MediationResponse then treats as invalid.
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Whether an advertising id was obtained on this device and tracking isn't limited.
     */
    static boolean isAdIdAvailable(String placementId, Activity activity) {
        AdvertisingIdClient.Info info = PlayServices.getLastInfo();
        // Before any lookup has completed, the stored info is null and the result is false.
        return info != null && info.getId() != null && !info.isLimitAdTrackingEnabled();
    }

    /**
     * The mediation request for a placement: the base address of the setting SERVER_SETTING, then
     * /mediation/{placementId}.json with the app, the privacy settings and the screen as query. The
     * library passes null for userId and keywords, and they are not sent.
     */
    static String buildRequestUrl(Activity activity, String placementId, String userId, String keywords,
                                  boolean test, VAMPPrivacySettings.ConsentStatus consent, boolean child,
                                  int width, int height, String orientation) {
        // The base comes from the system property SERVER_SETTING, with a built-in default when it
        // is unset, and each path part and query value is encoded by the builder; placement "p1"
        // with test on, consent ACCEPTED, not child-directed and 1080 by 1920 gives
        // .../mediation/p1.json?app=...&sdk=...&test=1&consent=accepted&child=0&w=1080&h=1920&orientation=...
        return Uri.parse(System.getProperty(SERVER_SETTING, "https://cdn.adserver.example")).buildUpon()
                .appendPath("mediation").appendPath(placementId + ".json")
                .appendQueryParameter("app", activity.getPackageName())
                .appendQueryParameter("sdk", VAMP.SDKVersion())
                .appendQueryParameter("test", test ? "1" : "0")
                .appendQueryParameter("consent", consent.name().toLowerCase())
                .appendQueryParameter("child", child ? "1" : "0")
                .appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height))
                .appendQueryParameter("orientation", orientation)
                .build().toString();
    }

    static void sendRequest(HttpRequest request, String[] params) {
        try {
            // A URL string that URL cannot parse never reaches the network; the failure goes
            // straight to the request's onError, which passes code 0 to its callback.
            execute(new HttpRequestTask(new URL(request.getUrl()), "GET", request), params);
        } catch (MalformedURLException e) {
            request.onError(e);
        }
    }

    static Timer ensureTimer(Timer timer) {
        // Reuses the given timer or makes a daemon one that does not keep the process alive; the
        // caller has to keep the returned timer to reuse it next time.
        return timer != null ? timer : new Timer("VAMPExpiration", true);
    }

    static String makeItemKey(String adnwName, String id) {
        // For example, "Net" and "7" give "Net:7".
        return adnwName + ":" + id;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Opens the URL with a VIEW intent; a new task is asked for, or needed when the context is
     * not an activity.
     */
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A URL that no installed app can open is only logged, and the caller is not told.
            Logger.error("No activity opens " + url, e);
        }
    }

    /**
     * Runs the task on the thread pool, so that requests do not wait for one another.
     */
    public static void execute(HttpRequestTask task, String[] params) {
        // The cast passes the strings as the task's parameter array itself rather than as a single
        // element.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }
}
