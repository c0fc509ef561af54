/*
 * Parses the XML a VastAd carries with the JDK's DOM parser and copies what it finds into that
 * same ad, which parse then returns. Only the first Ad is read, and inside it InLine wins over
 * Wrapper. Every lookup goes through children, which scans direct child elements by exact tag
 * name, so a missing element gives an empty list or null instead of an exception. Text is trimmed,
 * URLs that are empty or malformed are dropped, and the URLs found are appended to the lists the
 * ad's getters return.
 */
package jp.obnotia.vamp.vast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.obnotia.vamp.diagnostics.Logger;

/**
 * Reads the first Ad, InLine or Wrapper, of a VAST document into a VastAd.
 */
public final class VastParser {

    public static final class VastParseException extends Exception {
        VastParseException(String message) {
            super(message);
        }
    }

    /**
     * Fills ad from its own XML and returns it.
     */
    public VastAd parse(VastAd ad) throws VastParseException {
        Document document;
        // Any parser failure, configuration and I/O included, becomes a VastParseException whose
        // message ends with the cause's message.
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(ad.getXml())));
        } catch (Exception e) {
            throw new VastParseException("Malformed VAST: " + e.getMessage());
        }
        // A document with no Ad gives null here, which child accepts, so the No ad check below
        // covers that case as well.
        Element adElement = child(document.getDocumentElement(), "Ad");
        Element body = child(adElement, "InLine");
        if (body == null) {
            body = child(adElement, "Wrapper");
        }
        if (body == null) {
            throw new VastParseException("No ad in VAST.");
        }

        ad.setAdSystem(text(child(body, "AdSystem")));
        ad.setAdTitle(text(child(body, "AdTitle")));
        addUrls(ad.getImpressionUrls(), children(body, "Impression"));
        addUrls(ad.getErrorUrls(), children(body, "Error"));
        // Set only when the element exists; a malformed value then sets the tag URL to null.
        Element tagUri = child(body, "VASTAdTagURI");
        if (tagUri != null) {
            ad.setTagUrl(url(text(tagUri)));
        }

        // A missing Creatives element gives no iterations; a creative without Linear still has its
        // companions read, since children of null is empty.
        for (Element creative : children(child(body, "Creatives"), "Creative")) {
            Element linear = child(creative, "Linear");
            for (Element tracking : children(child(linear, "TrackingEvents"), "Tracking")) {
                URL url = url(text(tracking));
                // A missing event attribute reads as an empty string, which trackings maps to null
                // like any unknown or differently cased name, so such entries are skipped along
                // with unreadable URLs.
                ArrayList<VastTracking> trackings = trackings(ad, tracking.getAttribute("event"));
                if (url != null && trackings != null) {
                    // A missing offset attribute also reads as an empty string, which
                    // VastTracking.isReached counts as reached at once.
                    trackings.add(new VastTracking(tracking.getAttribute("event"), url,
                            tracking.getAttribute("offset")));
                }
            }
            Element videoClicks = child(linear, "VideoClicks");
            Element clickThrough = child(videoClicks, "ClickThrough");
            // Kept as trimmed text and not checked as a URL; with several linear creatives, the
            // last one that has a ClickThrough wins.
            if (clickThrough != null) {
                ad.clickThroughUrl = text(clickThrough);
            }
            addUrls(ad.getClickTrackingUrls(), children(videoClicks, "ClickTracking"));

            for (Element companion : children(child(creative, "CompanionAds"), "Companion")) {
                ArrayList<CreativeResource> resources = new ArrayList<>();
                String companionClick = text(child(companion, "CompanionClickThrough"));
                // Width and height come from the Companion element, not the resource, and are 0
                // when absent or not an integer; alt text and click-through are shared by all of
                // that companion's resources.
                for (Element resource : children(companion, "StaticResource")) {
                    resources.add(CreativeResource.createStatic(number(companion, "width"),
                            number(companion, "height"), resource.getAttribute("creativeType"), text(resource),
                            null, text(child(companion, "AltText")), companionClick));
                }
                for (Element resource : children(companion, "HTMLResource")) {
                    resources.add(CreativeResource.createHtml(null, text(resource), companionClick));
                }
                // The same resources go into the ad's flat creative list and, grouped, into a
                // VastCompanion; a companion without resources still adds an empty group.
                ad.getCreatives().addAll(resources);
                ad.getCompanions().add(new VastCompanion(resources));
            }
        }
        return ad;
    }

    /**
     * Exact, case-sensitive match on the VAST event name; null means the event is not kept.
     */
    private static ArrayList<VastTracking> trackings(VastAd ad, String event) {
        switch (event) {
            case "start":
                return ad.getStartTrackings();
            case "firstQuartile":
                return ad.getFirstQuartileTrackings();
            case "midpoint":
                return ad.getMidpointTrackings();
            case "thirdQuartile":
                return ad.getThirdQuartileTrackings();
            case "complete":
                return ad.getCompleteTrackings();
            case "progress":
                return ad.getProgressTrackings();
            default:
                return null;
        }
    }

    private static Element child(Element parent, String name) {
        ArrayList<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static ArrayList<Element> children(Element parent, String name) {
        ArrayList<Element> found = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                // getNodeName is the tag as written, so a namespace prefix on an element would
                // stop it from matching these names.
                if (node instanceof Element && name.equals(node.getNodeName())) {
                    found.add((Element) node);
                }
            }
        }
        return found;
    }

    private static String text(Element element) {
        // getTextContent joins all descendant text, CDATA included; the trim drops whitespace
        // around URLs written on their own lines.
        return element == null ? null : element.getTextContent().trim();
    }

    /**
     * getAttribute gives an empty string for a missing attribute, which parseInt rejects, so a
     * missing value and text such as 300px both give 0.
     */
    private static int number(Element element, String attribute) {
        try {
            return Integer.parseInt(element.getAttribute(attribute).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void addUrls(ArrayList<URL> urls, ArrayList<Element> elements) {
        for (Element element : elements) {
            URL url = url(text(element));
            if (url != null) {
                urls.add(url);
            }
        }
    }

    /**
     * Null for an empty or malformed URL, which is left out of the ad.
     */
    private static URL url(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new URL(text);
        } catch (MalformedURLException e) {
            Logger.debug("Malformed URL in VAST: " + text);
            return null;
        }
    }
}
