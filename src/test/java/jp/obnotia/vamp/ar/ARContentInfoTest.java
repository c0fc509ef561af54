/*
 * Tests that an AR ad is built only from VAST whose AdSystem is VAMP-AR and which has an sfb
 * model, and that bad scales fall back to 1. The private info helper wraps a body in a minimal
 * inline VAST, parses it and hands it to ARContentInfo.create. Through show, the end card starts
 * ARActivity with an identifier extra. Broadcasts carrying that identifier reach the listener,
 * which records them into heard. Other tests cover a missing configuration, a failed screenshot
 * and the ARCore helpers under Robolectric.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.Hosts;
import jp.obnotia.vamp.broadcast.ArBroadcastReceiver;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.VastParser;

@RunWith(RobolectricTestRunner.class)
public class ARContentInfoTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private static final String MODEL = "<_3DFile type=\"sfb\"><![CDATA[file://"
            + new File("stubs/adserver/www/model.sfb").getAbsolutePath() + "]]></_3DFile>";
    private static final String CLICK = "<Creatives><Creative><Linear><VideoClicks>"
            + "<ClickThrough>https://shop.example/1</ClickThrough></VideoClicks></Linear></Creative></Creatives>";

    /**
     * Only the AdSystem text and the InLine body vary between cases, so each assertion below
     * changes one requirement at a time.
     */
    private ARContentInfo info(String adSystem, String body) throws Exception {
        VastAd vast = new VastParser().parse(new VastAd("<VAST version=\"3.0\"><Ad><InLine><AdSystem>" + adSystem
                + "</AdSystem>" + body + "</InLine></Ad></VAST>"));
        return ARContentInfo.create(host, vast, false);
    }

    @Test
    public void contentNeedsVampArAnSfbFileAndAClickThrough() throws Exception {
        // An sfb model with a click-through still gives null when AdSystem is VAMP rather than
        // VAMP-AR, and a VAMP-AR ad with no model also gives null.
        assertNull(info("VAMP", CLICK + MODEL));
        assertNull(info("VAMP-AR", CLICK));
        assertNull(ARContentInfo.create(host, null, false));
        assertEquals(0.5f, info("VAMP-AR", CLICK + MODEL + "<_3DFileScale>0.5</_3DFileScale>").getScale(), 0);
        // A negative scale such as -2 and non-numeric text such as big both come back as the
        // default 1, while 0.5 is kept as written.
        assertEquals(1f, info("VAMP-AR", CLICK + MODEL + "<_3DFileScale>-2</_3DFileScale>").getScale(), 0);
        assertEquals(1f, info("VAMP-AR", CLICK + MODEL + "<_3DFileScale>big</_3DFileScale>").getScale(), 0);
        try {
            // The missing click-through is caught by the ARObject constructor, which throws
            // ARException, rather than by create.
            new ARObject(info("VAMP-AR", MODEL), null);
            fail();
        } catch (ARException e) {
            assertEquals("linkURL not found in VAST.", e.getMessage());
        }
    }

    /** Shows a card and returns the intent it starts ARActivity with. */
    private Intent show() throws Exception {
        AREndCard card = new AREndCard(host, new ARObject(info("VAMP-AR", CLICK + MODEL), null));
        card.setListener(Hosts.record(heard));
        card.show(host);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void cardTellsResultCodesApart() throws Exception {
        // The identifier extra ties broadcasts to this one card; every send below reuses it except
        // the id + 1 case.
        long id = show().getLongExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", 0);
        ArBroadcastReceiver.send(host, id, ARError.ErrorCode.NO_ERROR.getInt(), "");
        ArBroadcastReceiver.send(host, id, ARError.ErrorCode.OPEN_LINK.getInt(), "");
        // Code 7 matches no named error code and is recorded as "error null", while NO_ERROR adds
        // nothing to heard.
        ArBroadcastReceiver.send(host, id, 7, "");
        // A CLOSE sent with another card's identifier is ignored, so the only "close" in heard
        // comes from the next line.
        ArBroadcastReceiver.send(host, id + 1, ARError.ErrorCode.CLOSE.getInt(), "");
        ArBroadcastReceiver.send(host, id, ARError.ErrorCode.CLOSE.getInt(), "");
        Hosts.until(() -> true);
        // An OPEN_LINK sent after the close is not heard, because the card no longer answers once
        // it has closed.
        ArBroadcastReceiver.send(host, id, ARError.ErrorCode.OPEN_LINK.getInt(), "");
        Hosts.until(() -> true);
        assertEquals(List.of("link", "error null", "close"), heard);
    }

    @Test
    public void activityWithoutConfigurationReportsUnknown() throws Exception {
        Intent intent = show();
        // Without the configuration extra, ARActivity cannot build its scene; it reports UNKNOWN
        // and finishes in onCreate.
        intent.removeExtra("jp.obnotia.vamp.ar.ARConfigurationKey");
        ARActivity activity = Robolectric.buildActivity(ARActivity.class, intent).create().get();
        Hosts.until(() -> true);
        assertEquals(List.of("error UNKNOWN"), heard);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingScreenshotIsToldWithAToast() {
        // The activity is only built, not created; it is there just to host the toast.
        ARActivity activity = Robolectric.buildActivity(ARActivity.class).get();
        // Running the chain against a file that does not exist takes the failure path, which shows
        // the toast checked below.
        new SavedScreenshotTask(new ScreenshotSavedListener(new ScreenshotFlashListener(activity, null, "dir")), new File("missing.png")).run();
        assertEquals("Failed to save screenshot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arCoreHelpersAnswerFromTheDevice() throws Exception {
        final List<Boolean> supported = new ArrayList<>();
        // Under Robolectric the availability check answers exactly once, and with true.
        ARCoreSupport.checkAvailability(supported::add, host);
        assertEquals(List.of(true), supported);
        assertTrue(ARCoreSupport.isArCoreAvailable());
        assertEquals(ARCoreSupport.InstallResult.INSTALLED, ARCoreSupport.requestArCoreInstall(host, true));
        assertTrue(ARCoreSupport.isNetworkConnected(host));
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info cleared, isNetworkConnected turns false, so it depends on
        // the active network and not on a cached answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ARCoreSupport.isNetworkConnected(host));
    }
}
