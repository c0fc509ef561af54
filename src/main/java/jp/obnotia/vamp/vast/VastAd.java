/*
 * Models one parsed VAST ad and sends its HTTP beacons. load parses the given XML with VastParser
 * and, when the result has a tag URL, fetches it and parses the body as a second VastAd kept in
 * rootAd, reporting through LoadListener. The parser fills fields through the package-private
 * members and setters. The send methods walk the impression, click, progress and event lists,
 * issue one GET per URL with the caller's headers through Clock.execute, and report each outcome
 * to TrackingListener, where a null error means status 200.
 */
package jp.obnotia.vamp.vast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import jp.obnotia.vamp.Clock;
import jp.obnotia.vamp.network.HttpRequestTask;
import jp.obnotia.vamp.network.HttpResponse;

/**
 * VASTのタグを持つクラスです。
 */
public class VastAd {

    /**
     * Raw XML handed to VastParser; kept unchanged after parsing.
     */
    private String xml;
    private String adSystem;
    private String adTitle;
    /**
     * Set by load to the ad parsed from the tag URL response; stays null when there is no tag URL
     * or the fetch or second parse fails.
     */
    VastAd rootAd;

    /**
     * When non-null after parsing, load follows it with one extra GET request.
     */
    URL tagUrl;
    /**
     * The linear creative's ClickThrough, set by VastParser.
     */
    String clickThroughUrl;
    /**
     * Every list starts empty in the constructor, so getters and send loops see an empty list
     * rather than null unless a setter replaces it.
     */
    private ArrayList<URL> impressionUrls;
    private ArrayList<URL> clickTrackingUrls;
    private ArrayList<URL> errorUrls;

    private ArrayList<VastCompanion> companions;
    private ArrayList<CreativeResource> creatives;

    private ArrayList<VastTracking> progressTrackings;
    private ArrayList<VastTracking> startTrackings;
    private ArrayList<VastTracking> firstQuartileTrackings;
    private ArrayList<VastTracking> midpointTrackings;
    private ArrayList<VastTracking> thirdQuartileTrackings;
    private ArrayList<VastTracking> completeTrackings;

    /**
     * In load, error is null on success, and the ad passed is the first parsed ad in every case
     * except a failed first parse, where it is null.
     */
    public interface LoadListener {
        void onLoaded(VastAd ad, VastError error);
    }

    /**
     * Stores only the raw XML; all other fields stay empty until VastParser.parse fills them.
     */
    public VastAd(String xml) {
        this.xml = xml;
        impressionUrls = new ArrayList<URL>();
        clickTrackingUrls = new ArrayList<URL>();
        errorUrls = new ArrayList<URL>();
        companions = new ArrayList<VastCompanion>();
        creatives = new ArrayList<CreativeResource>();
        progressTrackings = new ArrayList<VastTracking>();
        startTrackings = new ArrayList<VastTracking>();
        firstQuartileTrackings = new ArrayList<VastTracking>();
        midpointTrackings = new ArrayList<VastTracking>();
        thirdQuartileTrackings = new ArrayList<VastTracking>();
        completeTrackings = new ArrayList<VastTracking>();
    }

    /**
     * A VastParseException from the first parse goes straight to listener and no request is made.
     * Every other outcome goes through innerListener, which ignores its own first argument and
     * always passes the first parsed ad, so listener reads the fetched ad through getRootAd.
     */
    public static void load(final String adTagXml, final LoadListener listener) {
        VastAd ad;
        try {
            ad = new VastAd(adTagXml);
            final VastAd vastAd = new VastParser().parse(ad);

            final LoadListener innerListener = new LoadListener() {
                @Override
                public final void onLoaded(VastAd loaded, VastError error) {
                    if (listener != null) {
                        listener.onLoaded(vastAd, error);
                    }
                }
            };

            // No tag URL: listener gets the parsed ad with a null error and nothing is fetched.
            if (vastAd.tagUrl == null) {
                innerListener.onLoaded(null, null);
            } else {
                HttpRequestTask task =
                    new HttpRequestTask(vastAd.tagUrl, "GET", new HttpRequestTask.ResultListener() {

                        @Override
                        public void onError(Exception exception) {
                            if (innerListener != null) {
                                // The trailing number passed to VastError differs at each call
                                // site in this class, running from 0 to 16.
                                innerListener.onLoaded(null, new VastError(VastError.ErrorCode.NETWORK_ERROR, exception
                                    .getMessage(), 3));
                            }
                        }

                        @Override
                        public void onSuccess(HttpResponse httpResponse) {
                            int statusCode = httpResponse.getStatusCode();
                            String body = httpResponse.getBody();
                            // Only status 200 with a non-empty body is parsed; the else branch
                            // handles everything else.
                            if (statusCode == 200 && body.length() > 0) {
                                try {
                                    // rootAd is set before the callback, so listener can read it
                                    // from the ad it receives.
                                    vastAd.rootAd = new VastParser().parse(new VastAd(body));

                                    if (innerListener != null) {
                                        innerListener.onLoaded(vastAd.rootAd, null);
                                    }
                                } catch (Exception exception) {
                                    if (innerListener != null) {
                                        innerListener.onLoaded(null, new VastError(VastError.ErrorCode.XML_PARSE_ERROR,
                                            exception.getMessage(), 1));
                                    }
                                }
                            } else {
                                // Reached for a non-200 status or a 200 with an empty body; the
                                // reason is the response's status message alone.
                                if (innerListener != null) {
                                    String reason = "";
                                    if (httpResponse != null) {
                                        reason = httpResponse.getStatusMessage();
                                    }
                                    innerListener.onLoaded(null, new VastError(VastError.ErrorCode.NETWORK_ERROR,
                                        reason, 2));
                                }
                            }
                        }

                        @Override
                        public void onCancelled() {
                            // Cancellation is also reported as NETWORK_ERROR, with the fixed
                            // reason "cancelled".
                            if (innerListener != null) {
                                innerListener.onLoaded(null, new VastError(VastError.ErrorCode.NETWORK_ERROR,
                                    "cancelled", 4));
                            }
                        }
                    });

                // Nothing is fetched until the task is handed to Clock.execute; results then
                // arrive through the ResultListener above.
                Clock.execute(task, new String[0]);
            }
        } catch (VastParser.VastParseException e) {
            if (listener != null) {
                listener.onLoaded(null, new VastError(VastError.ErrorCode.XML_PARSE_ERROR, e.getMessage(), 0));
            }
        }
    }

    /**
     * Called once per tracking URL; error is null when the request succeeded.
     */
    public interface TrackingListener {
        void onFailure(URL url, VastError error);
    }

    public final void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public final void setTagUrl(URL tagUrl) {
        this.tagUrl = tagUrl;
    }

    /**
     * Setters store the caller's list itself, so the caller and this ad share one list.
     */
    public final void setImpressionUrls(ArrayList<URL> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public final void setProgressTrackings(ArrayList<VastTracking> progressTrackings) {
        this.progressTrackings = progressTrackings;
    }

    public final void setStartTrackings(ArrayList<VastTracking> startTrackings) {
        this.startTrackings = startTrackings;
    }

    public final void setFirstQuartileTrackings(ArrayList<VastTracking> firstQuartileTrackings) {
        this.firstQuartileTrackings = firstQuartileTrackings;
    }

    public final void setMidpointTrackings(ArrayList<VastTracking> midpointTrackings) {
        this.midpointTrackings = midpointTrackings;
    }

    public final void setThirdQuartileTrackings(ArrayList<VastTracking> thirdQuartileTrackings) {
        this.thirdQuartileTrackings = thirdQuartileTrackings;
    }

    public final void setCompleteTrackings(ArrayList<VastTracking> completeTrackings) {
        this.completeTrackings = completeTrackings;
    }

    public final void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public final String getAdSystem() {
        return adSystem;
    }

    public final String getAdTitle() {
        return adTitle;
    }

    public final String getXml() {
        return xml;
    }

    /**
     * Getters return the stored lists themselves, so changes made through them affect later send
     * calls.
     */
    public final ArrayList<URL> getImpressionUrls() {
        return impressionUrls;
    }

    public final ArrayList<URL> getErrorUrls() {
        return errorUrls;
    }

    public final ArrayList<VastCompanion> getCompanions() {
        return companions;
    }

    public final ArrayList<CreativeResource> getCreatives() {
        return creatives;
    }

    public final ArrayList<VastTracking> getProgressTrackings() {
        return progressTrackings;
    }

    public final ArrayList<VastTracking> getStartTrackings() {
        return startTrackings;
    }

    public final ArrayList<VastTracking> getFirstQuartileTrackings() {
        return firstQuartileTrackings;
    }

    public final ArrayList<VastTracking> getMidpointTrackings() {
        return midpointTrackings;
    }

    public final ArrayList<VastTracking> getThirdQuartileTrackings() {
        return thirdQuartileTrackings;
    }

    public final ArrayList<VastTracking> getCompleteTrackings() {
        return completeTrackings;
    }

    public final ArrayList<URL> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public final String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public final VastAd getRootAd() {
        return rootAd;
    }

    /**
     * One GET per impression URL, each carrying the same headers; listener hears once per URL,
     * with a null error on 200 and otherwise a message of the status text plus the code, such as
     * "Not Found statusCode:404".
     */
    public void sendImpressions(final Map headers, final TrackingListener listener) {
        for (final URL url : impressionUrls) {
            HttpRequestTask task =
                new HttpRequestTask(url, "GET", new HttpRequestTask.ResultListener() {

                    @Override
                    public void onError(Exception exception) {
                        if (listener != null) {
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, exception
                                .getMessage(), 12));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        // Any status other than exactly 200, including other 2xx codes, is
                        // reported as an error.
                        int statusCode = httpResponse.getStatusCode();
                        if (statusCode == 200) {
                            if (listener != null) {
                                listener.onFailure(url, null);
                            }
                        } else {
                            if (listener != null)
                                listener.onFailure(
                                    url,
                                    new VastError(VastError.ErrorCode.NETWORK_ERROR, httpResponse.getStatusMessage()
                                        + " statusCode:" + statusCode, 11));
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (listener != null) {
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, "Cancelled",
                                13));
                        }
                    }
                });

            task.setHeaders(headers);
            Clock.execute(task, new String[0]);
        }
    }

    /**
     * Sends only trackings not yet done that isReached accepts for the current position and
     * duration.
     */
    public void sendProgressTrackings(final Map headers, final TrackingListener listener, long playbackMsec,
        float duration) {
        for (final VastTracking tracking : progressTrackings) {
            if (tracking.isDone()) {
                continue;
            }
            if (tracking.isReached(playbackMsec, duration)) {
                // Marked before the request starts, so a later call skips this tracking whatever
                // the request's result.
                tracking.markDone();
            } else {
                continue;
            }
            final URL url = tracking.getUrl();

            HttpRequestTask task =
                new HttpRequestTask(url, "GET", new HttpRequestTask.ResultListener() {

                    @Override
                    public void onError(Exception exception) {
                        if (listener != null) {
                            // The exception may be null here, so the reason falls back to an empty
                            // string.
                            String reason = "";

                            if (exception != null) {
                                reason = exception.getMessage();
                            }
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, reason, 6));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        int statusCode = httpResponse.getStatusCode();
                        if (statusCode == 200) {
                            if (listener != null) {
                                listener.onFailure(url, null);
                            }
                        } else {
                            if (listener != null) {
                                String reason = "";

                                if (httpResponse != null)
                                    reason = httpResponse.getStatusMessage();
                                // Unlike the impression path, the reason here is the status
                                // message alone, without the code.
                                listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, reason, 5));
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (listener != null) {
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, "cancelled", 7));
                        }
                    }
                });
            // Headers are set on each task before it is executed.
            task.setHeaders(headers);
            Clock.execute(task, new String[0]);
        }
    }

    /**
     * Same request pattern as sendImpressions over clickTrackingUrls, which has no setter and is
     * reached only through the list getClickTrackingUrls returns.
     */
    public void sendClickTrackings(final Map headers, final TrackingListener listener) {

        for (final URL url : clickTrackingUrls) {
            HttpRequestTask task =
                new HttpRequestTask(url, "GET", new HttpRequestTask.ResultListener() {

                    @Override
                    public void onError(Exception exception) {
                        if (listener != null) {
                            String reason = "";

                            if (exception != null) {
                                reason = exception.getMessage();
                            }
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, reason, 9));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        int statusCode = httpResponse.getStatusCode();
                        if (statusCode == 200) {
                            if (listener != null) {
                                listener.onFailure(url, null);
                            }
                        } else {
                            if (listener != null) {
                                String reason = "";

                                if (httpResponse != null)
                                    reason = httpResponse.getStatusMessage();
                                // Non-200 click responses use error number 8, separate from the
                                // progress and impression paths.
                                listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, reason, 8));
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (listener != null) {
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, "cancelled",
                                10));
                        }
                    }
                });
            task.setHeaders(headers);
            Clock.execute(task, new String[0]);
        }
    }

    /**
     * Picks the list for the given event; an event outside the five cases leaves trackings null
     * and the method returns with no requests.
     */
    public void sendTrackingEvent(TrackingEvent trackingEvent, final Map headers, final TrackingListener listener) {
        ArrayList<VastTracking> trackings = null;
        switch (trackingEvent) {
        case START:
            trackings = startTrackings;
            break;
        case FIRST_QUARTILE:
            trackings = firstQuartileTrackings;
            break;
        case MIDPOINT:
            trackings = midpointTrackings;
            break;
        case THIRD_QUARTILE:
            trackings = thirdQuartileTrackings;
            break;
        case COMPLETE:
            trackings = completeTrackings;
            break;
        default:
            break;
        }

        if (trackings == null) {
            return;
        }

        // Trackings already marked done are skipped; every other entry in the list is requested
        // each time this method is called.
        for (VastTracking tracking : trackings) {
            if (tracking.isDone()) {
                continue;
            }

            final URL url = tracking.getUrl();

            HttpRequestTask task =
                new HttpRequestTask(url, "GET", new HttpRequestTask.ResultListener() {

                    @Override
                    public void onError(Exception exception) {
                        if (listener != null) {
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, exception
                                .getMessage(), 15));
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        int statusCode = httpResponse.getStatusCode();
                        if (statusCode == 200) {
                            if (listener != null) {
                                listener.onFailure(url, null);
                            }
                        } else {
                            // The reason combines the status message with the code, as in
                            // sendImpressions.
                            if (listener != null)
                                listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, httpResponse
                                    .getStatusMessage() + " statusCode:" + statusCode, 14));
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (listener != null) {
                            listener.onFailure(url, new VastError(VastError.ErrorCode.NETWORK_ERROR, "Cancelled",
                                16));
                        }
                    }
                });

            // Headers go on each task before Clock.execute runs it.
            task.setHeaders(headers);
            Clock.execute(task, new String[0]);
        }
    }
}
