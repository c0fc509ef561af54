/*
 * Robolectric tests of VAMP's load and show flow, its checks, frequency caps, timeout, expiry and
 * privacy settings, each run against a fresh AdServer. start() gives every test the same footing:
 * Clock.SERVER_SETTING pointing at that server, permissions granted, stored state cleared, a 15
 * second timeout, privacy settings reset and the adapter SDK answering at once. Listener calls
 * land in heard as strings made by Hosts.record. Most tests assert the exact sequence, so a change
 * in callback order or count breaks them.
 */
package jp.obnotia.vamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VAMPTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private AdServer server;
    private Activity host;
    /**
     * Shared by every VAMP a test builds; tests clear it between phases so each assertion sees
     * only the newer calls.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = AdServer.start();
        // Set before any load so requests reach this server, whose requests list the tests
        // inspect.
        System.setProperty(Clock.SERVER_SETTING, server.getBaseUrl());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Caps and the timeout are static, so this clearing and the setters below keep one test's
        // settings out of the next.
        VAMP.clearAll(host);
        VAMP.setTimeoutSeconds(15);
        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.UNKNOWN);
        VAMPPrivacySettings.setChildDirected(false);
        VAMPPrivacySettings.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN);
        // Reset because the timeout test raises this static delay.
        Tapjoy.answerDelayMillis = 0;
    }

    @After
    public void stop() {
        server.stop();
    }

    private VAMP vamp(Activity activity, String placementId) {
        return new VAMP(activity, placementId, Hosts.record(heard, placementId));
    }

    /**
     * A load that fails instead never brings LOADED, so Hosts.until times out with an
     * AssertionError.
     */
    private VAMP loaded(String placementId) throws InterruptedException {
        VAMP vamp = vamp(host, placementId);
        vamp.load();
        Hosts.until(() -> heard.contains("LOADED"));
        return vamp;
    }

    private void waitFor(String call) throws InterruptedException {
        Hosts.until(() -> heard.contains(call));
    }

    @Test
    public void loadFindsTheMediatedAd() throws Exception {
        loaded("rewarded");
        // The first request asks for the placement under /mediation/.
        assertEquals(List.of("LOADING", "start Tapjoy", "loaded Tapjoy", "LOADED"), heard);
        assertTrue(server.requests.get(0).startsWith("/mediation/rewarded.json?"));
    }

    @Test
    public void showPlaysTheAdThenCloses() throws Exception {
        VAMP vamp = vamp(host, "rewarded");
        // Before any load, show returns false and reports only NOT_LOADED_AD, with no state
        // change.
        assertFalse(vamp.show());
        assertEquals(List.of("failed NOT_LOADED_AD"), heard);
        heard.clear();

        vamp = loaded("rewarded");
        heard.clear();
        assertTrue(vamp.show());
        waitFor("IDLE");
        assertEquals(List.of("SHOWING", "completed", "closed", "IDLE"), heard);
    }

    @Test
    public void loadChecksRunInOrder() throws Exception {
        // Each load meets the failing conditions that remain after the earlier ones were lifted,
        // so its error shows which check runs first; the expected list below gives that order.
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        int sdk = Build.VERSION.SDK_INT;
        // At SDK level 15, with every other check also failing, the OS check wins; the field is
        // global, so it is put back right away.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        vamp(null, "rewarded").load();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        vamp(null, "rewarded").load();
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        vamp(finishing, "rewarded").load();
        // INTERNET denied with no network gives SETTING_ERROR, so the permission is checked before
        // the connection.
        vamp(host, "rewarded").load();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        vamp(host, "rewarded").load();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With everything else passing, a blank placement id gives INVALID_PARAMETER.
        vamp(host, " ").load();
        assertEquals(List.of("failed NOT_SUPPORTED_OS_VERSION", "failed INVALID_PARAMETER", "failed INVALID_PARAMETER",
                "failed SETTING_ERROR", "failed NEED_CONNECTION", "failed INVALID_PARAMETER"), heard);
        // Every one of these failures comes before any request is sent and before LOADING.
        assertEquals(List.of(), server.requests);
    }

    @Test
    public void serverAnswersThatAreNotAdsFail() throws Exception {
        for (String placementId : new String[]{"nosuch", "banner", "noad"}) {
            vamp(host, placementId).load();
            // Removing IDLE makes the next wait need the next load's IDLE and keeps IDLE out of
            // the asserted list.
            Hosts.until(() -> heard.contains("IDLE"));
            heard.remove("IDLE");
        }
        assertEquals(List.of("LOADING", "failed SERVER_ERROR", "LOADING", "failed SERVER_ERROR",
                "LOADING", "failed NO_ADNETWORK"), heard);
    }

    @Test
    public void failedAdapterHandsOverToTheNextOrToNoAdStock() throws Exception {
        loaded("fallback");
        // Tapjoy's ADNETWORK_ERROR hands the load to the next entry, Tapjoy_c, instead of failing
        // it.
        assertEquals(List.of("LOADING", "start Tapjoy", "not loaded ADNETWORK_ERROR", "start Tapjoy_c",
                "loaded Tapjoy_c", "LOADED"), heard);

        // The second server maps a placement to mediation/<id>.json under this folder.
        File mediation = folder.newFolder("mediation");
        // failing lists only a Tapjoy ad with empty params; unknown lists only an ad network
        // called Elsewhere.
        Files.write(new File(mediation, "failing.json").toPath(), ("{\"type\": \"mediation\", \"ads\": ["
                + "{\"id\": \"1\", \"adnetwork\": \"Tapjoy\", \"unitId\": \"key\", \"params\": {}}]}")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mediation, "unknown.json").toPath(), ("{\"type\": \"mediation\", \"ads\": ["
                + "{\"id\": \"1\", \"adnetwork\": \"Elsewhere\", \"unitId\": \"key\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        AdServer own = new AdServer(folder.getRoot(), 0);
        // start() sets the property again before the next test, so only this test reaches the
        // second server.
        System.setProperty(Clock.SERVER_SETTING, own.getBaseUrl());
        try {
            for (String placementId : new String[]{"failing", "unknown"}) {
                heard.clear();
                vamp(host, placementId).load();
                waitFor("IDLE");
                // With no ad left to try, each load fails with NO_ADSTOCK.
                assertTrue(heard.contains("failed NO_ADSTOCK"));
            }
        } finally {
            own.stop();
        }
    }

    @Test
    public void frequencyCapStopsShowsUntilItsWindowEnds() throws Exception {
        // One impression per window of 10; the remaining-time check below shows that the window is
        // in minutes and the remaining time in seconds, 10 * 60 = 600.
        VAMP.setFrequencyCap("rewarded", 1, 10);
        VAMP vamp = vamp(host, "rewarded");
        assertEquals(1, VAMP.getFrequencyCappedStatus("rewarded").getImpressionLimit());
        vamp.load();
        waitFor("LOADED");
        vamp.show();
        waitFor("closed");
        VAMPFrequencyCappedStatus status = VAMP.getFrequencyCappedStatus("rewarded");
        assertTrue(status.isCapped());
        assertEquals(1, status.getImpressions());
        assertEquals(600, status.getRemainingTime());

        heard.clear();
        // The cap lets the load through but stops the show, which returns false and reports
        // FREQUENCY_CAPPED.
        assertFalse(loaded("rewarded").show());
        assertTrue(heard.contains("failed FREQUENCY_CAPPED"));

        // The count and the window start are stored in this preferences file under keys ending in
        // the placement id; the start is in milliseconds.
        SharedPreferences preferences = host.getSharedPreferences("jp.obnotia.vamp", Context.MODE_PRIVATE);
        assertEquals(1, preferences.getInt("frequencycap/impressions.rewarded", 0));
        // Moving the start back 10 minutes ends the window without waiting.
        preferences.edit().putLong("frequencycap/starttime.rewarded", System.currentTimeMillis() - 10 * 60000).commit();
        heard.clear();
        vamp = loaded("rewarded");
        assertFalse(VAMP.getFrequencyCappedStatus("rewarded").isCapped());
        assertTrue(vamp.show());
        waitFor("closed");
    }

    @Test
    public void badCapArgumentsAreIgnoredAndCapsCanBeReset() {
        // A null id, a limit of 0 and a window of 1441 minutes are each ignored, leaving limit 0,
        // which means no cap.
        VAMP.setFrequencyCap(null, 1, 10);
        VAMP.setFrequencyCap("rewarded", 0, 10);
        VAMP.setFrequencyCap("rewarded", 1, 1441);
        assertFalse(VAMP.getFrequencyCappedStatus("rewarded").isCapped());
        assertEquals(0, VAMP.getFrequencyCappedStatus("rewarded").getImpressionLimit());

        // The id is trimmed before the cap is stored.
        VAMP.setFrequencyCap(" rewarded ", 2, 5);
        assertEquals(2, VAMP.getFrequencyCappedStatus("rewarded").getImpressionLimit());
        VAMP.clearFrequencyCap(host, "rewarded");
        assertEquals(0, VAMP.getFrequencyCappedStatus("rewarded").getImpressionLimit());
    }

    @Test
    public void adapterLoadTimesOutAfterTheClampedTimeout() throws Exception {
        // Timeouts are clamped to the range 5 to 60 seconds: 3 becomes 5 and 90 becomes 60.
        VAMP.setTimeoutSeconds(3);
        assertEquals(5, VAMPManager.timeoutSeconds);
        VAMP.setTimeoutSeconds(90);
        assertEquals(60, VAMPManager.timeoutSeconds);
        VAMP.setTimeoutSeconds(5);

        // A one-minute answer delay outlasts the 5 second timeout.
        Tapjoy.answerDelayMillis = 60000;
        vamp(host, "rewarded").load();
        waitFor("start Tapjoy");
        // The paused looper's clock is advanced by hand: nothing fires at 4999 ms, and one more
        // millisecond reaches the 5000 ms timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(heard.contains("IDLE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitFor("IDLE");
        // The timeout counts both as the adapter's failed load and as the failure of the whole
        // load.
        assertTrue(heard.contains("not loaded MEDIATION_TIMEOUT"));
        assertTrue(heard.contains("failed MEDIATION_TIMEOUT"));

        heard.clear();
        vamp(host, "fallback").load();
        waitFor("start Tapjoy");
        // The first adapter started under the long delay, so advancing 5 s times it out, and the
        // next adapter, now answering at once, loads.
        Tapjoy.answerDelayMillis = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("LOADED");
        assertTrue(heard.contains("loaded Tapjoy_c"));
    }

    @Test
    public void loadedAdExpires() throws Exception {
        VAMP vamp = loaded("rewarded");
        heard.clear();
        // The private manager field is read by reflection so its expiry task can run now rather
        // than on its timer.
        VAMPManager manager = ReflectionHelpers.getField(vamp, "manager");
        new VAMPManager.ExpirationTimerTask(manager).run();
        waitFor("IDLE");
        assertEquals(List.of("expired", "IDLE"), heard);
    }

    @Test
    public void privacySettingsReachTheRequestAndTheAdapter() throws Exception {
        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.DENIED);
        VAMPPrivacySettings.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.TRUE);
        loaded("rewarded");
        // DENIED with under-age TRUE reaches the query as consent=denied and child=1.
        assertTrue(server.requests.get(0).contains("&consent=denied&child=1&"));
        List<String> logged = new ArrayList<>();
        // ShadowLog holds what was logged under the tag VAMP, including the adapter's calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VAMP")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("[Tapjoy] setUserConsent(0)"));
        assertTrue(logged.contains("[Tapjoy] belowConsentAge(true)"));

        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.ACCEPTED);
        VAMPPrivacySettings.setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN);
        VAMPPrivacySettings.setChildDirected(true);
        heard.clear();
        loaded("rewarded");
        // With child-directed on, the query says consent=unknown and child=1 even though consent
        // is ACCEPTED, while the adapter still gets consent 1.
        assertTrue(server.requests.get(1).contains("&consent=unknown&child=1&"));
        logged.clear();
        // The log still holds the first load's entries, so the list is rebuilt from all of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VAMP")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("[Tapjoy] setUserConsent(1)"));
    }
}
