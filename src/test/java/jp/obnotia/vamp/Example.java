/*
 * Runs the example as a JUnit test inside one JVM: main passes the VAST path and the placement id
 * through system properties, and run reads them back. run starts the server, builds a bare
 * Activity as the host, and then does the end-card part and the rewarded part in order, stopping
 * the server in finally. Listener results reach the test thread through captured arrays and lists.
 * Every wait goes through Hosts.until, which drives the paused main looper and gives up after
 * about ten seconds.
 */
package jp.obnotia.vamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ARContentInfo;
import jp.obnotia.vamp.ar.AREndCard;
import jp.obnotia.vamp.ar.ARError;
import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.ar.view.TextButton;
import jp.obnotia.vamp.vast.VastAd;

/**
 * The library's example, run under Robolectric (the Android host) against the ad-server stand-in:
 * loads the VAST file given on the command line ("@SERVER@" in it becomes the stand-in's address),
 * shows its AR end card, presses link and close, and prints what the listeners got; then, with a
 * cap of one impression, loads and shows a rewarded ad of the placement given, twice, printing
 * each listener call and the cap's status.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Exit code 2 for wrong usage, 1 when the test fails (after each failure's stack trace is
     * printed), and 0 otherwise.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: Example <vast.xml> <placement id>");
            System.exit(2);
        }
        System.setProperty("example.vast", args[0]);
        System.setProperty("example.placement", args[1]);
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The VAST file is read whole as UTF-8 and passed through server.fill before loading.
            showEndCard(activity, server.fill(new String(
                    Files.readAllBytes(Paths.get(System.getProperty("example.vast"))), StandardCharsets.UTF_8)));
            // Set only after the end card is done, so the rewarded part's requests go to this
            // server.
            System.setProperty(Clock.SERVER_SETTING, server.getBaseUrl());
            showRewardedAd(activity, System.getProperty("example.placement"));
        } finally {
            server.stop();
        }
    }

    private static void showEndCard(Activity activity, String xml) throws Exception {
        // These are one-element arrays because a lambda can capture only effectively final locals;
        // the listener fills them, and done tells Hosts.until that the load has answered.
        final VastAd[] loaded = new VastAd[1];
        final boolean[] done = new boolean[1];
        VastAd.load(xml, (ad, error) -> {
            System.out.println("VAST listener: ad=" + (ad == null ? null : ad.getAdSystem() + " \"" + ad.getAdTitle()
                    + "\" click-through " + ad.getClickThroughUrl()) + " error=" + error);
            loaded[0] = ad;
            done[0] = true;
        });
        Hosts.until(() -> done[0]);
        // loaded[0] is null when loading failed; a null info ends this part with a message.
        ARContentInfo info = ARContentInfo.create(activity, loaded[0], false);
        if (info == null) {
            System.out.println("No AR content in this VAST (AdSystem VAMP-AR and an sfb _3DFile are needed).");
            return;
        }
        System.out.println("AR content " + info.getContentUrl() + " scale " + info.getScale());
        AREndCard card = new AREndCard(activity, new ARObject(info, null));
        card.setListener(new AREndCard.AREndCardListener() {
            @Override
            public void onClose() {
                System.out.println("End card listener: onClose");
            }

            @Override
            public void onError(ARError error) {
                System.out.println("End card listener: onError " + error.getErrorCode() + " " + error.getMessage());
            }

            @Override
            public void onOpenLink() {
                System.out.println("End card listener: onOpenLink");
            }
        });
        card.show(activity);
        // card.show starts ARActivity from the host, and Robolectric only records that intent, so
        // the activity is built from it and set up here.
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        // Presses the first TextButton in ARActivity's view tree, depth first; the until call
        // after it drains the looper once so the click's posted work runs.
        Hosts.find(ar.getWindow().getDecorView(), TextButton.class).performClick();
        Hosts.until(() -> true);
        // The link shows up as whatever activity ARActivity started, printed as action and data,
        // or null if none was started.
        Intent link = shadowOf(ar).getNextStartedActivity();
        System.out.println("Link opened: " + (link == null ? null : link.getAction() + " " + link.getDataString()));
        // The close button is found by its view tag.
        ar.getWindow().getDecorView().findViewWithTag("close_button").performClick();
        Hosts.until(() -> true);
        System.out.println("AR activity finishing: " + ar.isFinishing());
    }

    private static void showRewardedAd(Activity activity, String placementId) throws Exception {
        final List<String> calls = new ArrayList<>();
        // Every listener call is both printed and appended to calls.
        VAMP vamp = new VAMP(activity, placementId, Hosts.record(calls, placementId));
        // Android grants these normal permissions of the manifest at install; Robolectric doesn't.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // At most one impression in a 60-minute window, so a show in round one uses the whole
        // allowance.
        VAMP.setFrequencyCap(placementId, 1, 60);
        for (int round = 1; round <= 2; round++) {
            System.out.println("Round " + round + ": load and show " + placementId);
            // Cleared each round so the waits below see only this round's calls.
            calls.clear();
            vamp.load();
            // Waits for LOADED or for a call starting with failed, which ends the whole load; an
            // adapter's not loaded does not end the wait, since another adapter may follow.
            Hosts.until(() -> calls.contains("LOADED") || calls.stream().anyMatch(c -> c.startsWith("failed")));
            if (calls.contains("LOADED")) {
                vamp.show();
                // IDLE comes after the ad has closed.
                Hosts.until(() -> calls.contains("IDLE"));
            }
            // One more drain lets calls posted after the last wait print before the status does.
            Hosts.until(() -> true);
            // Printed every round, whether or not the ad loaded.
            System.out.println("Frequency cap: " + VAMP.getFrequencyCappedStatus(placementId));
        }
    }
}
