/*
 * Tests VastAd.load, wrapper resolution and tracking against a local AdServer. The load listener
 * keeps each ad and its error at the same index, and the tracking listener keeps each hit URL's
 * query, followed by the error code when one failed. Inline ads are asserted right after load, so
 * their callback comes before load returns; wrappers fetch their tag over the network, so they are
 * awaited. XML comes from stub files or from the inline and wrapper builders, all passed through
 * server.fill so that @SERVER@ URLs point at this server.
 */
package jp.obnotia.vamp.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import jp.obnotia.vamp.Hosts;
import jp.obnotia.vamp.ar.ARContentInfo;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    private AdServer server;
    private final List<VastAd> ads = new ArrayList<>();
    private final List<VastError> errors = new ArrayList<>();
    private final List<String> tracked = new ArrayList<>();
    /**
     * Both lists grow together, so ads.get(i) and errors.get(i) always belong to the same load.
     */
    private final VastAd.LoadListener loadListener = (ad, error) -> {
        ads.add(ad);
        errors.add(error);
    };
    /**
     * Only the query part is kept, such as e=impression; a failed hit gets its error code appended
     * after a space.
     */
    private final VastAd.TrackingListener trackingListener = (url, error) ->
            tracked.add(url.getQuery() + (error == null ? "" : " " + error.getErrorCode()));

    @Before
    public void start() throws Exception {
        server = AdServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String file(String name) throws Exception {
        return server.fill(new String(Files.readAllBytes(Paths.get("stubs/adserver/www", name)),
                StandardCharsets.UTF_8));
    }

    private String inline(String body) {
        return server.fill("<VAST version=\"3.0\"><Ad><InLine><AdSystem>VAMP</AdSystem>" + body
                + "</InLine></Ad></VAST>");
    }

    private String wrapper(String tagUrl) {
        return server.fill("<VAST version=\"3.0\"><Ad><Wrapper><AdSystem>VAMP</AdSystem><VASTAdTagURI>" + tagUrl
                + "</VASTAdTagURI></Wrapper></Ad></VAST>");
    }

    @Test
    public void loadParsesAnInlineAd() throws Exception {
        VastAd.load(file("ar.xml"), loadListener);
        VastAd ad = ads.get(0);
        // A null error together with a non-null ad marks a successful inline load; an inline ad
        // has no root ad.
        assertNull(errors.get(0));
        assertEquals("VAMP-AR", ad.getAdSystem());
        assertEquals("Stage costume, 3D", ad.getAdTitle());
        assertEquals(new URL(server.getBaseUrl() + "/track?e=impression"), ad.getImpressionUrls().get(0));
        assertEquals(1, ad.getErrorUrls().size());
        assertEquals("start", ad.getStartTrackings().get(0).getName());
        assertEquals(1, ad.getCompleteTrackings().size());
        assertEquals(1, ad.getProgressTrackings().size());
        assertEquals("https://shop.example/costume/1", ad.getClickThroughUrl());
        assertEquals(1, ad.getClickTrackingUrls().size());
        assertTrue(ad.getCreatives().get(0).hasContent());
        assertEquals(1, ad.getCompanions().size());
        assertNull(ad.getRootAd());
    }

    @Test
    public void wrapperFetchesItsTagAsTheRootAd() throws Exception {
        VastAd.load(file("wrapper.xml"), loadListener);
        // The wrapper's tag is fetched in the background, so the callback is awaited; the ad
        // delivered is the wrapper itself.
        Hosts.until(() -> ads.size() == 1);
        assertNull(errors.get(0));
        assertEquals("VAMP", ads.get(0).getAdSystem());
        assertEquals("VAMP-AR", ads.get(0).getRootAd().getAdSystem());
        // ARContentInfo accepts the wrapper because its VAMP-AR content comes from the root ad,
        // even though the wrapper's own AdSystem is VAMP.
        assertNotNull(ARContentInfo.create(RuntimeEnvironment.getApplication(), ads.get(0), false));
    }

    @Test
    public void badXmlNoAdAndFailedTagsAreErrors() throws Exception {
        // Truncated XML and a VAST with no Ad both fail at once with XML_PARSE_ERROR and a null
        // ad.
        VastAd.load("<VAST><Ad><InLine>", loadListener);
        VastAd.load("<VAST version=\"3.0\"/>", loadListener);
        assertNull(ads.get(0));
        assertEquals(VastError.ErrorCode.XML_PARSE_ERROR, errors.get(0).getErrorCode());
        assertEquals(VastError.ErrorCode.XML_PARSE_ERROR, errors.get(1).getErrorCode());

        // A tag URL that returns no document still delivers the wrapper ad, but with NETWORK_ERROR
        // and no root ad.
        VastAd.load(wrapper("@SERVER@/missing.xml"), loadListener);
        Hosts.until(() -> ads.size() == 3);
        assertEquals(VastError.ErrorCode.NETWORK_ERROR, errors.get(2).getErrorCode());
        assertNull(ads.get(2).getRootAd());

        // Fetching the binary model file succeeds over the network but cannot be parsed, so the
        // error is XML_PARSE_ERROR.
        VastAd.load(wrapper("@SERVER@/model.sfb"), loadListener);
        Hosts.until(() -> ads.size() == 4);
        assertEquals(VastError.ErrorCode.XML_PARSE_ERROR, errors.get(3).getErrorCode());
    }

    @Test
    public void trackingsGoOncePerUrlAndReportFailures() throws Exception {
        VastAd.load(file("ar.xml"), loadListener);
        VastAd ad = ads.get(0);
        ad.sendImpressions(null, trackingListener);
        ad.sendClickTrackings(null, trackingListener);
        ad.sendTrackingEvent(TrackingEvent.START, null, trackingListener);
        ad.sendTrackingEvent(TrackingEvent.COMPLETE, null, trackingListener);
        // Four sends produce four entries, one per URL in ar.xml, so no URL is hit twice.
        Hosts.until(() -> tracked.size() == 4);
        assertTrue(tracked.containsAll(List.of("e=impression", "e=click", "e=start", "e=complete")));

        VastAd.load(inline("<Impression>@SERVER@/track?e=impression</Impression>"
                + "<Impression>@SERVER@/missing?e=lost</Impression>"), loadListener);
        ads.get(1).sendImpressions(null, trackingListener);
        // Two more entries are expected: the working impression, and the missing one reported as
        // "e=lost NETWORK_ERROR".
        Hosts.until(() -> tracked.size() == 6);
        assertTrue(tracked.containsAll(List.of("e=lost NETWORK_ERROR")));
    }

    @Test
    public void progressTrackingGoesOnceWhenItsOffsetIsReached() throws Exception {
        // The offsets cover three forms: a clock time, a percentage of the duration, and text that
        // cannot be parsed, which must never fire.
        VastAd.load(inline("<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"progress\" offset=\"00:00:05\">@SERVER@/track?e=5s</Tracking>"
                + "<Tracking event=\"progress\" offset=\"50%\">@SERVER@/track?e=half</Tracking>"
                + "<Tracking event=\"progress\" offset=\"soon\">@SERVER@/track?e=never</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives>"), loadListener);
        VastAd ad = ads.get(0);
        // At 4999 ms, 1 ms short of the 00:00:05 offset, nothing is sent; the duration of 30 is in
        // seconds, so 50% falls at 15000 ms.
        ad.sendProgressTrackings(null, trackingListener, 4999, 30);
        Hosts.until(() -> true);
        assertEquals(List.of(), tracked);

        ad.sendProgressTrackings(null, trackingListener, 5000, 30);
        Hosts.until(() -> tracked.size() == 1);
        ad.sendProgressTrackings(null, trackingListener, 15000, 30);
        // At 15000 ms and 60000 ms only the 50% entry is new; the 5 s entry was already sent and
        // is not sent again.
        ad.sendProgressTrackings(null, trackingListener, 60000, 30);
        Hosts.until(() -> tracked.size() == 2);
        // Waiting a little longer lets any duplicate hits arrive, so the exact list proves each
        // offset fired once and "soon" never fired.
        Thread.sleep(200);
        Hosts.until(() -> true);
        assertEquals(List.of("e=5s", "e=half"), tracked);
    }
}
