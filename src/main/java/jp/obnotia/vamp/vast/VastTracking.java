/*
 * Holds one tracking URL with its event name and offset, plus a done flag that markDone sets and
 * nothing clears. isReached compares the playback position with the offset.
 */
package jp.obnotia.vamp.vast;

import java.net.URL;

/**
 * One tracking URL of a linear creative; a progress tracking has an offset, either a time
 * "HH:MM:SS(.mmm)" or a percentage "n%" of the duration.
 */
public final class VastTracking {
    private final String name;
    private final URL url;
    private final String offset;
    private boolean done;

    public VastTracking(String name, URL url, String offset) {
        this.name = name;
        this.url = url;
        this.offset = offset;
    }

    public final String getName() {
        return name;
    }

    public final URL getUrl() {
        return url;
    }

    public final boolean isDone() {
        return done;
    }

    public final void markDone() {
        done = true;
    }

    /**
     * Whether playback at playbackMsec, of an ad of duration seconds, has reached the offset. No
     * offset is reached at once; an offset that can't be read is never reached.
     */
    public final boolean isReached(long playbackMsec, float duration) {
        if (offset == null || offset.trim().isEmpty()) {
            return true;
        }
        String value = offset.trim();
        try {
            if (value.endsWith("%")) {
                float percent = Float.parseFloat(value.substring(0, value.length() - 1).trim());
                // duration is in seconds, so the percentage in milliseconds is duration * 1000 *
                // percent / 100; for example, 25% of 30 s gives 30 * 10 * 25 = 7500 ms.
                return playbackMsec >= duration * 10 * percent;
            }
            double seconds = 0;
            for (String part : value.split(":")) {
                // Each part multiplies the running total by 60 before adding, so 00:01:05.5 gives
                // 0, then 1, then 65.5 seconds, and a bare 5 reads as 5 seconds.
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return playbackMsec >= seconds * 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
